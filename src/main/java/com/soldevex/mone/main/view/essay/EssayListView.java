package com.soldevex.mone.main.view.essay;

import com.soldevex.mone.common.data.EssayList;
import com.soldevex.mone.common.holder.ActivityProvider;

import java.util.List;

/**
 * Screens that list essays; they must also hand on their activity through ActivityProvider.
 */
public interface EssayListView extends ActivityProvider {
    void showEssays(List<EssayList.Data> datas);

    void showError(Throwable e);
}
