package com.soldevex.mone.movie.view.contract;

import com.soldevex.mone.common.holder.ActivityProvider;

/**
 * Movie screen contract; it adds nothing beyond what ActivityProvider declares.
 */
public interface MovieView extends ActivityProvider {
}
