/*
 * Contract the presenter drives: showing an article and its content, applying a swatch theme,
 * showing messages, and toggling a loading indicator, plus ActivityProvider access.
 */
package com.soldevex.mone.one.view;

import android.support.v7.graphics.Palette;

import com.soldevex.mone.common.holder.ActivityProvider;
import com.soldevex.mone.main.item.OneItem;

public interface OneView extends ActivityProvider {
    void showArticle(OneItem article);
    void applyTheme(Palette.Swatch theme);
    void showArticleContent(OneItem article, boolean paged);
    void showMessage(int messageId);

    void showLoading();
    void hideLoading();
}
