package com.soldevex.mone.common.holder;

/**
 * Implemented by lists that can scroll back to their top.
 */
public interface Scrollable {

    boolean scrollToTop();
}
