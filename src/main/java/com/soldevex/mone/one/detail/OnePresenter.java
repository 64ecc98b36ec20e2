/*
 * Drives a detail screen over a list of items that arrives as JSON in an Intent. loadFromIntent
 * sets the list and a start index, and next and previous move an index over it. Moving past the
 * end fetches further items from the network, appends them and steps on. Each item shown goes
 * through an RxJava chain that pauses, shows the text, then loads the image on an io thread and
 * passes its dominant Palette swatch to the view as a theme. Download and share first check the
 * storage permission, then run their own chains on the item current at that moment, writing a PNG
 * file and reporting through a notification or a share chooser; every Android call goes through
 * the view's host activity.
 */
package com.soldevex.mone.one.detail;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.graphics.Palette;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.exceptions.Exceptions;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soldevex.mone.OneApp;
import com.soldevex.mone.R;
import com.soldevex.mone.common.api.OneApi;
import com.soldevex.mone.common.api.DownloadApi;
import com.soldevex.mone.common.data.One;
import com.soldevex.mone.common.data.OneList;
import com.soldevex.mone.common.util.FileUtils;
import com.soldevex.mone.common.ApiClient;
import com.soldevex.mone.main.item.OneItem;
import com.soldevex.mone.one.view.OneView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.ExecutionException;

/**
 * The lint warning is suppressed because every inflate call here passes a null root, for dialog
 * and off-screen views that have no parent.
 */
@SuppressLint("InflateParams")
public class OnePresenter {

    /**
     * The screen this presenter drives; every Context it needs, for permissions, Glide, dialogs
     * and notifications, comes from its host activity.
     */
    private OneView view;

    /**
     * Items the screen walks over; filled from the intent and grown at the end by loadMore, never
     * shrunk.
     */
    private List<OneItem> ones;
    /**
     * Item on screen; after the first load it changes only after showCurrent's pause, so download,
     * info and share started during that pause act on the item shown before.
     */
    private OneItem one;
    /**
     * Index into ones of the item being moved to; next and previous undo their step when it falls
     * outside 0..size-1.
     */
    private int pos;
    /**
     * Index the screen opened on, fixed after loadFromIntent; reset and isAtStart measure from it.
     */
    private int startPos;

    /**
     * True from a share chain's onStart until it completes or fails, so a second share request in
     * that time is dropped.
     */
    private boolean sharing = false;

    public OnePresenter(OneView view) {
        this.view = view;
    }

    /**
     * Must run before the other methods, as they all read ones and one. The TypeToken keeps the
     * element type that generics erase, so Gson builds OneItem objects. The intent must carry a
     * non-empty list and a pos inside it, or ones.get throws. The first item goes to showArticle
     * at once, without showCurrent's pause or theme chain.
     */
    public void loadFromIntent(Intent intent) {
        ones = new Gson().fromJson(intent.getStringExtra("ones"), new TypeToken<List<OneItem>>() {
        }.getType());
        pos = intent.getIntExtra("pos", 0);
        startPos = pos;
        one = ones.get(pos);
        view.showArticle(one);
    }

    /**
     * Downloads at once if write permission is held; from Android M on it asks for it with its own
     * request code, and below M it reports the permission as denied.
     */
    public void requestDownload() {
        if (ContextCompat.checkSelfPermission(view.getHostActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                PackageManager.PERMISSION_GRANTED) {
            downloadImage();
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                view.getHostActivity().requestPermissions(new String[]{Manifest.permission
                        .WRITE_EXTERNAL_STORAGE}, 2010);
            } else {
                view.showMessage(R.string.permission_denied);
            }
        }
    }

    /**
     * With five items and pos 4, pos becomes 5, fails the bound, returns to 4 and loadMore runs;
     * loadMore's onNext then calls next again once items are appended.
     */
    public void next() {
        pos++;
        if (pos >= ones.size()) {
            pos--;
            loadMore();
        } else {
            showCurrent();
        }
    }

    /**
     * @return 是否可回到上一个
     */
    public boolean previous() {
        // With pos 0 the step gives -1, so the message shows, pos returns to 0 and false goes
        // back; otherwise the earlier item is shown and true returned.
        pos--;
        if (pos < 0) {
            view.showMessage(R.string.no_pre_one);
            pos++;
            return false;
        } else {
            showCurrent();
            return true;
        }
    }

