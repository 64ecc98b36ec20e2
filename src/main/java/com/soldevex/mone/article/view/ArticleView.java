package com.soldevex.mone.article.view;

import com.soldevex.mone.common.holder.ToolbarProvider;

/**
 * The article screen's view contract. It adds nothing beyond ToolbarProvider.
 */
public interface ArticleView extends ToolbarProvider {}
