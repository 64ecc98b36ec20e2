package com.soldevex.mone.main.view.essay;

import com.soldevex.mone.common.holder.ToolbarProvider;

/**
 * Declares no methods of its own, so implementers only need to satisfy ToolbarProvider.
 */
public interface ContentView extends ToolbarProvider {
}
