package com.soldevex.mone.common.holder;

import android.support.v7.app.AppCompatActivity;

/**
 * Implemented by components that expose their toolbar through getToolbar.
 */
public interface ToolbarProvider {
    AppCompatActivity getToolbar();
}
