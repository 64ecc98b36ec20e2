package com.soldevex.mone;

import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.soldevex.mone.main.view.MainActivity;

import com.soldevex.stub.ContentServer;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: the content API stand-in with the tests' own data (src/test/resources/content.json)
 * on a port of its own, started once, and a bounded wait for what the app shows.
 */
public class Api {
    static {
        try {
            ContentServer server = new ContentServer(0, new String(Files.readAllBytes(
                    Paths.get("src/test/resources/content.json")), StandardCharsets.UTF_8));
            server.start();
            System.setProperty("mone.api.url", "http://localhost:" + server.getPort() + "/");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static void start() {
    }

    /** Runs the main looper (its clock too) while background threads work, until done holds. */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (done.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    /** Starts MainActivity and switches its drawer to the list fragment of the given menu item. */
    public static <T extends Fragment> T showList(int menuItem, Class<T> type) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) main.findViewById(R.id.nav)).getMenu().performIdentifierAction(menuItem, 0);
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no list");
    }

    public static View view(RecyclerView list, int row, int id) {
        RecyclerView.ViewHolder h = list.findViewHolderForAdapterPosition(row);
        return h == null ? null : h.itemView.findViewById(id);
    }

    public static String text(RecyclerView list, int row, int id) {
        View v = view(list, row, id);
        return v == null ? null : ((TextView) v).getText().toString();
    }
}
