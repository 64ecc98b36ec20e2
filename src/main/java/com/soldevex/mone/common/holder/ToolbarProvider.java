package com.soldevex.mone.common.holder;

import android.support.v7.app.c;

/**
 * Implemented by components that expose their toolbar through getToolbar.
 */
public interface ToolbarProvider {
    c getToolbar();
}
