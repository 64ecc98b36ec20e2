package com.soldevex.mone.common.holder;

/**
 * Implemented by items that can report a selected state.
 */
public interface Selectable {

    boolean isSelected();
}
