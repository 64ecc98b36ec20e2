/*
 * Shows one article at a time (poster, title and body text) on a bottom-sheet-like root, with an
 * OnePresenter created in onCreate, fed the launch intent and asked for the next, previous or
 * reset item. Taps on the text container and the back key tell the presenter to move and fade the
 * content out. applyTheme animates the background to a new swatch and fades the content back in.
 * showArticle instead recolours at once and slides the bar and text in. The theme field holds the
 * current swatch, which the colouring, background animation and menu tinting all read.
 */
package com.soldevex.mone.one.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.graphics.Palette;
import android.support.v4.content.ContextCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.Glide;
import com.soldevex.mone.OneApp;
import com.soldevex.mone.R;
import com.soldevex.mone.common.util.ColorUtil;
import com.soldevex.mone.common.util.StatusBarUtils;
import com.soldevex.mone.main.item.OneItem;
import com.soldevex.mone.one.detail.OnePresenter;
import com.soldevex.ui_pattern.widget.BottomSheetLikeParentView;

public class OneDetailActivity extends AppCompatActivity implements OneView {
    private FrameLayout posterContainer;

    private View shadowView;
    private LinearLayout bar;
    private View bgView;
    private ImageView infoButton;
    private ImageView downloadButton;
    private ImageView shareButton;
    private ImageView posterImage;

    private TextView waitText;
    private TextView contentText;
    private TextView titleText;

    private View tvContainer;
    private View rootContent;

    /**
     * Starts null; updateTheme and applyTheme both store the swatch returned by resolveSwatch
     * here, and animateBackground and onCreateOptionsMenu read it.
     */
    private Palette.Swatch theme;

