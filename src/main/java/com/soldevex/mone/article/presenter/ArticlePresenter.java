/*
 * Runs the article detail screen. loadArticle fetches an article by the intent's id on an IO
 * thread, stores it and passes it to the activity on the main thread. shareAsText builds a
 * plain-text summary. shareSelection first checks the storage permission, then draws the selected
 * text with the title and author into an off-screen layout, saves it as a PNG and offers it
 * through a share chooser. Both share paths read the stored article, so they rely on loadArticle
 * having delivered one.
 */
package com.soldevex.mone.article.presenter;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import android.support.v4.content.ContextCompat;

import rx.Observable;
import rx.functions.Func1;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.exceptions.Exceptions;
import rx.schedulers.Schedulers;

import com.soldevex.mone.OneApp;
import com.soldevex.mone.R;
import com.soldevex.mone.article.view.ArticleDetailActivity;
import com.soldevex.mone.common.ApiClient;
import com.soldevex.mone.common.api.EssayApi;
import com.soldevex.mone.common.util.FileUtils;
import com.soldevex.mone.common.data.Article;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ArticlePresenter {
  private OneApp app;
  private ArticleDetailActivity activity;
  /**
   * Set in loadArticle's onNext; it is null until the first fetch succeeds.
   */
  private Article article;
  private boolean sharing = false;

  public ArticlePresenter(ArticleDetailActivity activity) {
    this.activity = activity;
    // The cast fails unless the application class is OneApp.
    this.app = (OneApp) activity.getApplication();
  }

  /**
   * getStringExtra returns null when the intent has no "id" extra, and that value goes to
   * getArticle unchanged.
   */
  public void loadArticle(Intent intent) {
    final String id = intent.getStringExtra("id");

    // subscribeOn puts the request on the IO scheduler, and observeOn delivers the callbacks on
    // the main thread, where showArticle and Toast may touch the UI.
    ApiClient.getRetrofit().create(EssayApi.class).getArticle(id).subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Observer<Article>() {
          @Override
          public void onCompleted() {

          }

          @Override
          public void onError(Throwable e) {
            // A failure only shows the exception text; the stored article stays as it was, which
            // is null on the first load.
            Toast.makeText(ArticlePresenter.this.activity, e.toString(), Toast.LENGTH_SHORT)
                .show();
          }

          @Override
          public void onNext(Article article) {
            applyArticle(article);
          }

          // The article is stored before it is shown, so later share actions use the same data the
          // screen displays.
          public void applyArticle(Article article) {
            ArticlePresenter.this.article = article;
            ArticlePresenter.this.activity.showArticle(article);
          }
        });
  }

  public void applyTheme() {
    activity.applyTheme(app.getCustomSwatch());
  }

  /**
   * The image is built only once WRITE_EXTERNAL_STORAGE is granted. On API 23 and up the
   * permission is requested at runtime with code 3011;
   * ArticleDetailActivity.onRequestPermissionsResult matches that code and retries with the
   * current selection. Below 23 the permission is granted at install, so here it only shows a
   * toast.
   */
  public void shareSelection(CharSequence content) {
    if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        == PackageManager.PERMISSION_GRANTED) {
      shareAsImage(content);
    } else {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        activity.requestPermissions(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
            3011);
      } else {
        Toast.makeText(activity, R.string.permission_not_accessible, Toast.LENGTH_SHORT)
            .show();
      }
    }
  }

  // Renders the selected text into an image, saves it and opens a share chooser
  private void shareAsImage(CharSequence text) {
    // Ignores the request while an earlier share is running. The flag is set in onStart and
    // cleared in onCompleted or onError.
    if (sharing)
      return;

    // The length check uses the trimmed text. For example, a selection that is 399 characters
    // after trimming goes ahead, while one of 400 gets the too-long toast.
    final String t = text.toString().trim();
    if (t.length() >= 400) {
      Toast.makeText(activity.getApplicationContext(), R.string.share_fragment_too_long,
          Toast.LENGTH_SHORT).show();

      return;
    }

    // There is no subscribeOn, so this block and the map run on the thread that subscribes. Both
    // callers reach here from UI callbacks, so the inflation and drawing happen on the main
    // thread.
    Observable.create(new Observable.OnSubscribe<View>() {
      @Override
      public void call(Subscriber<? super View> subscriber) {
        renderShareImage(subscriber);
      }

      public void renderShareImage(Subscriber<? super View> subscriber) {
        // The view is inflated without a parent, so it is never attached to the screen and has to
        // be measured and laid out by hand before it can draw.
        View view =
            LayoutInflater.from(ArticlePresenter.this.activity.getApplicationContext()).inflate(R.layout.share_article, null);

        ((TextView) view.findViewById(R.id.tv_title)).setText(ArticlePresenter.this.article.getData()
            .getHp_title());
        ((TextView) view.findViewById(R.id.tv_content)).setText(t);
        ((TextView) view.findViewById(R.id.tv_author)).setText(ArticlePresenter.this.article.getData()
            .getHp_author());

        // The width is fixed at the screen width. The height spec is UNSPECIFIED, so the view
        // grows to fit all of its text, and the screen height is only a hint.
        view.measure(View.MeasureSpec.makeMeasureSpec(ArticlePresenter.this.activity.getResources()
            .getDisplayMetrics().widthPixels, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(
            ArticlePresenter.this.activity.getResources().getDisplayMetrics().heightPixels,
            View.MeasureSpec.UNSPECIFIED));

        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

        // saveImage compresses the bitmap from this drawing cache.
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();

        subscriber.onNext(view);
        subscriber.onCompleted();
      }
    }).map(new Func1<View, Uri>() {
      @Override
      public Uri call(View view) {
        return saveImage(view);
      }

      public Uri saveImage(View view) {
        // The file name carries the current time in milliseconds, as in share<millis>.png, so one
        // share does not overwrite the file of an earlier one.
        FileUtils.ensureDirectories();
        File file =
            new File(FileUtils.getShareDir() + "/share" + System.currentTimeMillis() + ".png");
        Uri uri;
        try {
          FileOutputStream stream = new FileOutputStream(file);
          // PNG is lossless, so Bitmap.compress ignores the quality value of 100.
          view.getDrawingCache().compress(Bitmap.CompressFormat.PNG, 100, stream);
          stream.close();
          uri = Uri.fromFile(file);

          // The media scanner broadcast adds the saved file to the media store, so galleries and
          // other apps can see it.
          Intent mediaScannerIntent =
              new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
          activity.sendBroadcast(mediaScannerIntent);
        } catch (IOException e) {
          // Passed on as an error, so no chooser opens without an image.
          throw Exceptions.propagate(e);
        }

        return uri;
      }
    }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Uri>() {
      @Override
      public void onCompleted() {
        sharing = false;
      }

      @Override
      public void onError(Throwable e) {
        e.printStackTrace();
        sharing = false;
      }

      // onStart runs when subscribe is called, before any item, so the flag is raised before the
      // rendering starts.
      @Override
      public void onStart() {
        sharing = true;
      }

      @Override
      public void onNext(Uri uri) {
        shareImage(uri);
      }

      // The image goes out as the stream and the selected text as extra text, so a target app can
      // use either one.
      public void shareImage(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_TEXT, t);

        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.full_share)));
      }
    });
  }

  public void shareAsText() {
    // Nothing to share until the article has loaded
    if (article == null)
      return;

    Intent intent = new Intent(Intent.ACTION_SEND);
    intent.setType("text/*");

    // Builds 『title - author』 followed by the first 40 characters of the content (all of a shorter
    // one), "...", and the web URL.
    intent.putExtra(Intent.EXTRA_TEXT,
        "『" +
            article.getData().getHp_title() +
            " - " +
            article.getData().getHp_author() +
            "』 " +
            article.getData().getHp_content().substring(0, Math.min(40, article.getData().getHp_content().length())) +
            "...\n" +
            "查看原文:" +
            article.getData().getWeb_url() +
            " from M-ONE"
    );

    activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.full_share)));
  }
}
