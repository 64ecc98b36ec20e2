/*
 * Exercises the screen that pages through daily items: colouring and entrance, tap and long-press
 * paging with fetching at the end, back handling, dragging the sheet to close, the info dialog,
 * picture download and share. Items are built from JSON whose pictures sit under the mone.api.url
 * property. They are serialised into the ones extra together with a starting pos. Helpers read
 * colours, texts and the notification with id 233, and feed raw touches to the root. A test that
 * grants storage first skips the permission request.
 */
package com.soldevex.mone;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v7.graphics.Palette;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;
import com.soldevex.mone.common.util.FileUtils;
import com.soldevex.mone.main.item.OneItem;
import com.soldevex.mone.one.view.OneDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import rx.plugins.RxJavaHooks;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OneDetailActivityTest {

    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    @Before
    public void setUp() {
        Api.start();
    }

    // An item as the row hands it over: img names the stand-in's picture colour, swatch the row's colour if known.
    private static OneItem item(String id, String img, int... swatch) {
        // Gson's fromJson is lenient, so it reads this single-quoted text. For item("11",
        // "1060c0") the title is VOL.11, the content 内容11, and the picture sits at the API base
        // followed by img/1060c0.png.
        OneItem item = new Gson().fromJson(String.format("{id:'%1$s',title:'VOL.%1$s',content:'内容%1$s',"
                + "author:'作者%1$s',webUrl:'http://example.com/one/%1$s',makeTime:'2016-05-06 06:00:00',"
                + "imageUrl:'%2$simg/%3$s.png'}", id, System.getProperty("mone.api.url"), img), OneItem.class);
        // Only the first swatch value is used. Without one the colour stays unset, yet the paging
        // test still expects item 10 to show 0xfff8c028, the colour its picture name gives.
        if (swatch.length > 0) {
            item.setColor(new Palette.Swatch(swatch[0], 1));
        }
        return item;
    }

    // The same item with one of its values replaced, as the hand-over JSON would carry it.
    private static OneItem with(OneItem item, String from, String to) {
        // Replaces text in the whole serialised JSON, so every occurrence changes and from must
        // match the form Gson writes.
        return new Gson().fromJson(new Gson().toJson(item).replace(from, to), OneItem.class);
    }

    /**
     * setup() takes the activity through create, start, resume and visible, so views are laid out
     * before tests read them.
     */
    private static OneDetailActivity open(int pos, OneItem... items) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OneDetailActivity.class)
                .putExtra("ones", new Gson().toJson(Arrays.asList(items))).putExtra("pos", pos);
        return Robolectric.buildActivity(OneDetailActivity.class, intent).setup().get();
    }

    /**
     * Searches the decor view so that Snackbar text is found too; gives null while the view is
     * absent, which wait conditions can compare against.
     */
    private static String text(Activity a, int id) {
        TextView view = a.getWindow().getDecorView().findViewById(id);
        return view == null ? null : view.getText().toString();
    }

    private static int background(Activity a) {
        // The sheet the drag test moves; the cast fails unless its background is a plain
        // ColorDrawable.
        return ((ColorDrawable) a.findViewById(R.id.root).findViewById(android.R.id.content).getBackground()).getColor();
    }

    /**
     * Rebuilds a swatch of population 1, so the title and body text colours must follow Palette's
     * rules for that colour.
     */
    private static void assertColouredBy(Activity a, int rgb) {
        Palette.Swatch swatch = new Palette.Swatch(rgb, 1);
        assertEquals(rgb, background(a));
        assertEquals(rgb, ((ColorDrawable) a.findViewById(R.id.tv_container).getBackground()).getColor());
        assertEquals(swatch.getTitleTextColor(), ((TextView) a.findViewById(R.id.tv_title)).getCurrentTextColor());
        assertEquals(swatch.getBodyTextColor(), ((TextView) a.findViewById(R.id.tv_content)).getCurrentTextColor());
    }

    private static String title(NotificationManager manager) {
        Notification n = shadowOf(manager).getNotification(233);
        // Gives an empty string while nothing is posted under id 233, which the denied case
        // checks.
        return n == null ? "" : String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    private static Bitmap decode(File file) throws Exception {
        byte[] bytes = Files.readAllBytes(file.toPath());
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    private static void touch(View view, int action, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 50, y, 0));
    }

    /**
     * Sends no ACTION_UP, so the caller decides when to release. Moves come every 10 px up to and
     * including to: from 100 to 300 gives 20 moves, from 100 to 327 would stop at 320.
     */
    private static void drag(View root, int from, int to) {
        touch(root, MotionEvent.ACTION_DOWN, from);
        for (int y = from + 10; y <= to; y += 10) {
            touch(root, MotionEvent.ACTION_MOVE, y);
        }
    }

    @Test
    public void pagerShowsTheItemAndTapPagesOnFetchingMoreAtTheEnd() throws Exception {
        // Item 11 brings its swatch, item 10 none; the wait ends once the entrance has finished,
        // with content visible at translation 0 and the bar shown.
        OneDetailActivity a = open(0, item("11", "1060c0", 0xff1060c0), item("10", "f8c028"));
        TextView content = a.findViewById(R.id.tv_content);
        View container = a.findViewById(R.id.tv_container);
        assertEquals("VOL.11", text(a, R.id.tv_title));
        assertEquals("内容11", content.getText().toString());
        assertColouredBy(a, 0xff1060c0);
        assertEquals(View.INVISIBLE, content.getVisibility());
        Api.waitFor(() -> content.getVisibility() == View.VISIBLE && content.getTranslationY() == 0
                && a.findViewById(R.id.bar).getVisibility() == View.VISIBLE);

        container.performClick();
        Api.waitFor(() -> background(a) == 0xfff8c028);
        assertEquals("VOL.10", text(a, R.id.tv_title));
        assertColouredBy(a, 0xfff8c028);

        // A tap on the last item shows the wait indicator while more is fetched; the fetched VOL.9
        // then replaces it and the indicator hides.
        container.performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_wait).getVisibility());
        Api.waitFor(() -> background(a) == 0xff287830);
        assertEquals("VOL.9", text(a, R.id.tv_title));
        assertEquals("第三条", content.getText().toString());
        assertEquals(View.GONE, a.findViewById(R.id.tv_wait).getVisibility());

        container.performClick();
        Api.waitFor(() -> background(a) == 0xff681898);
        assertEquals("VOL.8", text(a, R.id.tv_title));
        assertEquals(View.GONE, a.findViewById(R.id.tv_wait).getVisibility());

        // A tap on VOL.8 fades the content to alpha 0 and back to 1, and the title stays VOL.8.
        container.performClick();
        Api.waitFor(() -> content.getAlpha() == 0);
        Api.waitFor(() -> content.getAlpha() == 1 && a.findViewById(R.id.tv_wait).getVisibility() == View.GONE);
        assertEquals("VOL.8", text(a, R.id.tv_title));
    }

    @Test
    public void failedFetchAtTheEndSaysSoAndBringsTheItemBack() throws Exception {
        OneDetailActivity a = open(0, item("7", "1060c0"));
        TextView content = a.findViewById(R.id.tv_content);
        Api.waitFor(() -> content.getVisibility() == View.VISIBLE && content.getTranslationY() == 0);
        // With one item, the first tap already reaches the end; the fetch is expected to fail with
        // net_work_err_occurred and bring VOL.7 back at full alpha.
        a.findViewById(R.id.tv_container).performClick();
        Api.waitFor(() -> a.getString(R.string.net_work_err_occurred).equals(text(a, R.id.snackbar_text)));
        Api.waitFor(() -> content.getAlpha() == 1 && a.findViewById(R.id.tv_wait).getVisibility() == View.GONE);
        assertEquals("VOL.7", text(a, R.id.tv_title));
    }

    @Test
    public void longPressGoesBackToTheFirstAndBackReturnsToTheOpeningItemThenCloses() throws Exception {
        // Opens at pos 1, so VOL.10 shows first and item 11's colour must come from its picture.
        OneDetailActivity a = open(1, item("11", "1060c0"), item("10", "f8c028", 0xfff8c028), item("9", "287830"));
        View container = a.findViewById(R.id.tv_container);
        assertEquals("VOL.10", text(a, R.id.tv_title));

        container.performLongClick();
        Api.waitFor(() -> background(a) == 0xff1060c0);
        assertEquals("VOL.11", text(a, R.id.tv_title));
        container.performLongClick();
        Api.waitFor(() -> a.getString(R.string.no_pre_one).equals(text(a, R.id.snackbar_text)));
        assertEquals("VOL.11", text(a, R.id.tv_title));

        // The first back returns to the opening item without finishing; a back pressed while that
        // item shows finishes the activity.
        a.onBackPressed();
        Api.waitFor(() -> background(a) == 0xfff8c028);
        assertEquals("VOL.10", text(a, R.id.tv_title));
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void draggingTheSheetFadesTheBackgroundAndPastTheTriggerActsAsBack() throws Exception {
        OneDetailActivity a = open(0, item("11", "1060c0"));
        View root = a.findViewById(R.id.root);
        View sheet = root.findViewById(android.R.id.content);
        View bg = a.findViewById(R.id.bg);
        int height = sheet.getHeight();
        assertTrue(height > 0);

        // With height 1000 this drags to 300. If top is then 200, the expected alpha is 0.8 × (1 −
        // 0.2) = 0.64, and releasing there keeps the screen open.
        drag(root, 100, 100 + height / 5);
        assertTrue(sheet.getTop() > 0);
        assertEquals(0.8f * (1 - sheet.getTop() / (float) height), bg.getAlpha(), 0.001f);
        touch(root, MotionEvent.ACTION_UP, 100 + height / 5);
        assertFalse(a.isFinishing());

        // The second gesture goes on to half the height. The sheet passes a quarter of it, and
        // releasing there finishes the activity.
        drag(root, 100 + height / 5, 100 + height / 2);
        assertTrue(sheet.getTop() > height / 4);
        assertEquals(0.8f * (1 - sheet.getTop() / (float) height), bg.getAlpha(), 0.001f);
        assertFalse(a.isFinishing());
        touch(root, MotionEvent.ACTION_UP, 100 + height / 2);
        assertTrue(a.isFinishing());
    }

    @Test
    public void infoShowsPosterAuthorTimeAndOpensTheLink() throws Exception {
        OneDetailActivity a = open(0, item("11", "1060c0"));
        a.findViewById(R.id.btn_info).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ImageView poster = dialog.findViewById(R.id.iv_post);
        // The poster loads asynchronously, so the wait ends when its view has a drawable.
        Api.waitFor(() -> poster.getDrawable() != null);
        assertEquals("作者11", ((TextView) dialog.findViewById(R.id.tv_author)).getText().toString());
        assertEquals("2016-05-06 06:00:00", ((TextView) dialog.findViewById(R.id.tv_time)).getText().toString());
        TextView url = dialog.findViewById(R.id.tv_url);
        assertEquals("http://example.com/one/11", url.getText().toString());

        url.performClick();
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("http://example.com/one/11"), view.getData());
    }

    @Test
    public void downloadAsksPermissionThenSavesThePictureAndNotifies() throws Exception {
        OneDetailActivity a = open(0, item("11", "1060c0"));
        NotificationManager manager = a.getSystemService(NotificationManager.class);
        a.findViewById(R.id.btn_down).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
        // The test answers the 2010 request itself, first with a denial that shows
        // permission_denied and posts no notification.
        assertEquals(2010, request.requestCode);
        assertEquals(Arrays.asList(STORAGE), Arrays.asList(request.requestedPermissions));

        a.onRequestPermissionsResult(2010, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        Api.waitFor(() -> a.getString(R.string.permission_denied).equals(text(a, R.id.snackbar_text)));
        assertEquals("", title(manager));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        a.onRequestPermissionsResult(2010, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // The start notice is posted by the time the callback returns. The completion title names
        // /mone/11.png, after the item id.
        assertEquals(a.getString(R.string.download_start), title(manager));
        Api.waitFor(() -> title(manager).equals(String.format(a.getString(R.string.download_complete), "/mone/11.png")));
        File file = new File(FileUtils.getImageDir(), "11.png");
        // The saved picture's first pixel must carry the colour its name gives, and the
        // notification's content intent opens that file.
        assertEquals(0xff1060c0, decode(file).getPixel(0, 0));
        Intent view = shadowOf(shadowOf(manager).getNotification(233).contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(file), view.getData());
    }

    @Test
    public void downloadOfAMissingPictureNotifiesTheError() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        OneDetailActivity a = open(0, item("7", "missing"));
        NotificationManager manager = a.getSystemService(NotificationManager.class);
        a.findViewById(R.id.btn_down).performClick();
        // A picture named missing yields a notice starting with download_err; no permission
        // request comes, since storage was granted first.
        Api.waitFor(() -> title(manager).startsWith(a.getString(R.string.download_err)));

        List<Throwable> stray = new ArrayList<>();
        // Errors that no subscriber handles reach this hook, so stray collects any the failing
        // download leaks.
        RxJavaHooks.setOnError(stray::add);
        String closed;
        // A free port closed at once gives a base URL with nothing listening, so the download
        // fails with ConnectException.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = "http://localhost:" + socket.getLocalPort() + "/";
        }
        OneDetailActivity b = open(0, with(item("6", "1060c0"), System.getProperty("mone.api.url"), closed));
        NotificationManager notices = b.getSystemService(NotificationManager.class);
        b.findViewById(R.id.btn_down).performClick();
        Api.waitFor(() -> title(notices).contains("ConnectException"));
        // The pause gives late errors time to reach the hook; reset restores the default handlers
        // before the check.
        Thread.sleep(200);
        RxJavaHooks.reset();
        assertEquals(Collections.emptyList(), stray);
    }

    @Test
    public void downloadKeepsToItsItemWhenThePagerMovesOn() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        String api = System.getProperty("mone.api.url");
        CountDownLatch held = new CountDownLatch(1);
        HttpServer slow = HttpServer.create(new InetSocketAddress(0), 0);
        slow.setExecutor(Executors.newCachedThreadPool());
        // Answers each path from the API base only after the latch opens, holding item 11's
        // picture while the pager moves; the cached pool gives each exchange its own thread.
        slow.createContext("/", ex -> {
            try {
                held.await();
                try (InputStream in = new URL(api + ex.getRequestURI().getPath().substring(1)).openStream()) {
                    byte[] body = in.readAllBytes();
                    ex.sendResponseHeaders(200, body.length);
                    ex.getResponseBody().write(body);
                }
            } catch (InterruptedException e) {
                // HttpHandler.handle may only throw IOException, so the interruption is wrapped.
                throw new IOException(e);
            }
            ex.close();
        });
        slow.start();
        OneDetailActivity a = open(0, with(item("11", "1060c0"), api, "http://localhost:" + slow.getAddress().getPort() + "/"),
                item("10", "f8c028"));
        NotificationManager manager = a.getSystemService(NotificationManager.class);
        a.findViewById(R.id.btn_down).performClick();
        a.findViewById(R.id.tv_container).performClick();
        Api.waitFor(() -> "VOL.10".equals(text(a, R.id.tv_title)));
        // The latch opens only after the title shows VOL.10, so the page change happens while the
        // download is held.
        held.countDown();
        // Compares only the first three characters of the completion text; the exact title is
        // checked after the wait.
        Api.waitFor(() -> title(manager).startsWith(a.getString(R.string.download_complete).substring(0, 3)));
        slow.stop(0);
        assertEquals(String.format(a.getString(R.string.download_complete), "/mone/11.png"), title(manager));
        assertEquals(0xff1060c0, decode(new File(FileUtils.getImageDir(), "11.png")).getPixel(0, 0));
        // Item 11's colour in 11.png and no 10.png show the download stays with the item it
        // started on.
        assertFalse(new File(FileUtils.getImageDir(), "10.png").exists());
    }

    @Test
    public void shareAsksPermissionThenOffersTheRenderedItemThroughAChooser() throws Exception {
        OneDetailActivity a = open(0, item("11", "1060c0"));
        a.findViewById(R.id.btn_share).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
        assertEquals(2011, request.requestCode);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        a.onRequestPermissionsResult(2011, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // After the 2011 grant a waiting dialog shows until the image is rendered and saved.
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing());
        Api.waitFor(() -> !wait.isShowing());

        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("内容11", send.getStringExtra(Intent.EXTRA_TEXT));
        File file = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertEquals(new File(FileUtils.getShareDir()), file.getParentFile());
        Bitmap image = decode(file);
        // The render is as wide as the screen, and a point half across and a quarter of the width
        // down must not be white.
        assertEquals(a.getResources().getDisplayMetrics().widthPixels, image.getWidth());
        assertNotEquals(Color.WHITE, image.getPixel(image.getWidth() / 2, image.getWidth() / 4));

        // The content becomes 3000 copies of 长. Permission is already granted, so the click shares
        // at once, and the image must grow taller than the screen.
        OneDetailActivity tall = open(0, with(item("12", "1060c0"), "内容12", new String(new char[3000]).replace('\0', '长')));
        tall.findViewById(R.id.btn_share).performClick();
        Dialog waitTall = ShadowDialog.getLatestDialog();
        Api.waitFor(() -> !waitTall.isShowing());
        Intent sendTall = shadowOf(tall).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Bitmap tallImage = decode(new File(((Uri) sendTall.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()));
        assertTrue(tallImage.getHeight() > tall.getResources().getDisplayMetrics().heightPixels);
    }
}
