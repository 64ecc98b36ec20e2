/*
 * Runs the main screen: a collapsing header with a poster and text, a navigation drawer, and three
 * list fragments stacked in one container, switched by hiding and showing them. onCreate creates
 * the OnePresenter first, then initViews wires the drawer, toolbar and header and asks for the
 * header data, and then setupFragments adds or recovers the fragments and shows the first one. As
 * the MainView, the activity receives showOne, showPalette, showItems and refresh. showOne loads
 * the poster with Glide and passes the bitmap to presenter.applyColor. applyTheme recolours the
 * header, toolbar and fragments. titleColor is shared by applyTheme and the toolbar's alpha
 * callback.
 */
package com.soldevex.mone.main.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.ColorUtils;
import android.support.v7.widget.Toolbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.ActionBar;
import android.support.v7.graphics.Palette;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.target.ImageViewTarget;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.soldevex.mone.R;
import com.soldevex.mone.common.data.One;
import com.soldevex.mone.common.helper.AppPreferences;
import com.soldevex.mone.common.holder.Scrollable;
import com.soldevex.mone.common.util.ColorUtil;
import com.soldevex.mone.common.util.StatusBarUtils;
import com.soldevex.mone.main.holder.OnePresenter;
import com.soldevex.mone.main.item.OneItem;
import com.soldevex.mone.main.view.essay.MainView;
import com.soldevex.ui_pattern.widget.AlphaCallbackCollapsingToolbarLayout;

import java.util.List;

public class MainActivity extends AppCompatActivity implements MainView {

    /**
     * Created in onCreate before initViews, because initViews calls loadData, which uses it.
     */
    private OnePresenter presenter;

    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private Toolbar toolbar;
    private AlphaCallbackCollapsingToolbarLayout collapsingToolbar;
    private ImageView posterImage;
    private TextView contentText, messageText;
    private View contentBackground;

    private ActionBar actionBar;
    /**
     * Starts as textWhite and is replaced by applyTheme. The alpha callback tints the menu icon
     * with it, so later fades use the themed colour.
     */
    private int titleColor;

    /**
     * Created with the activity so that applyTheme and showItems always have a target. On
     * recreation, setupFragments swaps these for the instances the fragment manager restored.
     */
    private OneFragment oneFragment = new OneFragment();
    private EssayFragment essayFragment = new EssayFragment();
    private MovieFragment movieFragment = new MovieFragment();
    /**
     * Null until setupFragments runs showOneFragment. onBackPressed casts it to Scrollable, so
     * every fragment stored here must implement Scrollable.
     */
    private Fragment currentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        presenter = new OnePresenter(this);

