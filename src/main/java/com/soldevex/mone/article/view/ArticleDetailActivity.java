/*
 * Detail screen for one article. onCreate builds the presenter and wires the views, and the last
 * step applies the theme and starts the load; the presenter then calls back into applyTheme and
 * showArticle. The share icon starts a text share. A custom item in the text-selection menu sends
 * the selected range to the presenter for an image share. If the storage permission had to be
 * requested, onRequestPermissionsResult repeats that share with whatever text is selected then.
 */
package com.soldevex.mone.article.view;

import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.graphics.Palette;
import android.text.Html;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.soldevex.mone.R;
import com.soldevex.mone.article.presenter.ArticlePresenter;
import com.soldevex.mone.common.data.Article;
import com.soldevex.mone.common.util.StatusBarUtils;

/**
 * Shows one article. getHostActivity returns the activity itself, and the presenter uses it as
 * its Context.
 */
public class ArticleDetailActivity extends AppCompatActivity implements ArticleView {
  private TextView titleView;
  private TextView contentView;
  private TextView authorView;
  private NestedScrollView scrollView;
  private ImageView shareButton;
  private View divider;
  private ArticlePresenter presenter;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_article_detail);
    // The presenter must exist before initViews, because loadData at the end of initViews calls
    // into it.
    this.presenter = new ArticlePresenter(this);

    initViews();
  }

  private void initViews() {
    titleView = (TextView) findViewById(R.id.tv_title);
    authorView = (TextView) findViewById(R.id.tv_author);
    contentView = (TextView) findViewById(R.id.tv_content);
    shareButton = (ImageView) findViewById(R.id.iv_share);
    shareButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        presenter.shareAsText();
      }
    });

    // On Lollipop and up the status bar is made translucent and the content draws beneath it. The
    // share button's top margin is set to the status bar height so the button stays below the bar.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) shareButton.getLayoutParams();
      params.topMargin = StatusBarUtils.getStatusBarHeight(this);
      shareButton.setLayoutParams(params);

      boolean portrait =
          getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
      // In portrait both the status bar and the navigation bar become translucent; in landscape
      // only the status bar does.
      getWindow().addFlags(portrait ? WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
          | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION
          : WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

    contentView.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
      @Override
      public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // onActionItemClicked checks for item id 233 to start the image share.
        menu.add(0, 233, 0, R.string.share_fragment);
        return true;
      }

      @Override
      public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false tells the framework that the menu was not changed.
        return false;
      }

      @Override
      public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        if (item.getItemId() == 233) {
          presenter.shareSelection(contentView.getText()
              .subSequence(contentView.getSelectionStart(), contentView.getSelectionEnd()));
        }

        return false;
      }

      @Override
      public void onDestroyActionMode(ActionMode mode) {

      }
    });

    divider = findViewById(R.id.line);
    scrollView = (NestedScrollView) findViewById(R.id.scroll);
    // loadData runs last so that every view the theme and the article touch, including divider and
    // scrollView, is already assigned.
    loadData();
  }

  private void loadData() {
    // The title from the intent shows at once; the loaded article's title replaces it later.
    titleView.setText(getIntent().getStringExtra("title"));
    presenter.applyTheme();
    presenter.loadArticle(getIntent());
  }

  @Override
  public AppCompatActivity getHostActivity() {
    return this;
  }

  public void showArticle(final Article article) {
    // The article is filled in 600 ms after it is delivered, and the author, content and divider
    // are made visible at that same point.
    titleView.postDelayed(new Runnable() {
      @Override
      public void run() {
        authorView.setVisibility(View.VISIBLE);
        contentView.setVisibility(View.VISIBLE);
        divider.setVisibility(View.VISIBLE);

        authorView.setText(article.getData().getHp_author());
        titleView.setText(article.getData().getHp_title());

        // From Nougat on, fromHtml takes a mode flag; FROM_HTML_MODE_LEGACY gives the behavior of
        // the older one-argument call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
          contentView.setText(Html.fromHtml(article.getData().getHp_content(), Html.FROM_HTML_MODE_LEGACY));
        } else {
          contentView.setText(Html.fromHtml(article.getData().getHp_content()));
        }
      }
    }, 600);
  }

  /**
   * Every color comes from one swatch, and Palette picks the swatch's title and body text colors
   * to stay readable on its rgb background.
   */
  public void applyTheme(Palette.Swatch swatch) {
    authorView.setTextColor(swatch.getBodyTextColor());
    scrollView.setBackgroundColor(swatch.getRgb());
    divider.setBackgroundColor(swatch.getBodyTextColor());
    contentView.setTextColor(swatch.getBodyTextColor());
    titleView.setTextColor(swatch.getTitleTextColor());
    final Drawable img = shareButton.getDrawable();
    // SRC_IN recolors the icon's opaque pixels with the body text color and keeps the icon's
    // shape.
    img.setColorFilter(swatch.getBodyTextColor(), PorterDuff.Mode.SRC_IN);
    shareButton.setImageDrawable(img);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    switch (requestCode) {
      case 3011:
        // An empty grantResults array means the request was interrupted, and it is handled the
        // same way as a denial.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          // The selection is read again here, so the share uses whatever is selected when the
          // permission dialog closes.
          presenter.shareSelection(contentView.getText()
              .subSequence(contentView.getSelectionStart(),
                  contentView.getSelectionEnd()
              ));
        } else {
          Toast.makeText(getApplicationContext(), R.string.permission_denied, Toast.LENGTH_SHORT)
              .show();
        }
        break;
    }
  }
}
