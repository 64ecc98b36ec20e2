/*
 * Robolectric tests of MainActivity's day feed against the content server Api starts: the list and
 * header, the colour taken from the poster and saved, dragging the header, the drawer and its home
 * button, switching the three list fragments, back presses, appending items, and how rows bind
 * items. apiAt points the app at another address by clearing ApiClient's cached Retrofit and
 * changing mone.api.url, and tearDown puts back the address read in setUp. startFed builds an
 * activity and waits until three items and the header show; dragHeader and slide act out touch
 * input and the drawer's animation frames.
 */
package com.soldevex.mone;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.soldevex.mone.common.ApiClient;
import com.soldevex.mone.common.helper.AppPreferences;
import com.soldevex.mone.common.holder.ItemHolder;
import com.soldevex.mone.common.holder.Scrollable;
import com.soldevex.mone.main.OneAdapter;
import com.soldevex.mone.main.item.OneItem;
import com.soldevex.mone.main.view.MainActivity;
import com.soldevex.mone.one.view.OneDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
    /**
     * The content server's address, read after Api.start has set it, so each test can return to
     * it.
     */
    private String url;

    @Before
    public void setUp() {
        Api.start();
        url = System.getProperty("mone.api.url");
    }

    /**
     * apiAt changes static state, the cached Retrofit and a system property, that outlives a
     * single test, so the server address is restored here even after a test that failed midway.
     */
    @After
    public void tearDown() throws Exception {
        apiAt(url);
    }

    // ApiClient keeps its Retrofit for the process: drop it, as a new process would start afresh.
    private static void apiAt(String address) throws Exception {
        // Nulling the field first makes the next getRetrofit build afresh and read the property
        // set just below.
        Field retrofit = ApiClient.class.getDeclaredField("retrofit");
        retrofit.setAccessible(true);
        retrofit.set(null, null);
        System.setProperty("mone.api.url", address);
    }

    /**
     * The socket takes a free port from the system and is closed on leaving the block, so nothing
     * listens there and a connection is refused; the paging test expects a ConnectException from
     * such an address.
     */
    private static String unreachable() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return "http://localhost:" + socket.getLocalPort() + "/";
        }
    }

    /**
     * Three items in the adapter and a visible header text are taken to mean the whole day's feed
     * has loaded.
     */
    private static MainActivity startFed() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_list);
        TextView header = activity.findViewById(R.id.tv_content);
        Api.waitFor(() -> list.getAdapter().getItemCount() == 3 && header.getVisibility() == View.VISIBLE);
        return activity;
    }

    /**
     * The AppBarLayout is reached as the parent of toolbar_layout, and dragHeader uses its parent
     * in turn.
     */
    private static AppBarLayout appBar(MainActivity activity) {
        return (AppBarLayout) activity.findViewById(R.id.toolbar_layout).getParent();
    }

    // A finger drawn up across the poster in the header.
    private static void dragHeader(MainActivity activity) {
        View coordinator = (View) appBar(activity).getParent();
        long t = SystemClock.uptimeMillis();
        // Worked example: four events 20 ms apart from t, at x 100 and y 200, 160, 120 and 80, so
        // the finger moves up 120 px in all; idling afterwards lets the resulting layout run.
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 4; i++) {
            coordinator.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, actions[i], 100, 200 - 40 * i, 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Robolectric draws no frames, so the drawer's slide is run here as frames would run it.
    private static void slide(DrawerLayout drawer) throws Exception {
        View nav = drawer.findViewById(R.id.nav);
        // Each computeScroll advances the drawer's settle by one step; the slide is over when the
        // navigation view's left edge is at 0, fully open, or its right edge is, fully off screen.
        // Idling then delivers the drawer's state callbacks.
        Api.waitFor(() -> {
            drawer.computeScroll();
            return nav.getLeft() == 0 || nav.getRight() == 0;
        });
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startShowsTheDaysFeedThemedFromThePoster() throws Exception {
        MainActivity activity = startFed();
        TextView header = activity.findViewById(R.id.tv_content);

        assertEquals("第一条", header.getText().toString());
        // The poster's colour is expected to become the app's swatch, be stored under preference
        // key sc and paint tv_bg.
        assertEquals(0xff1060c0, ((OneApp) activity.getApplication()).getCustomSwatch().getRgb());
        assertEquals(0xff1060c0, AppPreferences.getPreferences(activity).getInt("sc", 0));
        assertEquals(0xff1060c0, ((ColorDrawable) activity.findViewById(R.id.tv_bg).getBackground()).getColor());
        dragHeader(activity);
        // With content loaded, an upward drag moves the app bar above its starting top.
        assertTrue(appBar(activity).getTop() < 0);

        // A second activity shows the saved colour on toolbar_layout right after setup, before any
        // wait for the network.
        ActivityController<MainActivity> next = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(0xff1060c0, ((ColorDrawable) next.get().findViewById(R.id.toolbar_layout).getBackground()).getColor());
        // After recreation exactly three Scrollable fragments exist, so restored fragments are not
        // added a second time, and the list loads its three items again.
        next.recreate();
        assertEquals(3, next.get().getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof Scrollable).count());
        RecyclerView list = next.get().findViewById(R.id.rv_list);
        Api.waitFor(() -> list.getAdapter().getItemCount() == 3);
    }

    @Test
    public void failedLoadShowsTheErrorAndTheHeaderStaysStill() throws Exception {
        apiAt(unreachable());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView message = activity.findViewById(R.id.tv_msg);
        Api.waitFor(() -> message.getText().length() > 0);

        assertEquals(activity.getString(R.string.net_work_err_occurred), message.getText().toString());
        dragHeader(activity);
        // With the load failed, the same drag leaves the app bar where it was.
        assertEquals(0, appBar(activity).getTop());
    }

    @Test
    public void drawerSwitchesListsHomeAndBackStepOut() throws Exception {
        MainActivity activity = startFed();
        DrawerLayout drawer = activity.findViewById(R.id.drawer);
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        int white = ContextCompat.getColor(activity, R.color.textWhite);
        // While the bar is expanded the home icon is tinted white with its alpha byte cleared by
        // the 0xffffff mask, and pressing home is expected to leave the drawer closed.
        assertEquals(new PorterDuffColorFilter(white & 0xffffff, PorterDuff.Mode.SRC_IN), toolbar.getNavigationIcon().getColorFilter());
        shadowOf(activity).clickMenuItem(android.R.id.home);
        slide(drawer);
        assertFalse(drawer.isDrawerVisible(Gravity.START));

        appBar(activity).setExpanded(false, false);
        shadowOf(Looper.getMainLooper()).idle();
        // Collapsed, the tint is opaque white and home opens the drawer; back then closes it
        // without finishing the activity.
        assertEquals(new PorterDuffColorFilter(white, PorterDuff.Mode.SRC_IN), toolbar.getNavigationIcon().getColorFilter());
        shadowOf(activity).clickMenuItem(android.R.id.home);
        slide(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        activity.onBackPressed();
        slide(drawer);
        assertFalse(drawer.isDrawerVisible(Gravity.START));
        assertFalse(activity.isFinishing());

        Menu menu = ((NavigationView) activity.findViewById(R.id.nav)).getMenu();
        List<Fragment> lists = activity.getSupportFragmentManager().getFragments();
        // Worked example of the check below: after menu item i only fragment (i + 1) % 3 is
        // visible, so menu_article shows fragment 1, menu_movie fragment 2 and menu_one fragment
        // 0, in the fragment manager's order.
        int[] items = {R.id.menu_article, R.id.menu_movie, R.id.menu_one};
        for (int i = 0; i < 3; i++) {
            menu.performIdentifierAction(items[i], 0);
            shadowOf(Looper.getMainLooper()).idle();
            for (int j = 0; j < 3; j++) {
                assertEquals(j != (i + 1) % 3, lists.get(j).isHidden());
            }
        }
        // The about item shows a dialog that its positive button dismisses.
        menu.performIdentifierAction(R.id.menu_about, 0);
        AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(about.isShowing());
        about.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(about.isShowing());

        // With rv_list scrolled down, the first back press scrolls it to the top instead of
        // finishing; only the second one finishes.
        RecyclerView list = activity.findViewById(R.id.rv_list);
        list.scrollToPosition(2);
        shadowOf(Looper.getMainLooper()).idle();
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        Api.waitFor(() -> !list.canScrollVertically(-1));
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void listRestingOnItsLastRowAppendsTheNextItems() throws Exception {
        MainActivity activity = startFed();
        RecyclerView list = activity.findViewById(R.id.rv_list);
        // Collects every view added to the decor view, to catch the transient loading view.
        List<View> floating = new ArrayList<>();
        ((ViewGroup) activity.getWindow().getDecorView()).setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                floating.add(child);
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
        // Resting on the last of three rows loads more: a fourth item arrives, and exactly one
        // view reading the loading text is added and then removed, its parent null again.
        list.smoothScrollToPosition(2);
        Api.waitFor(() -> list.getAdapter().getItemCount() == 4);
        assertEquals(1, floating.size());
        assertEquals(activity.getString(R.string.loading), ((TextView) floating.get(0)).getText().toString());
        assertNull(floating.get(0).getParent());

        // At an unreachable address the next attempt adds and removes a second loading view and
        // toasts the connection error.
        apiAt(unreachable());
        list.smoothScrollToPosition(3);
        Api.waitFor(() -> floating.size() == 2 && floating.get(1).getParent() == null);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("ConnectException"));
        // Back at the server, a small scroll upward is expected to bring a third loading view that
        // comes and goes, leaving the count at 4.
        apiAt(url);
        list.smoothScrollBy(0, -10);
        Api.waitFor(() -> floating.size() == 3 && floating.get(2).getParent() == null);
        assertEquals(4, list.getAdapter().getItemCount());
    }

    @Test
    public void itemRowShowsItsPosterInItsColourAndOpensTheDetailThere() throws Exception {
        MainActivity activity = startFed();
        RecyclerView list = activity.findViewById(R.id.rv_list);
        View row = list.findViewHolderForAdapterPosition(1).itemView;
        // Row 1's background takes its poster's colour once the image has loaded.
        Api.waitFor(() -> ((ColorDrawable) row.findViewById(R.id.bg).getBackground()).getColor() == 0xfff8c028);
        TextView vol = row.findViewById(R.id.tv_vol);
        assertEquals("VOL.10", vol.getText().toString());
        assertEquals(ContextCompat.getColor(activity, R.color.textWhite), vol.getCurrentTextColor());
        // The mask 0xf8f8f8 keeps the top five bits of each channel, all that RGB 565 holds for
        // red and blue (green keeps six), so the comparison ignores rounding in the low bits.
        ImageView poster = row.findViewById(R.id.iv_post);
        // Glide decodes it as RGB 565.
        assertEquals(0xf8c028, ((BitmapDrawable) poster.getDrawable()).getBitmap().getPixel(0, 0) & 0xf8f8f8);

        // Clicking row 1 is expected to open OneDetailActivity with pos 1 and all three items,
        // colours included, serialised as JSON under ones.
        row.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(OneDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("pos", -1));
        OneItem[] ones = new Gson().fromJson(intent.getStringExtra("ones"), OneItem[].class);
        assertEquals(3, ones.length);
        assertEquals("VOL.10", ones[1].getTitle());
        assertEquals(0xfff8c028, ones[1].getColor().getRgb());
    }

    @Test
    public void reusedRowShowsOnlyTheItemItIsBoundTo() throws Exception {
        MainActivity activity = startFed();
        RecyclerView list = activity.findViewById(R.id.rv_list);
        OneAdapter adapter = (OneAdapter) list.getAdapter();
        // Row 0's holder is rebound by hand to other positions, as recycling would do.
        ItemHolder row = (ItemHolder) list.findViewHolderForAdapterPosition(0);
        View bg = row.itemView.findViewById(R.id.bg);
        Api.waitFor(() -> ((ColorDrawable) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.bg)
                .getBackground()).getColor() == 0xfff8c028);

        // Rebinding to item 1 makes the row take item 1's colour.
        adapter.bindHolder(row, 1);
        Api.waitFor(() -> ((ColorDrawable) bg.getBackground()).getColor() == 0xfff8c028);

        // Gson's lenient parsing accepts the single quotes; the item's poster comes from the
        // content server's img path, and the item has no colour until the image has loaded.
        OneItem late = new Gson().fromJson("{id:'8',title:'VOL.8',imageUrl:'" + url + "img/5a3c96.png'}", OneItem.class);
        adapter.addItems(Collections.singletonList(late));
        // Binding the row to the new item and straight back to 1, while a fresh holder also binds
        // item 3, leaves an image load for item 3 running; once it ends and sets that item's
        // colour, the row must still show item 1's title, poster and colour.
        adapter.bindHolder(row, 3);
        adapter.bindHolder(row, 1);
        adapter.bindHolder(adapter.createHolder(list, 0), 3);
        Api.waitFor(() -> late.getColor() != null);
        assertEquals("VOL.10", ((TextView) row.itemView.findViewById(R.id.tv_vol)).getText().toString());
        ImageView poster = row.itemView.findViewById(R.id.iv_post);
        assertEquals(0xf8c028, ((BitmapDrawable) poster.getDrawable()).getBitmap().getPixel(0, 0) & 0xf8f8f8);
        assertEquals(0xfff8c028, ((ColorDrawable) bg.getBackground()).getColor());
    }
}
