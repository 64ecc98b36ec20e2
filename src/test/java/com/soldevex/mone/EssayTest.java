/*
 * Robolectric tests drive the essay list in MainActivity's drawer and ArticleDetailActivity
 * against the content server that Api starts, and use Api.waitFor wherever results come from
 * background threads. Private helpers open the list, build an article screen from an id and title,
 * wait for its body to show, unwrap the ACTION_SEND intent from the chooser the app starts, and
 * act out the text-selection menu's share item. The tests cover paging back through the list,
 * opening an article in the app's colour swatch, text sharing cut to a fixed length, image sharing
 * behind the storage permission, a share folder that cannot be made, and the selection length
 * limit.
 */
package com.soldevex.mone;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.RecyclerView;
import android.text.Selection;
import android.text.Spannable;
import android.view.ActionMode;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldevex.mone.article.view.ArticleDetailActivity;
import com.soldevex.mone.common.util.FileUtils;
import com.soldevex.mone.main.holder.EssayPresenter;
import com.soldevex.mone.main.view.EssayFragment;
import com.soldevex.mone.main.view.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;

import static com.soldevex.mone.Api.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EssayTest {
    /**
     * Forty-one characters, four runs of ten plus one more; the article with id 21 is expected to
     * show exactly this text.
     */
    private static final String BODY = "一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十尾";
    private static final String PERM = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private MainActivity main;
    private EssayFragment essays;

    /**
     * Api.start is empty, but calling it loads Api, whose static block starts the server and sets
     * mone.api.url; this has to happen before the first activity, since ApiClient reads that
     * property only once.
     */
    @Before
    public void setUp() {
        Api.start();
    }

    /**
     * Also fills main and essays for the tests. The fragment's root view is the RecyclerView
     * itself, and the wait ends once row 1 reads 上月, so both rows of the first page are bound.
     */
    private RecyclerView essayList() throws Exception {
        essays = Api.showList(R.id.menu_article, EssayFragment.class);
        main = (MainActivity) essays.getActivity();
        RecyclerView list = (RecyclerView) essays.getView();
        Api.waitFor(() -> "上月".equals(text(list, 1, R.id.tv_title)));
        return list;
    }

    /**
     * Builds the intent a row click produces, with id and title extras as the second test checks,
     * so an article can be opened without going through the list.
     */
    private static ArticleDetailActivity article(String id, String title) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArticleDetailActivity.class)
                .putExtra("id", id).putExtra("title", title);
        return Robolectric.buildActivity(ArticleDetailActivity.class, intent).setup().get();
    }

    /**
     * The test treats the body TextView turning visible as the sign that the article has loaded.
     */
    private static TextView loaded(ArticleDetailActivity a) throws Exception {
        TextView content = a.findViewById(R.id.tv_content);
        Api.waitFor(() -> content.getVisibility() == View.VISIBLE);
        return content;
    }

    /**
     * Peeks first so the wait does not consume the intent, then takes it, checks that it is a
     * chooser and returns the intent the chooser wraps in EXTRA_INTENT.
     */
    private static Intent chosen(Activity a) throws Exception {
        Api.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /**
     * Acts out the selection toolbar: select start to end, let the view's custom callback fill a
     * RoboMenu, then click the item with id 233 that the callback is expected to add. Null is
     * passed where an ActionMode would go. The item is returned so its title can be checked.
     */
    private static MenuItem shareItem(TextView content, int start, int end) {
        Selection.setSelection((Spannable) content.getText(), start, end);
        ActionMode.Callback callback = content.getCustomSelectionActionModeCallback();
        RoboMenu menu = new RoboMenu(content.getContext());
        callback.onCreateActionMode(null, menu);
        MenuItem item = menu.findItem(233);
        callback.onActionItemClicked(null, item);
        return item;
    }

    @Test
    public void essayListShowsTwoMonthsFilteredAndPagesBack() throws Exception {
        RecyclerView list = essayList();
        assertEquals(2, list.getAdapter().getItemCount());
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("本月", text(list, 0, R.id.tv_title));
        assertEquals("导语一", text(list, 0, R.id.tv_content));
        assertEquals("甲", text(list, 0, R.id.tv_name));
        Api.waitFor(() -> ((ImageView) row.findViewById(R.id.iv_avantar)).getDrawable() != null);

        // Scrolling far past the end asks for an earlier page; the list is expected to be replaced
        // by a single row titled 前两月 rather than to grow.
        list.smoothScrollBy(0, 10000);
        Api.waitFor(() -> "前两月".equals(text(list, 0, R.id.tv_title)));
        assertEquals(1, list.getAdapter().getItemCount());

        // Slot 0 counts views added to the decor view, slot 1 views removed from it.
        int[] floating = {0, 0};
        ((ViewGroup) main.getWindow().getDecorView()).setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                floating[0]++;
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
                floating[1]++;
            }
        });
        // A second scroll to the end is expected to put one transient view on the window and take
        // it away again, while the row stays as it was.
        list.smoothScrollBy(0, 10000);
        Api.waitFor(() -> floating[0] == 1 && floating[1] == 1);
        assertEquals("前两月", text(list, 0, R.id.tv_title));

        // The presenter is called directly with a string that is not a date, and the toast is
        // checked at once with no wait, so the date error is expected on the calling thread.
        new EssayPresenter(essays).loadEssays("bad");
        assertEquals(main.getString(R.string.date_format_err), ShadowToast.getTextOfLatestToast());
    }

    /**
     * The swatch is set before the list opens; the article screen is expected to take its
     * background from the swatch's RGB and its text colours from the swatch.
     */
    @Test
    public void articleOpensFromItsRowAndShowsThemed() throws Exception {
        ((OneApp) RuntimeEnvironment.getApplication()).setCustomSwatch(new Palette.Swatch(0xff1060c0, 1));
        RecyclerView list = essayList();
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ArticleDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("21", intent.getStringExtra("id"));
        assertEquals("本月", intent.getStringExtra("title"));

        ArticleDetailActivity a = Robolectric.buildActivity(ArticleDetailActivity.class, intent).setup().get();
        TextView content = loaded(a);
        // A second swatch with the same RGB and population gives the expected body and title
        // colours, which Palette derives from those two values.
        Palette.Swatch swatch = new Palette.Swatch(0xff1060c0, 1);
        assertEquals(BODY, content.getText().toString().trim());
        assertEquals("甲", ((TextView) a.findViewById(R.id.tv_author)).getText().toString());
        assertEquals("本月", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(0xff1060c0, ((ColorDrawable) a.findViewById(R.id.scroll).getBackground()).getColor());
        assertEquals(swatch.getBodyTextColor(), content.getCurrentTextColor());
        assertEquals(swatch.getTitleTextColor(), ((TextView) a.findViewById(R.id.tv_title)).getCurrentTextColor());

        // Id 99 is not served, so the load error is expected to reach a toast containing 404.
        article("99", "无");
        Api.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("404"));
    }

    @Test
    public void shareButtonSendsTitleAuthorContentAndLinkOnceLoaded() throws Exception {
        // Pressing share on an article whose content never loaded starts nothing.
        ArticleDetailActivity missing = article("99", "无");
        missing.findViewById(R.id.iv_share).performClick();
        assertNull(shadowOf(missing).getNextStartedActivity());

        ArticleDetailActivity a = article("21", "本月");
        loaded(a);
        a.findViewById(R.id.iv_share).performClick();
        Intent send = chosen(a);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // Worked example: the share text holds the body as raw HTML cut to 40 characters, the 3 of
        // "<p>" plus 37 of BODY, then "..." and the link.
        assertEquals("『本月 - 甲』 <p>" + BODY.substring(0, 37) + "...\n查看原文:http://example.com/essay/21 from M-ONE",
                send.getStringExtra(Intent.EXTRA_TEXT));

        ArticleDetailActivity brief = article("23", "上月");
        loaded(brief);
        brief.findViewById(R.id.iv_share).performClick();
        // This article's whole HTML, "<p>上月</p>" at 9 characters, fits within the cut yet still
        // gets "...".
        assertEquals("『上月 - 丙』 <p>上月</p>...\n查看原文:http://example.com/essay/23 from M-ONE",
                chosen(brief).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void selectionSharesAsImageAfterPermissionIsGranted() throws Exception {
        ArticleDetailActivity a = article("21", "本月");
        TextView content = loaded(a);
        // Selecting the first five characters and choosing share asks for the storage permission,
        // with request code 3011, before anything is shared.
        MenuItem item = shareItem(content, 0, 5);
        assertEquals(a.getString(R.string.share_fragment), item.getTitle().toString());
        assertEquals(PERM, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(3011, shadowOf(a).getLastRequestedPermission().requestCode);
        // Cleared so the null check after the denial sees only what the permission answer itself
        // starts.
        shadowOf(a).clearNextStartedActivities();

        // The answer is delivered by hand, as Robolectric shows no permission dialog.
        a.onRequestPermissionsResult(3011, new String[]{PERM}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(a.getString(R.string.permission_denied), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());

        // Granting in the shadow application as well makes any later permission check agree with
        // the granted answer.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERM);
        a.onRequestPermissionsResult(3011, new String[]{PERM}, new int[]{PackageManager.PERMISSION_GRANTED});
        // The image share carries the selected text and a PNG saved in the share folder, exactly
        // as wide as the screen.
        Intent send = chosen(a);
        assertEquals("image/*", send.getType());
        assertEquals("一二三四五", send.getStringExtra(Intent.EXTRA_TEXT));
        File png = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertEquals(new File(FileUtils.getShareDir()), png.getParentFile());
        assertEquals(a.getResources().getDisplayMetrics().widthPixels, BitmapFactory.decodeStream(new FileInputStream(png)).getWidth());
    }

    @Test
    public void imageShareThatCannotBeSavedOffersNothingAndTheNextOneGoesThrough() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERM);
        ArticleDetailActivity a = article("21", "本月");
        TextView content = loaded(a);
        // A plain file is created where the share folder belongs, after making its parent, so the
        // folder cannot be made and no image can be saved.
        File share = new File(FileUtils.getShareDir());
        share.getParentFile().mkdirs();
        assertTrue(share.createNewFile());
        shareItem(content, 0, 5);
        // Runs any posted work so that a late chooser would be seen.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(a).getNextStartedActivity());

        // With the file gone the next share goes through, so the earlier failure leaves nothing
        // behind that blocks it.
        assertTrue(share.delete());
        shareItem(content, 0, 5);
        assertEquals("一二三四五", chosen(a).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void selectionOf400CharactersIsRefused() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERM);
        ArticleDetailActivity a = article("21", "本月");
        TextView content = loaded(a);
        // BODY is 41 characters, so the loop stops at 410.
        StringBuilder text = new StringBuilder();
        while (text.length() < 400) {
            text.append(BODY);
        }
        content.setText(text);
        // 399 selected characters still go out as text; 400 are refused with a toast and nothing
        // is started.
        shareItem(content, 0, 399);
        assertEquals(399, chosen(a).getStringExtra(Intent.EXTRA_TEXT).length());

        shareItem(content, 0, 400);
        assertEquals(a.getString(R.string.share_fragment_too_long), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
