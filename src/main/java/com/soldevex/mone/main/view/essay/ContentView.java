package com.soldevex.mone.main.view.essay;

import com.soldevex.mone.common.holder.ActivityProvider;

/**
 * Declares no methods of its own, so implementers only need to satisfy ActivityProvider.
 */
public interface ContentView extends ActivityProvider {
}
