/*
 * Contract for a list screen that receives OneItem rows or an error, and that also exposes its
 * host activity.
 */
package com.soldevex.mone.main.view.essay;

import com.soldevex.mone.common.holder.ActivityProvider;
import com.soldevex.mone.main.item.OneItem;

import java.util.List;

public interface ListLoadView extends ActivityProvider {
    void showError(Throwable e);

    void showList(List<OneItem> items);
}
