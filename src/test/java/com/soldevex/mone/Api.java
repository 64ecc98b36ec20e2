package com.soldevex.mone;

import android.os.Looper;

import com.soldevex.stub.ContentServer;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.concurrent.Callable;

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
}
