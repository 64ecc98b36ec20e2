/*
 * Contract for the main screen: it receives a Palette swatch, a One record and OneItem rows, and
 * can be told to refresh.
 */
package com.soldevex.mone.main.view.essay;

import android.support.v7.graphics.Palette.Swatch;

import com.soldevex.mone.common.data.One;
import com.soldevex.mone.common.holder.ActivityProvider;
import com.soldevex.mone.main.item.OneItem;

import java.util.List;

public interface MainView extends ActivityProvider {

    void showPalette(Swatch palette);

    void showOne(One one);

    void showItems(List<OneItem> items);

    void refresh();
}
