package com.soldevex.mone.movie.view.contract;

import com.soldevex.mone.common.holder.ToolbarProvider;

/**
 * Movie screen contract; it adds nothing beyond what ToolbarProvider declares.
 */
public interface MovieView extends ToolbarProvider {
}
