/*
 * Single shared overlay that inflates a toast layout once and adds it to a window's decor view or
 * removes it from there. show slides the view in from the left, and hide slides it back out to the
 * left. The shown flag makes a second show or hide in a row do nothing.
 */
package com.soldevex.mone.common.helper;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;

import com.soldevex.mone.R;

public class FloatingToast {
    private View view;
    private boolean shown = false;
    private static FloatingToast instance;

    /**
     * Size is wrap-content, with gravity top-left and an x offset of 600 set on window layout
     * params; they become the view's layout params.
     */
    FloatingToast(Context context) {
        view = LayoutInflater.from(context).inflate(R.layout.toast, null);
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT
        );

        params.x = 600;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.TOP | Gravity.LEFT;

        view.setLayoutParams(params);
    }

    /**
     * Only the first Context is used to inflate the view; the Context passed on any later call is
     * ignored.
     */
    public static FloatingToast getInstance(Context context) {
        if (instance == null) {
            instance = new FloatingToast(context);
        }

        return instance;
    }

    public void show(Window window) {
        if (!shown) {
            // The view starts 200 px left of its place and slides into position over 600 ms.
            TranslateAnimation animation = new TranslateAnimation(-200.0F, 0.0F, 0.0F, 0.0F);
            animation.setDuration(600);
            view.setAnimation(animation);
            ((ViewGroup) window.getDecorView()).addView(view);
            view.animate();
            shown = true;
        }
    }

    public void hide(Window window) {
        if (shown) {
            // The slide moves the view left by its measured width, which carries it fully out of
            // its own place.
            TranslateAnimation animation = new TranslateAnimation(0.0f, -view.getMeasuredWidth(), 0.0f, 0.0f);
            view.setAnimation(animation);
            animation.setDuration(600);
            ((ViewGroup) window.getDecorView()).removeView(view);
            view.animate();
            shown = false;
        }
    }
}
