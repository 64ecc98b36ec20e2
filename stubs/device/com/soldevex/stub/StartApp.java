/*
 * Unlike a phone, which keeps the app running, this polls the screen at most 150 times at 100 ms
 * (about 15 s). It stops once the list has rows and the header shows, or once a message appears,
 * then prints the screen and stops the server.
 */
package com.soldevex.stub;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Stand-in for the phone, run by the README's start command: it brings up the content API
 * stand-in with its sample data, starts the app from its launcher activity under Robolectric,
 * lets the day's feed load and prints what the first screen shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        ContentServer server = new ContentServer(8090,
                new String(Files.readAllBytes(Paths.get("stubs/content.json")), StandardCharsets.UTF_8));
        server.start();
        try {
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            Class<?> launcher = Class.forName(launch.getComponent().getClassName());
            android.app.Activity activity = Robolectric.buildActivity(launcher.asSubclass(android.app.Activity.class), launch)
                    .setup().get();
            RecyclerView list = (RecyclerView) activity.findViewById(com.soldevex.mone.R.id.rv_list);
            TextView header = (TextView) activity.findViewById(com.soldevex.mone.R.id.tv_content);
            TextView message = (TextView) activity.findViewById(com.soldevex.mone.R.id.tv_msg);
            for (int i = 0; i < 150 && (list.getChildCount() == 0 || header.getVisibility() != View.VISIBLE)
                    && message.getText().length() == 0; i++) {
                Thread.sleep(100);
                ShadowLooper.idleMainLooper();
            }
            System.out.println("== " + activity.getTitle() + " ==");
            System.out.println("header: " + header.getText());
            System.out.println("message: " + message.getText());
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView row = (TextView) list.getChildAt(i).findViewById(com.soldevex.mone.R.id.tv_vol);
                System.out.println("item " + (i + 1) + ": " + row.getText());
            }
        } finally {
            server.stop();
        }
    }
}