        initViews();
        // Runs after initViews, so the views it depends on exist.
        setupFragments();
    }

    private void setupFragments() {
        // A recreated activity gets its three lists back from the fragment manager: use those
        // rather than adding three more.
        if (getSupportFragmentManager().findFragmentByTag("one") != null) {
            // These tags must match the ones used in the add transaction below, or the casts would
            // yield null fields.
            oneFragment = (OneFragment) getSupportFragmentManager().findFragmentByTag("one");
            essayFragment = (EssayFragment) getSupportFragmentManager().findFragmentByTag("essay");
            movieFragment = (MovieFragment) getSupportFragmentManager().findFragmentByTag("movie");
        } else {
            // All three fragments are added and hidden in one transaction. Switching later only
            // toggles visibility, so each list keeps its rows and scroll position while hidden.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment, oneFragment, "one")
                    .hide(oneFragment)
                    .add(R.id.fragment, essayFragment, "essay")
                    .hide(essayFragment)
                    .add(R.id.fragment, movieFragment, "movie")
                    .hide(movieFragment)
                    .commit();
        }
        // currentFragment is still null on this new activity instance, so showOneFragment always
        // commits its transaction here.
        showOneFragment();
    }

    private void initViews() {
        titleColor = ContextCompat.getColor(this, R.color.textWhite);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer);
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // While the app bar is fully expanded the drawer stays hidden and briefly locked
                if (((AppBarLayout) collapsingToolbar.getParent()).getTop() == 0) {
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                    // Unlocks after 1000 ms so a later swipe works once the header is collapsed.
                    // Each slide event while the header is expanded posts one more of these
                    // runnables.
                    drawerLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                        }
                    }, 1000);
                    // Zero alpha and a transparent background keep the partly dragged panel
                    // invisible while it is locked.
                    navigationView.setAlpha(0);
                    navigationView.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), android.R.color.transparent));
                } else {
                    // Restores the panel's opacity and white background that the expanded-header
                    // branch removed.
                    navigationView.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), android.R.color.white));
                    navigationView.setAlpha(1);
                }
            }

            @Override
            public void onDrawerOpened(View drawerView) {

            }

            @Override
            public void onDrawerClosed(View drawerView) {

            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });
        navigationView = (NavigationView) findViewById(R.id.nav);
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                // Stays true for the three list items, so NavigationView marks the chosen item as
                // selected.
                boolean result = true;
                switch (item.getItemId()) {
                    case R.id.menu_one:
                        showOneFragment();
                        item.setChecked(true);
                        break;
                    case R.id.menu_article:
                        showEssayFragment();
                        item.setChecked(true);
                        break;
                    case R.id.menu_movie:
                        showMovieFragment();
                        item.setChecked(true);
                        break;
                    case R.id.menu_about:
                        new AlertDialog.Builder(MainActivity.this)
                                .setTitle(R.string.about_title)
                                .setMessage(R.string.about_msg)
                                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .show();
                        // Returning here skips the drawerLayout.closeDrawer call below, and false leaves the
                        // About item unchecked.
                        return false;
                }
                // Only the list items reach this line; the drawer closes after the fragment switch
                // has been committed.
                drawerLayout.closeDrawer(Gravity.START);
                return result;
            }
        });

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        collapsingToolbar = (AlphaCallbackCollapsingToolbarLayout) findViewById(R.id.toolbar_layout);
        collapsingToolbar.setOnAlphaChangedListener(new AlphaCallbackCollapsingToolbarLayout.OnAlphaChangedListener() {
            @Override
            public void onAlphaChanged(int alpha) {
                // alpha replaces titleColor's alpha channel, so 0 leaves the icon fully
                // transparent and 255 fully opaque, in the current title colour.
                int color = ColorUtils.setAlphaComponent(titleColor, alpha);
                // A new icon drawable is fetched and tinted on each alpha change, then set as the
                // home indicator.
                Drawable menu = ContextCompat.getDrawable(getApplication(), R.drawable.ic_menu_3x);
                menu.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                actionBar.setHomeAsUpIndicator(menu);
            }
        });
        // Uses the colour saved under "sc" in AppPreferences, or colorPrimary when nothing is
        // saved.
        collapsingToolbar.setBackgroundColor(
                AppPreferences.getPreferences(this).getInt(
                        "sc",
                        ContextCompat.getColor(this, R.color.colorPrimary)));
        // Swallow touches on the header until the first item has been shown
        ((View) collapsingToolbar.getParent().getParent()).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every touch; showOne removes this listener.
                return true;
            }
        });

        contentText = (TextView) findViewById(R.id.tv_content);
        contentBackground = findViewById(R.id.tv_bg);
        posterImage = (ImageView) findViewById(R.id.iv_post);
        messageText = (TextView) findViewById(R.id.tv_msg);

        // Called after all header views are found, since the presenter's callbacks write to them.
        loadData();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int orientation = getResources().getConfiguration().orientation;
            boolean isPortrait = orientation == Configuration.ORIENTATION_PORTRAIT;
            // Portrait gets a translucent status bar and navigation bar; other orientations get
            // only a translucent status bar.
            getWindow().addFlags(isPortrait ?
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION
                    : WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            if (StatusBarUtils.hasNavigationBar(this)) {
                // The bottom padding grows by the navigation bar height, so the text ends above
                // the bar drawn over the window.
                contentText.setPadding(contentText.getPaddingLeft(),
                        contentText.getPaddingTop(),
                        contentText.getPaddingRight(),
                        contentText.getPaddingBottom() + StatusBarUtils.getNavigationBarHeight(this));
            }
        }
    }

    private void loadData() {
        presenter.loadOnes();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        if (item.getItemId() == android.R.id.home) {
            // The AppBarLayout's top is 0 while the header is not scrolled up. In that state, a
            // tap on home is consumed without opening the drawer, matching the drawer lock in
            // onDrawerSlide.
            if (((AppBarLayout) collapsingToolbar.getParent()).getTop() == 0) {
                result = true;
            } else {
                drawerLayout.openDrawer(Gravity.START);
                result = true;
            }
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    public void showOne(final One one) {
        ((View) collapsingToolbar.getParent().getParent()).setOnTouchListener(null);
        // DiskCacheStrategy.ALL caches both the downloaded image and the decoded result, so a
        // reload can skip the network.
        Glide.with(this).load(one.getData().getHp_img_original_url())
                .asBitmap().diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(new ImageViewTarget<Bitmap>(posterImage) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        posterImage.setImageBitmap(resource);
                        // Fades the poster in from transparent to opaque over 600 ms.
                        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
                        alphaAnimation.setDuration(600);
                        posterImage.setAnimation(alphaAnimation);
                        posterImage.animate();
                        // The bitmap goes back to the presenter only once Glide has delivered it,
                        // so applyColor runs per delivered poster.
                        presenter.applyColor(one, resource);
                    }
                });
        // The text is set right away, but applyTheme is what makes contentText visible.
        contentText.setText(one.getData().getHp_content());
    }

    @Override
    public void refresh() {
        messageText.setText(R.string.net_work_err_occurred);
    }

    @Override
    public void showPalette(Palette.Swatch palette) {
        // Delegates to applyTheme, which applyTheme's own callers can also use directly.
        applyTheme(palette);
    }

    @Override
    public void showItems(List<OneItem> oneItems) {
        // OneFragment.showItems also clears that list's loading flag, which turns on its paging.
        oneFragment.showItems(oneItems);
    }

    private void showOneFragment() {
        // Commits nothing when oneFragment is already current, so repeated menu taps do not queue
        // transactions.
        if (currentFragment == null || !(currentFragment instanceof OneFragment)) {
            getSupportFragmentManager().beginTransaction()
                    .hide(essayFragment)
                    .show(oneFragment)
                    .hide(movieFragment)
                    .commit();
        }
        currentFragment = oneFragment;
    }

    private void showEssayFragment() {
        // Like showOneFragment, each switch hides the other two fragments and leaves their views
        // and state in place.
        if (currentFragment == null || !(currentFragment instanceof EssayFragment)) {
            getSupportFragmentManager().beginTransaction()
                    .hide(oneFragment)
                    .hide(movieFragment)
                    .show(essayFragment)
                    .commit();
        }
        currentFragment = essayFragment;
    }

    private void showMovieFragment() {
        if (currentFragment == null || !(currentFragment instanceof MovieFragment)) {
            getSupportFragmentManager().beginTransaction()
                    .hide(oneFragment)
                    .hide(essayFragment)
                    .show(movieFragment)
                    .commit();
        }
        currentFragment = movieFragment;
    }

    public void applyTheme(Palette.Swatch palette) {
        // When palette.getTitleTextColor() is light, the title and styles use white; otherwise they use black.
        boolean isColorDeep = true;
        // A light title colour marks a dark swatch, so isColorDeep becomes false and white text
        // and icons are used. A dark title colour keeps black.
        if (ColorUtil.isLightColor(palette.getTitleTextColor())) isColorDeep = false;
        titleColor = ContextCompat.getColor(this, isColorDeep ? R.color.textBlack : R.color.textWhite);
        int style = isColorDeep ? R.style.text_black : R.style.text_white;
        // The swatch's main colour fills the text background, the collapsed scrim and, on Lollipop
        // and later, the status bar scrim.
        int bgColor = palette.getRgb();

        // Each fragment gets the same swatch, whichever one is showing.
        oneFragment.applyTheme(palette);
        essayFragment.applyTheme(palette);
        movieFragment.applyTheme(palette);

        contentBackground.setBackgroundColor(bgColor);
        contentText.setVisibility(View.VISIBLE);
        contentText.setTextColor(palette.getTitleTextColor());
        collapsingToolbar.setContentScrimColor(bgColor);
        collapsingToolbar.setExpandedTitleTextAppearance(style);
        collapsingToolbar.setCollapsedTitleTextAppearance(style);
        // Home-as-up is turned on only here, so the menu icon first appears once a palette has
        // been applied.
        actionBar.setDisplayHomeAsUpEnabled(true);
        Drawable menu = ContextCompat.getDrawable(this, R.drawable.ic_menu_3x);
        // SRC_IN keeps the icon's shape and replaces its colour with titleColor.
        menu.setColorFilter(titleColor, PorterDuff.Mode.SRC_IN);
        actionBar.setHomeAsUpIndicator(menu);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            collapsingToolbar.setStatusBarScrimColor(bgColor);
        }
    }

    @Override
    public void onBackPressed() {
        // The drawer closes first. Otherwise the current list scrolls to the top, and only a list
        // already at the top lets back leave the activity.
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawers();
        } else if (!((Scrollable) currentFragment).scrollToTop()) {
            super.onBackPressed();
        }
    }

    @Override
    public AppCompatActivity getHostActivity() {
        return this;
    }
}
