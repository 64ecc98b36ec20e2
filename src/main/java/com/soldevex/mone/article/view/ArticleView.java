package com.soldevex.mone.article.view;

import com.soldevex.mone.common.holder.ActivityProvider;

/**
 * The article screen's view contract. It adds nothing beyond ActivityProvider.
 */
public interface ArticleView extends ActivityProvider {}
