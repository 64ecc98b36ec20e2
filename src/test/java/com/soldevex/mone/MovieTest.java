/*
 * Drives the movie tab and the movie detail screen under Robolectric with native graphics, so
 * pictures are really decoded and drawn. setUp calls Api.start before each test. movieList opens
 * the fragment, keeps it and its activity in the two fields, and returns the list once its first
 * two titles are bound. The detail tests build MovieDetailActivity by hand from an intent and
 * check its texts, swatch colours, video intent and back handling.
 */
package com.soldevex.mone;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.design.widget.AppBarLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.soldevex.mone.common.data.MovieList;
import com.soldevex.mone.common.holder.ItemHolder;
import com.soldevex.mone.main.MovieAdapter;
import com.soldevex.mone.main.view.MainActivity;
import com.soldevex.mone.main.view.MovieFragment;
import com.soldevex.mone.movie.view.MovieDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static com.soldevex.mone.Api.text;
import static com.soldevex.mone.Api.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MovieTest {
    /**
     * Both fields stay null until movieList runs; the detail test needs main afterwards to read
     * the intent that a row click started.
     */
    private MainActivity main;
    private MovieFragment movies;

    @Before
    public void setUp() {
        Api.start();
    }

    /**
     * The fragment's root view is cast straight to RecyclerView, so the fragment's layout must be
     * the list itself; later assertions on rows 0 and 1 rely on the wait for 甲片 and 乙片.
     */
    private RecyclerView movieList() throws Exception {
        movies = Api.showList(R.id.menu_movie, MovieFragment.class);
        main = (MainActivity) movies.getActivity();
        RecyclerView list = (RecyclerView) movies.getView();
        Api.waitFor(() -> "甲片".equals(text(list, 0, R.id.tv_title)) && "乙片".equals(text(list, 1, R.id.tv_title)));
        return list;
    }

    /**
     * A missing view gives false rather than an exception, so the check can be repeated inside a
     * wait before the row is laid out.
     */
    private static boolean pictured(View image) {
        return image != null && ((ImageView) image).getDrawable() != null;
    }

    @Test
    public void movieListShowsRowsWithKeywordsAndPages() throws Exception {
        RecyclerView list = movieList();
        assertEquals(3, list.getAdapter().getItemCount());
        Api.waitFor(() -> pictured(view(list, 0, R.id.iv_post)));
        assertEquals("剧情", text(list, 0, R.id.tv_content));
        assertEquals(View.VISIBLE, view(list, 0, R.id.tv_content).getVisibility());
        assertEquals(View.INVISIBLE, view(list, 1, R.id.tv_content).getVisibility());

        // Scrolling far past the end asks for the next page; the count going from 3 to 4 shows one
        // row was added, and scrollToPosition(3) binds it so its title can be read.
        list.smoothScrollBy(0, 10000);
        Api.waitFor(() -> list.getAdapter().getItemCount() == 4);
        list.scrollToPosition(3);
        Api.waitFor(() -> "丁片".equals(text(list, 3, R.id.tv_title)));
        assertEquals(View.VISIBLE, view(list, 2, R.id.tv_content).getVisibility());
        assertEquals("Sci-Fi", text(list, 2, R.id.tv_content));

        // Appends one entry that carries only id 99; the test expects binding it at position 4 to
        // end in a toast naming the 404 status.
        movies.showMovies(new Gson().fromJson("{\"data\":[{\"id\":\"99\"}]}", MovieList.class).getData());
        list.scrollToPosition(4);
        Api.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("404"));
    }

    @Test
    public void reusedRowKeepsItsMovieWhenAnEarlierReplyComesLate() throws Exception {
        RecyclerView list = movieList();
        ItemHolder row = (ItemHolder) list.findViewHolderForAdapterPosition(0);
        MovieList.Data late = new Gson().fromJson("{\"data\":[{\"id\":\"31\"}]}", MovieList.class).getData().get(0);
        // Row 0 is bound to an entry still waiting for its detail, then rebound to position 1
        // before that reply lands; once late.getMovie() is set the reply has arrived, and the row
        // must still show 乙片 with hidden keywords.
        row.getHolder().bind(late);
        ((MovieAdapter) list.getAdapter()).bindHolder(row, 1);
        assertEquals("乙片", ((TextView) row.itemView.findViewById(R.id.tv_title)).getText().toString());
        Api.waitFor(() -> late.getMovie() != null);
        assertEquals("乙片", ((TextView) row.itemView.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(View.INVISIBLE, row.itemView.findViewById(R.id.tv_content).getVisibility());
    }

    @Test
    public void movieDetailShowsTheMovieAndItsFirstStory() throws Exception {
        // Set before the screen opens; the title background and status bar must take its colour,
        // the score its body text colour.
        Palette.Swatch swatch = new Palette.Swatch(0xff1060c0, 1);
        ((OneApp) RuntimeEnvironment.getApplication()).setCustomSwatch(swatch);
        RecyclerView list = movieList();
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Robolectric records started activities instead of launching them, so the detail activity
        // is built from the recorded intent.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(MovieDetailActivity.class.getName(), intent.getComponent().getClassName());

        MovieDetailActivity d = Robolectric.buildActivity(MovieDetailActivity.class, intent).setup().get();
        RecyclerView rows = d.findViewById(R.id.rv_list);
        // Row 0 holds the info and official story and row 1 the first user story, so both pictures
        // must have loaded before the checks run.
        Api.waitFor(() -> pictured(d.findViewById(R.id.iv_post)) && pictured(view(rows, 1, R.id.iv_avantar)));
        assertEquals("甲片", d.getSupportActionBar().getTitle().toString());
        assertEquals("81", ((TextView) d.findViewById(R.id.tv_score)).getText().toString());
        assertEquals(2, rows.getAdapter().getItemCount());
        assertEquals("信息一", text(rows, 0, R.id.tv_info));
        assertEquals("官方一", text(rows, 0, R.id.tv_content));
        assertEquals("好看", text(rows, 1, R.id.tv_content));
        assertEquals("观众甲", text(rows, 1, R.id.tv_name));
        View title = d.findViewById(R.id.tv_title);
        assertEquals(0xff1060c0, ((ColorDrawable) title.getBackground()).getColor());
        assertEquals(0xff1060c0, d.getWindow().getStatusBarColor());
        assertEquals(swatch.getBodyTextColor(), ((TextView) d.findViewById(R.id.tv_score)).getCurrentTextColor());

        d.findViewById(R.id.btn_video).performClick();
        Intent video = shadowOf(d).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals("video/*", video.getType());
        assertTrue(video.getDataString().endsWith("/video/34.mp4"));

        // With the bar expanded, back does not finish at once; after 250 ms of main-looper time
        // the activity is finishing and the title background is back to black_alpha_deep.
        d.onBackPressed();
        assertFalse(d.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        assertTrue(d.isFinishing());
        assertEquals(ContextCompat.getColor(d, R.color.black_alpha_deep), ((ColorDrawable) title.getBackground()).getColor());
    }

    @Test
    public void backWithTheBarCollapsedClosesAtOnce() throws Exception {
        String json = "{\"data\":{\"id\":\"33\",\"title\":\"乙片\",\"photo\":[\"" + System.getProperty("mone.api.url") + "img/008088.png\"]}}";
        MovieDetailActivity d = Robolectric.buildActivity(MovieDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MovieDetailActivity.class).putExtra("movie", json)).setup().get();
        ((AppBarLayout) d.findViewById(R.id.toolbar_layout).getParent()).setExpanded(false, false);
        // The bar is collapsed without animation and the looper is idled, so the collapse has
        // settled before back; then a single back finishes at once.
        shadowOf(Looper.getMainLooper()).idle();
        d.onBackPressed();
        assertTrue(d.isFinishing());
    }
}
