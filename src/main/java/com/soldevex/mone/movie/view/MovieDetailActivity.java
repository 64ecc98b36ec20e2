/*
 * Shows one movie's detail: a poster, title, score and video button in a collapsing toolbar, with
 * the official story and user stories in a list below. onCreate creates the presenter, looks up
 * the views and then loads data. The presenter parses the movie from the intent, calls back into
 * showMovie, and later delivers stories to the adapter through showStories. Colours come from the
 * app-wide custom swatch held by OneApp. Back navigation animates the title area back to its
 * starting look before leaving, but only when the app bar is at its top.
 */
package com.soldevex.mone.movie.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.graphics.Palette.Swatch;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.soldevex.mone.OneApp;
import com.soldevex.mone.R;
import com.soldevex.mone.common.data.Movie;
import com.soldevex.mone.common.util.ColorUtil;
import com.soldevex.mone.movie.MovieAdapter;
import com.soldevex.mone.movie.detail.MovieDetailPresenter;
import com.soldevex.mone.movie.model.MovieItem;
import com.soldevex.mone.movie.view.contract.MovieView;

import java.util.List;

public class MovieDetailActivity extends AppCompatActivity implements MovieView {

    private RecyclerView recyclerView;
    private MovieAdapter adapter;
    private MovieDetailPresenter presenter;
    private ImageView posterView;
    private ActionBar actionBar;
    private TextView scoreView;
    private CollapsingToolbarLayout collapsingToolbar;
    private FrameLayout titleContainer;
    private Toolbar toolbar;
    private FloatingActionButton videoButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        boolean portrait;
        super.onCreate(savedInstanceState);
        // Translucent bars and a status bar colour need API 21. Portrait also makes the navigation
        // bar translucent, while landscape makes only the status bar translucent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            portrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
            getWindow().addFlags(portrait ? WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION :
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().setStatusBarColor(((OneApp) getApplication()).getCustomSwatch().getRgb());
        }
        // The layout must be set before initViews looks up views. The presenter must exist first,
        // because initViews ends by loading data through it.
        setContentView(R.layout.activity_movie_detail);
        presenter = new MovieDetailPresenter(this);
        initViews();
    }

    private void initViews() {
        posterView = (ImageView) findViewById(R.id.iv_post);
        recyclerView = (RecyclerView) findViewById(R.id.rv_list);
        titleContainer = (FrameLayout) findViewById(R.id.tv_title);
        adapter = new MovieAdapter(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.toolbar_layout);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        scoreView = (TextView) findViewById(R.id.tv_score);
        videoButton = (FloatingActionButton) findViewById(R.id.btn_video);
        // The button starts hidden and appears 600 ms later through show(), which runs the
        // floating button's own appear animation.
        videoButton.setVisibility(View.INVISIBLE);
        videoButton.postDelayed(new Runnable() {
            @Override
            public void run() {
                videoButton.show();
            }
        }, 600);
        // Loading runs last, because showMovie and applyPalette write to the views found above.
        loadData();
    }

    private void loadData() {
        // loadMovie calls showMovie synchronously, which starts the story request. The palette is
        // applied right after, without waiting for the stories.
        presenter.loadMovie(getIntent());
        applyPalette(((OneApp) getApplication()).getCustomSwatch());
    }

    /**
     * Returns the activity itself.
     */
    @Override
    public AppCompatActivity getHostActivity() {
        return this;
    }

    public void showMovie(final Movie movie) {
        videoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(movie.getData().getVideo()), "video/*");
                startActivity(intent);
            }
        });
        actionBar.setTitle(movie.getData().getTitle());
        String score = movie.getData().getScore();
        scoreView.setText(score);
        // The poster is the first entry in the photo list. It is loaded as a Bitmap into a plain
        // target that sets it on posterView.
        Glide.with(this).load(movie.getData().getPhoto().get(0)).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                posterView.setImageBitmap(resource);
            }
        });
        presenter.loadStories(movie.getData().getId());
    }

    /**
     * Called on the main thread with the presenter's list. Because the adapter appends, each call
     * adds rows below any existing ones.
     */
    public void showStories(List<MovieItem> items) {
        adapter.addItems(items);
    }

    public void applyPalette(Swatch customSwatch) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            // From API 21 the title area's background fades from the deep black tint to the swatch
            // colour.
            ObjectAnimator.ofArgb(titleContainer, "backgroundColor", ContextCompat.getColor(this, R.color.black_alpha_deep), customSwatch.getRgb()).start();
        }
        //标题文字和导航栏按钮颜色
        boolean isLight = !ColorUtil.isLightColor(customSwatch.getBodyTextColor());
        int titleColor = ContextCompat.getColor(this, isLight ? R.color.textBlack : R.color.textWhite);
        int titleStyle = isLight ? R.style.text_black : R.style.text_white;
        int bg = customSwatch.getRgb();
        // The swatch colour fills the title area and both collapsing-toolbar scrims, so the
        // collapsed bar and the status bar area match the title area.
        titleContainer.setBackgroundColor(bg);
        collapsingToolbar.setStatusBarScrimColor(bg);
        collapsingToolbar.setContentScrimColor(bg);
        scoreView.setTextColor(customSwatch.getBodyTextColor());
        Drawable backIcon = ContextCompat.getDrawable(this, R.drawable.ic_close_3x);
        // SRC_IN keeps the icon's shape and replaces its colour with the title colour.
        backIcon.setColorFilter(titleColor, PorterDuff.Mode.SRC_IN);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(backIcon);
        collapsingToolbar.setExpandedTitleTextAppearance(titleStyle);
        collapsingToolbar.setCollapsedTitleTextAppearance(titleStyle);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up button goes through onBackPressed, so it gets the same exit animation.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // A top of 0 means the app bar has not been scrolled off, and only then is the title area
        // animated back. The parent of collapsingToolbar must be an AppBarLayout for this cast.
        if (((AppBarLayout) collapsingToolbar.getParent()).getTop() == 0) {
            //还原背景和高度
            Swatch customSwatch = ((OneApp) getApplication()).getCustomSwatch();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ObjectAnimator.ofArgb(titleContainer, "backgroundColor", customSwatch.getRgb(),
                        ContextCompat.getColor(this, R.color.black_alpha_deep)).setDuration(200).start();
                // The height runs from the title container's current height to the collapsing
                // toolbar's height, over the same 200 ms as the colour fade. The container's
                // layout params must be RelativeLayout ones.
                ValueAnimator animator = ValueAnimator.ofFloat(titleContainer.getHeight(), collapsingToolbar.getHeight());
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) titleContainer.getLayoutParams();
                        // The animated value is a boxed Float, which is unboxed and truncated to
                        // whole pixels, so 187.6 becomes 187.
                        params.height = (int) (float) animation.getAnimatedValue();
                        titleContainer.setLayoutParams(params);
                    }
                });
                animator.setDuration(200);
                animator.start();
            }
            // Waits the 200 ms the animations take, even below API 21 where none run.
            // MovieDetailActivity.super reaches AppCompatActivity's handler; calling onBackPressed
            // here would re-enter this override and post again endlessly.
            titleContainer.postDelayed(new Runnable() {
                @Override
                public void run() {
                    MovieDetailActivity.super.onBackPressed();
                }
            }, 200);

        } else {
            // Closes at once, with no delay or animation.
            finish();
        }
    }
}
