package com.soldevex.mone.common.holder;

import android.support.v7.app.AppCompatActivity;

/**
 * Implemented by screens that hand on their activity through getHostActivity.
 */
public interface ActivityProvider {
    AppCompatActivity getHostActivity();
}
