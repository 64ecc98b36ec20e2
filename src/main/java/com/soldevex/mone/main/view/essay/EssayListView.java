package com.soldevex.mone.main.view.essay;

import com.soldevex.mone.common.data.EssayList;
import com.soldevex.mone.common.holder.ToolbarProvider;

import java.util.List;

/**
 * Screens that list essays; they must also provide a toolbar through ToolbarProvider.
 */
public interface EssayListView extends ToolbarProvider {
    void showEssays(List<EssayList.Data> datas);

    void showError(Throwable e);
}