    private OnePresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_one);

        // Views are bound before the presenter exists, so every view field is set before any
        // presenter call can reach the OneView methods below.
        initViews();

        presenter = new OnePresenter(this);
        presenter.loadFromIntent(getIntent());
    }

    /**
     * Over 400 ms the bar drops 200 px and the text 400 px while the poster rises 400 px, and all
     * three fade to alpha 0; fadeInContent starts from exactly these end values.
     */
    private void fadeOutContent() {
        AnimatorSet set = new AnimatorSet();
        set.setDuration(400);

        ObjectAnimator a1 = ObjectAnimator.ofFloat(bar, "translationY", 0, 200);
        ObjectAnimator a2 = ObjectAnimator.ofFloat(bar, "alpha", 1, 0);
        ObjectAnimator a3 = ObjectAnimator.ofFloat(contentText, "translationY", 0, 400);
        ObjectAnimator a4 = ObjectAnimator.ofFloat(contentText, "alpha", 1, 0);

        ObjectAnimator a5 = ObjectAnimator.ofFloat(posterContainer, "translationY", 0, -400);
        ObjectAnimator a6 = ObjectAnimator.ofFloat(posterContainer, "alpha", 1, 0);

        set.playTogether(
                a1, a2, a3, a4, a5, a6
        );
        set.setInterpolator(new DecelerateInterpolator());
        set.start();
    }

    /**
     * Only translation is animated, with no alpha and no poster, so the bar and text must already
     * be opaque. They are made VISIBLE when the text animation starts, which lets them begin
     * hidden. The bar animator runs on its own without that listener.
     */
    private void slideInContent() {
        ObjectAnimator a1 = ObjectAnimator.ofFloat(bar, "translationY", 200, 0).setDuration(400);
        a1.setInterpolator(new DecelerateInterpolator());
        a1.start();
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(contentText, "translationY", 400, 0).setDuration(400);
        objectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                bar.setVisibility(View.VISIBLE);
                contentText.setVisibility(View.VISIBLE);
            }
        });
        objectAnimator.setInterpolator(new DecelerateInterpolator());
        objectAnimator.start();
    }

    /**
     * The 400 ms start delay equals the fade-out duration, so a fade-in started right after
     * fadeOutContent plays once the fade-out has ended rather than fighting it.
     */
    private void fadeInContent() {
        AnimatorSet set = new AnimatorSet();
        set.setDuration(400);

        ObjectAnimator a1 = ObjectAnimator.ofFloat(bar, "translationY", 200, 0);
        ObjectAnimator a2 = ObjectAnimator.ofFloat(bar, "alpha", 0, 1);
        ObjectAnimator a3 = ObjectAnimator.ofFloat(contentText, "translationY", 400, 0);
        ObjectAnimator a4 = ObjectAnimator.ofFloat(contentText, "alpha", 0, 1);

        ObjectAnimator a5 = ObjectAnimator.ofFloat(posterContainer, "translationY", -400, 0);
        ObjectAnimator a6 = ObjectAnimator.ofFloat(posterContainer, "alpha", 0, 1);

        set.playTogether(
                a1, a2, a3, a4, a5, a6
        );
        set.setInterpolator(new DecelerateInterpolator());
        set.setStartDelay(400);
        set.start();
    }

    private void initViews() {
        bar = (LinearLayout) findViewById(R.id.bar);

        tvContainer = findViewById(R.id.tv_container);
        tvContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // next() is called and the content faded out with no success check, unlike the
                // long-press path.
                presenter.next();
                fadeOutContent();
            }
        });

        tvContainer.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Fades out only when the presenter reports it moved back; returning true consumes
                // the long press so the click listener does not also fire.
                boolean success = presenter.previous();
                if (success) {
                    fadeOutContent();
                }
                return true;
            }
        });

        posterImage = (ImageView) findViewById(R.id.iv_post);
        // The poster container is whatever parent holds the poster image, and the cast requires it
        // to be a FrameLayout.
        posterContainer = (FrameLayout) posterImage.getParent();
        contentText = (TextView) findViewById(R.id.tv_content);
        shadowView = findViewById(R.id.shadow);
        waitText = (TextView) findViewById(R.id.tv_wait);
        bgView = findViewById(R.id.bg);

        BottomSheetLikeParentView bottomSheetLikeParentView =
                (BottomSheetLikeParentView) findViewById(R.id.root);
        // rootContent is the view with android.R.id.content found inside the sheet;
        // setRootBackground and animateBackground recolour it, while applyColors recolours the
        // text container.
        rootContent = bottomSheetLikeParentView.findViewById(android.R.id.content);

        titleText = (TextView) findViewById(R.id.tv_title);

        infoButton = (ImageView) findViewById(R.id.btn_info);
        downloadButton = (ImageView) findViewById(R.id.btn_down);
        shareButton = (ImageView) findViewById(R.id.btn_share);

        infoButton.setOnClickListener(clickListener);
        downloadButton.setOnClickListener(clickListener);
        shareButton.setOnClickListener(clickListener);

        bottomSheetLikeParentView.setTrigger(0.25f);
        // The sheet does not slide itself out when triggered; onSlidOut goes through
        // onBackPressed, which may reset to the first item instead of closing.
        bottomSheetLikeParentView.setWillSlideOutWhenTriggered(false);
        bottomSheetLikeParentView.setOnSlidOutListener(new BottomSheetLikeParentView.OnSlidOutListener() {
            @Override
            public void onSlidOut(View content, View panel) {
                onBackPressed();
            }

            @Override
            public void onSlide(View source, View target, float offset) {
                // Dims the background as the sheet is dragged: offset 0 gives alpha 0.8, 0.5 gives
                // 0.4, and 1 gives 0.
                bgView.setAlpha((float) (0.8 * (1 - offset)));
            }
        });

        // The status bar is always made translucent here, but the navigation bar only in portrait.
        // The text still gets bottom padding equal to the navigation bar height in either
        // orientation, so its last lines are not drawn under that bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            boolean isPortrait = getResources().getConfiguration().orientation
                    == Configuration.ORIENTATION_PORTRAIT;
            getWindow().addFlags(
                    isPortrait ?
                            WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS |
                                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION :
                            WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
            );

            contentText.setPadding(contentText.getPaddingLeft(), contentText.getPaddingTop(),
                    contentText.getPaddingRight(),
                    contentText.getPaddingBottom() + StatusBarUtils.getNavigationBarHeight(this));
        }
    }

    @Override
    public void showArticle(final OneItem one) {
        // Colours are applied at once, without the background animation applyTheme uses. Content
        // is bound with paged set to false, and the bar and text slide in 400 ms later.
        updateTheme(one.getColor());
        showArticleContent(one, false);

        posterImage.postDelayed(new Runnable() {
            @Override
            public void run() {
                slideInContent();
            }
        }, 400);
    }

    @Override
    public void applyTheme(Palette.Swatch theme) {

        // The swatch is resolved through the application object before use; the previous value in
        // this.theme must stay untouched until animateBackground has read it as the start colour.
        theme = ((OneApp) getApplication()).resolveSwatch(theme);

        animateBackground(this.theme, theme);

        this.theme = theme;

        applyColors(this.theme);

        fadeInContent();
    }

    private void animateBackground(Palette.Swatch old, Palette.Swatch theme) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // ofArgb needs API 21 and interpolates the colour as ARGB; on older versions the
            // background jumps straight to the new colour.
            ObjectAnimator.ofArgb(rootContent, "backgroundColor", old.getRgb(), theme.getRgb())
                    .setDuration(400).start();
        } else {
            rootContent.setBackgroundColor(theme.getRgb());
        }
    }

    @Override
    public void showArticleContent(OneItem one, boolean paged) {

        // Glide delivers the bitmap asynchronously, so the white background and 4 dp elevation are
        // applied only once the poster actually arrives. The title and text below are set right
        // away, before the image loads.
        Glide.with(this).load(one.getImageUrl()).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> transition) {
                posterImage.setImageBitmap(resource);

                posterContainer.setBackgroundColor(
                        ContextCompat.getColor(OneDetailActivity.this, android.R.color.white));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    posterContainer.setElevation(StatusBarUtils.dpToPx(OneDetailActivity.this, 4f));
                }
            }
        });
        contentText.setText(one.getContent());

        titleText.setText(one.getTitle());
    }

    /**
     * Shared by the three bar buttons and dispatched on view id; any other id does nothing. Being
     * a field initializer, it is already non-null when initViews attaches it.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_info:
                    presenter.showInfo();
                    break;
                case R.id.btn_down:
                    presenter.requestDownload();
                    break;
                case R.id.btn_share:
                    presenter.requestShare();
                    break;
            }
        }
    };

    /**
     * Immediate recolour with no animation or fade, used by showArticle.
     */
    public void updateTheme(Palette.Swatch theme) {
        theme = ((OneApp) getApplication()).resolveSwatch(theme);

        this.theme = theme;

        setRootBackground(this.theme);

        applyColors(this.theme);
    }

    public void setRootBackground(Palette.Swatch theme) {
        rootContent.setBackgroundColor(theme.getRgb());
    }

    /**
     * The swatch's RGB fills the text container, its body colour goes to the content text, and its
     * title colour goes to the title and to the three button icons.
     */
    public void applyColors(Palette.Swatch theme) {
        int bgColor = theme.getRgb();

        tvContainer.setBackgroundColor(bgColor);

        contentText.setTextColor(theme.getBodyTextColor());

        titleText.setTextColor(theme.getTitleTextColor());

        tintIcon(shareButton, theme.getTitleTextColor());
        tintIcon(downloadButton, theme.getTitleTextColor());
        tintIcon(infoButton, theme.getTitleTextColor());
    }

    private void tintIcon(ImageView imageView, int color) {
        Drawable d = imageView.getDrawable();
        // SRC_IN keeps the icon's shape and alpha but replaces its colours with the given one.
        d.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    @Override
    public void showLoading() {
        waitText.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        waitText.setVisibility(View.GONE);
    }

    @Override
    public void showMessage(int res) {
        // Anchored on the poster image and padded by the navigation bar height, so the Snackbar
        // text sits above a translucent navigation bar.
        Snackbar snackbar = Snackbar.make(posterImage, res, Snackbar.LENGTH_SHORT);
        snackbar.getView().setPadding(0, 0, 0, StatusBarUtils.getNavigationBarHeight(this));
        snackbar.show();
    }

    @Override
    public void onBackPressed() {
        // Until the presenter is back at its start item, back resets it and fades the content out
        // instead of leaving. At the start, the shadow fades in and the activity closes with no
        // window transition (see finish).
        if (!presenter.isAtStart()) {
            presenter.reset();
            fadeOutContent();
        } else {
            // This uses the default ObjectAnimator duration, and it is started before
            // super.onBackPressed finishes the activity.
            ObjectAnimator animator = ObjectAnimator.ofFloat(shadowView, "alpha", 0, 1);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    shadowView.setVisibility(View.VISIBLE);
                }
            });
            animator.start();

            super.onBackPressed();
        }
    }

    @Override
    public AppCompatActivity getHostActivity() {
        return this;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_one, menu);

        // Icons are black when the title text colour is not light, and white when it is.
        boolean dark = !ColorUtil.isLightColor(theme.getTitleTextColor());
        int color = ContextCompat.getColor(this, dark ? R.color.textBlack : R.color.textWhite);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            Drawable drawable = item.getIcon();
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            item.setIcon(drawable);
        }

        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Request codes 2010 and 2011 re-run download and share once permission is granted. A
        // denial, or an empty result array when the request was interrupted, shows
        // permission_denied, and other codes are ignored.
        switch (requestCode) {
            case 2010:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    presenter.requestDownload();
                } else {
                    showMessage(R.string.permission_denied);
                }
                break;
            case 2011:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    presenter.requestShare();
                } else {
                    showMessage(R.string.permission_denied);
                }
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_info:
                presenter.showInfo();
                break;
            case R.id.menu_down_load:
                presenter.requestDownload();
                break;
            case R.id.menu_share:
                presenter.requestShare();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void finish() {
        super.finish();
        // Zero enter and exit animations remove the default window transition when the activity
        // closes.
        overridePendingTransition(0, 0);
    }

}