    /**
     * The last item's id, parsed as an int, is the cursor for the next id list, so a non-numeric
     * id throws NumberFormatException before any request. Each id is fetched in detail, wrapped in
     * OneItem and gathered by toList into one list, which arrives only when every request has
     * finished; one failed request ends in onError and nothing is appended.
     */
    private void loadMore() {
        final OneApi api = ApiClient.getRetrofit().create(OneApi.class);
        api.getOneIdList(Integer.parseInt(ones.get(ones.size() - 1).getId()))
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<OneList, Observable<String>>() {
                    @Override
                    public Observable<String> call(OneList oneList) {
                        // Turns the id list into one emission per id.
                        return Observable.from(oneList.getData());
                    }
                })
                .flatMap(new Func1<String, Observable<One>>() {
                    @Override
                    public Observable<One> call(String s) {
                        return api.getOneDetail(s);
                    }
                })
                .map(new Func1<One, OneItem>() {
                    @Override
                    public OneItem call(One one) {
                        return new OneItem(one);
                    }
                })
                .toList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<OneItem>>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        // onStart runs inside subscribe, before any request, so the loader shows
                        // at once.
                        view.showLoading();
                    }

                    @Override
                    public void onCompleted() {
                        view.hideLoading();
                    }

                    @Override
                    public void onError(Throwable e) {
                        view.hideLoading();
                        view.showMessage(R.string.net_work_err_occurred);
                        // Brings back the item that faded out when next was asked for.
                        showCurrent();
                    }

                    @Override
                    public void onNext(List<OneItem> oneItems) {
                        ones.addAll(oneItems);
                        // pos still points at the old last item, so next now moves onto the first
                        // appended one. With none appended the last item comes back instead.
                        if (oneItems.isEmpty()) {
                            showCurrent();
                        } else {
                            next();
                        }
                    }
                });
    }

    /**
     * 显示当前条目
     */
    private void showCurrent() {
        // Works in four hops: a 400 ms pause on an io thread keeps the wait off the main thread;
        // the main thread then makes the item current and shows its text; io then loads the
        // full-size image and picks its swatch; the main thread finally applies the swatch. Any
        // error is printed and shown as a toast with the exception text.
        Observable.just(ones.get(pos))
                .observeOn(Schedulers.io())
                .doOnNext(new Action1<OneItem>() {
                    @Override
                    public void call(OneItem one) {
                        sleep(one);
                    }

                    private void sleep(OneItem one) {
                        try {
                            // An interrupt only cuts the pause short; the item is still shown.
                            Thread.sleep(400);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Action1<OneItem>() {
                    @Override
                    public void call(OneItem one) {
                        showItem(one);
                    }

                    private void showItem(OneItem one) {
                        OnePresenter.this.one = one;
                        view.showArticleContent(one, true);
                    }
                })
                .observeOn(Schedulers.io())
                .map(new Func1<OneItem, Bitmap>() {
                    @Override
                    public Bitmap call(OneItem one) {
                        return toBitmap(one);
                    }

                    private Bitmap toBitmap(OneItem one) {
                        Bitmap result = null;
                        try {
                            // get blocks this io thread until Glide has the bitmap at its original
                            // size; a failed or interrupted load leaves result null.
                            result = Glide.with(view.getHostActivity())
                                    .load(one.getImageUrl())
                                    .asBitmap()
                                    .into(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                                    .get();
                        } catch (InterruptedException | ExecutionException e) {
                            e.printStackTrace();
                        }
                        return result;
                    }
                }).map(new Func1<Bitmap, Palette.Swatch>() {
            @Override
            public Palette.Swatch call(Bitmap bitmap) {
                return toSwatch(bitmap);
            }

            private Palette.Swatch toSwatch(Bitmap bitmap) {
                // getDominantSwatch picks the swatch that covers the most pixels of the bitmap.
                return Palette.from(bitmap).generate().getDominantSwatch();
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Palette.Swatch>() {
                    @Override
                    public void onNext(Palette.Swatch swatch) {
                        applySwatch(swatch);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    private void applySwatch(Palette.Swatch swatch) {
                        view.applyTheme(swatch);
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        Toast.makeText(view.getHostActivity(), e.toString(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void downloadImage() {
        // The item on screen now: its file and notices stay the same if the pager moves on.
        final OneItem one = this.one;
        // The download runs on an io thread and its callbacks on the main thread. Every notice
        // uses id 233, so the finished or failed notice replaces the ongoing one instead of adding
        // a second.
        Observable.create(new ImageDownloader(one))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Float>() {
                    private NotificationCompat.Builder builder;
                    private NotificationManager manager;

                    @Override
                    public void onStart() {
                        // The ongoing notice is posted before ImageDownloader starts, since
                        // onStart runs at subscribe time; it is tinted with the app's custom
                        // swatch and names the item by its id.
                        builder = new NotificationCompat.Builder(view.getHostActivity());
                        builder.setColor(((OneApp) view.getHostActivity().getApplication()).getCustomSwatch()
                                .getRgb())
                                .setContentTitle(getString(R.string.download_start))
                                .setContentText(one.getId())
                                .setSmallIcon(android.R.drawable.stat_sys_download)
                                .setOngoing(true);
                        manager = (NotificationManager) view.getHostActivity().getSystemService(Context
                                .NOTIFICATION_SERVICE);
                        manager.notify(233, builder.build());
                    }

                    @Override
                    public void onCompleted() {
                        // Tapping the finished notice opens the saved file with an app that can
                        // view images.
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        // createNewFile does nothing when the file already exists, so this only
                        // rebuilds the path from the downloaded item's id.
                        File file = createImageFile(one);
                        i.setDataAndType(Uri.fromFile(file), "image/*");
                        PendingIntent pendingIntent = PendingIntent.getActivity(view.getHostActivity(), 244, i,
                                PendingIntent.FLAG_UPDATE_CURRENT);
                        builder = new NotificationCompat.Builder(view.getHostActivity());
                        builder.setColor(((OneApp) view.getHostActivity().getApplication()).getCustomSwatch()
                                .getRgb())
                                .setContentTitle(String.format(getString(R.string.download_complete),
                                        "/mone/" + one.getId() + ".png"))
                                .setContentText(one.getId())
                                .setContentIntent(pendingIntent)
                                .setSmallIcon(android.R.drawable.stat_sys_download_done)
                                .setOngoing(false);
                        manager = (NotificationManager) view.getHostActivity().getSystemService(Context.NOTIFICATION_SERVICE);
                        manager.notify(233, builder.build());
                    }

                    @Override
                    public void onError(Throwable e) {
                        builder = new NotificationCompat.Builder(view.getHostActivity());
                        builder.setColor(((OneApp) view.getHostActivity().getApplication()).getCustomSwatch()
                                .getRgb())
                                .setContentTitle(getString(R.string.download_err) + e.toString())
                                .setContentText(one.getId())
                                .setSmallIcon(android.R.drawable.stat_notify_error)
                                .setOngoing(false);
                        manager = (NotificationManager) view.getHostActivity().getSystemService(Context
                                .NOTIFICATION_SERVICE);
                        manager.notify(233, builder.build());
                    }

                    @Override
                    public void onNext(Float aFloat) {
                        updateProgress(aFloat);
                    }

                    public void updateProgress(Float progress) {

                    }
                });
    }

    /**
     * 下载图片到图片目录，并通知媒体库扫描
     */
    private class ImageDownloader implements Observable.OnSubscribe<Float> {

        /**
         * Bound at construction, so the file name follows the item the download began with.
         */
        private OneItem one;

        ImageDownloader(OneItem one) {
            this.one = one;
        }

        @Override
        public void call(Subscriber<? super Float> subscriber) {
            download(subscriber);
        }

        /**
         * Executes the request synchronously on the io thread it is subscribed on and copies the
         * body to the file in 2048-byte chunks. FileOutputStream truncates an existing file, so
         * downloading the same item again overwrites the earlier image. A null file becomes an
         * IOException and so reaches onError; both streams are closed in finally, where a failure
         * is only printed.
         */
        public void download(Subscriber<? super Float> subscriber) {
            InputStream inputStream = null;
            FileOutputStream fileOutputStream = null;
            DownloadApi api = ApiClient.getRetrofit().create(DownloadApi.class);
            File file = null;
            try {
                inputStream = api.downloadFile(one.getImageUrl()).execute().body().byteStream();
                byte[] buffer = new byte[2048];
                file = createImageFile(one);
                if (file != null) {
                    fileOutputStream = new FileOutputStream(file);
                } else {
                    throw new IOException("file generate failed");
                }
                int len;
                while ((len = inputStream.read(buffer)) != -1) {
                    fileOutputStream.write(buffer, 0, len);
                }
                // Only a finished file is handed to the media scanner.
                Uri contentUri = Uri.fromFile(file);
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, contentUri);
                view.getHostActivity().sendBroadcast(mediaScanIntent);
                subscriber.onCompleted();
            } catch (IOException e) {
                e.printStackTrace();
                subscriber.onError(e);
            } finally {
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    if (fileOutputStream != null) {
                        fileOutputStream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The dialog shows at once, while Glide loads the poster asynchronously and sets it when
     * onResourceReady runs. Tapping the URL text opens it with ACTION_VIEW.
     */
    public void showInfo() {
        // This local view shadows the field, which is why the presenter's view is reached as
        // OnePresenter.this.view.
        final View view = LayoutInflater.from(OnePresenter.this.view.getHostActivity()).inflate(R.layout.dialog_one_info, null);
        final ImageView imageView = (ImageView) view.findViewById(R.id.iv_post);
        TextView tvAuthor = (TextView) view.findViewById(R.id.tv_author);
        TextView tvTime = (TextView) view.findViewById(R.id.tv_time);
        TextView tvUrl = (TextView) view.findViewById(R.id.tv_url);
        Glide.with(OnePresenter.this.view.getHostActivity()).load(one.getImageUrl())
                .asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                imageView.setImageBitmap(resource);
            }
        });
        tvAuthor.setText(one.getAuthor());
        tvTime.setText(one.getMakeTime());
        tvUrl.setText(one.getWebUrl());
        tvUrl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri webPage = Uri.parse(one.getWebUrl());
                Intent intent = new Intent(Intent.ACTION_VIEW, webPage);
                OnePresenter.this.view.getHostActivity().startActivity(intent);
            }
        });
        new AlertDialog.Builder(OnePresenter.this.view.getHostActivity())
                .setView(view).show();
    }

    /**
     * Same check as requestDownload, with a request code of its own; below M it shows a toast with
     * a different message.
     */
    public void requestShare() {
        if (ContextCompat.checkSelfPermission(view.getHostActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                PackageManager.PERMISSION_GRANTED) {
            shareImage();
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                view.getHostActivity().requestPermissions(new String[]{Manifest.permission
                        .WRITE_EXTERNAL_STORAGE}, 2011);
            } else {
                Toast.makeText(view.getHostActivity(), R.string.permission_not_accessible, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The bitmap loads on io, the share layout is inflated and measured on the main thread, the
     * capture is written to a PNG on io, and the chooser opens on the main thread.
     */
    private void shareImage() {
        if (sharing) {
            return;
        }
        Observable.create(new BitmapLoader(one))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<Bitmap, View>() {
                    @Override
                    public View call(Bitmap bitmap) {
                        return buildShareView(bitmap);
                    }

                    private View buildShareView(Bitmap bitmap) {
                        View v = LayoutInflater.from(view.getHostActivity()).inflate(R.layout.share_one, null);
                        ((TextView) v.findViewById(R.id.tv_title)).setText(one.getTitle());
                        ((TextView) v.findViewById(R.id.tv_content)).setText(one.getContent());
                        ((ImageView) v.findViewById(R.id.iv_post)).setImageBitmap(bitmap);
                        // Width is exactly the screen width; height is UNSPECIFIED, so the layout
                        // takes the full height its title, text and image need, which may exceed
                        // the screen. layout then gives this detached view those measured bounds,
                        // as nothing else sizes it.
                        v.measure(View.MeasureSpec.makeMeasureSpec(
                                view.getHostActivity().getResources().getDisplayMetrics().widthPixels,
                                View.MeasureSpec.EXACTLY),
                                View.MeasureSpec.makeMeasureSpec(
                                        view.getHostActivity().getResources().getDisplayMetrics().heightPixels,
                                        View.MeasureSpec.UNSPECIFIED));
                        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
                        v.setDrawingCacheEnabled(true);
                        v.buildDrawingCache();
                        return v;
                    }
                })
                .observeOn(Schedulers.io())
                .map(new Func1<View, Uri>() {
                    @Override
                    public Uri call(View v) {
                        return captureToUri(v);
                    }

                    private Uri captureToUri(View v) {
                        FileUtils.ensureDirectories();
                        // Each share writes a new file named by the current time in milliseconds,
                        // so repeated shares do not overwrite each other unless two start in the
                        // same millisecond.
                        File f = new File(FileUtils.getShareDir() + "/share" + System.currentTimeMillis() + ".png");
                        FileOutputStream stream = null;
                        try {
                            stream = new FileOutputStream(f);
                            // Drawn into a bitmap of its own, as the drawing cache stays empty for
                            // a view taller than the screen. PNG is lossless, so the quality value
                            // 100 has no effect.
                            Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
                            v.draw(new Canvas(bitmap));
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                            Uri contentUri = Uri.fromFile(f);
                            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, contentUri);
                            // The broadcast asks the media scanner to index the new file.
                            view.getHostActivity().sendBroadcast(mediaScanIntent);
                            return contentUri;
                        } catch (FileNotFoundException e) {
                            // Passed on as an error, so no chooser opens without an image.
                            throw Exceptions.propagate(e);
                        } finally {
                            if (stream != null) {
                                try {
                                    stream.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Uri>() {

                    private AlertDialog waitDialog;

                    @Override
                    public void onStart() {
                        // onStart runs inside subscribe, so the flag is already true when
                        // shareImage returns and a quick second tap is dropped.
                        sharing = true;
                        waitDialog = new AlertDialog.Builder(view.getHostActivity())
                                .setView(LayoutInflater.from(view.getHostActivity())
                                        .inflate(R.layout.dialog_wait, null))
                                .create();
                        // Touch outside does not close the wait dialog; only completion or error
                        // does.
                        waitDialog.setCanceledOnTouchOutside(false);
                        waitDialog.show();
                    }

                    @Override
                    public void onCompleted() {
                        sharing = false;
                        waitDialog.dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        sharing = false;
                        waitDialog.dismiss();
                    }

                    @Override
                    public void onNext(Uri uri) {
                        shareUri(uri);
                    }

                    public void shareUri(Uri uri) {
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                        shareIntent.setType("image/*");
                        // The item text goes as EXTRA_TEXT beside the image; it reads the field
                        // one as it stands when the Uri arrives.
                        shareIntent.putExtra(Intent.EXTRA_TEXT, one.getContent());
                        view.getHostActivity().startActivity(Intent.createChooser(shareIntent, getString(R.string
                                .full_share)));
                    }
                });
    }

    /**
     * Loads an item's image at full size with Glide, blocking the io thread it is subscribed on,
     * and passes it on or reports the failure.
     */
    private class BitmapLoader implements Observable.OnSubscribe<Bitmap> {

        private OneItem one;

        BitmapLoader(OneItem one) {
            this.one = one;
        }

        @Override
        public void call(Subscriber<? super Bitmap> subscriber) {
            load(subscriber);
        }

        public void load(Subscriber<? super Bitmap> subscriber) {
            try {
                Bitmap bitmap = Glide.with(view.getHostActivity())
                        .load(one.getImageUrl())
                        .asBitmap()
                        .into(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                        .get();
                subscriber.onNext(bitmap);
            } catch (InterruptedException | ExecutionException e) {
                e.printStackTrace();
                subscriber.onError(e);
            }
            subscriber.onCompleted();
        }
    }

    /**
     * Resolves the string resource through the host activity, so the view must still be attached.
     */
    private String getString(int id) {
        return view.getHostActivity().getString(id);
    }

    /**
     * Returns <image dir>/<id>.png for the given item, creating it empty if absent and keeping an
     * existing file. Returns null if creation fails.
     */
    public File createImageFile(OneItem one) {
        File image = null;
        try {
            FileUtils.ensureDirectories();
            image = new File(FileUtils.getImageDir() + "/" + one.getId() + ".png");
            image.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            // Null tells callers the file could not be made; ImageDownloader turns it into an
            // IOException.
            image = null;
        }
        return image;
    }

    /**
     * With startPos 3, pos becomes 2 and next raises it to 3, showing the opening item with the
     * usual pause and theme; since startPos lies inside the list, next does not take the loadMore
     * branch here.
     */
    public void reset() {
        pos = startPos - 1;
        next();
    }

    public boolean isAtStart() {
        // True whenever the index equals the opening one, whatever moves led back there.
        return startPos == pos;
    }
}
