// Stand-in for the maker's ui_pattern widget AlphaCallbackCollapsingToolbarLayout (that library is
// not served by any registry); written from what the app calls.
package com.soldevex.ui_pattern.widget;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.util.AttributeSet;

/**
 * A CollapsingToolbarLayout, placed directly in an AppBarLayout, that reports the alpha of its
 * collapsed look: 0 when the app bar is fully expanded, 255 when it is fully collapsed.
 */
public class AlphaCallbackCollapsingToolbarLayout extends CollapsingToolbarLayout {

    public interface OnAlphaChangedListener {
        void onAlphaChanged(int alpha);
    }

    private OnAlphaChangedListener onAlphaChangedListener;

    private final AppBarLayout.OnOffsetChangedListener offsetChangedListener =
            new AppBarLayout.OnOffsetChangedListener() {
                @Override
                public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                    if (onAlphaChangedListener != null) {
                        // verticalOffset runs from 0 (expanded) to -getTotalScrollRange() (collapsed)
                        onAlphaChangedListener.onAlphaChanged(
                                (int) (255f * -verticalOffset / appBarLayout.getTotalScrollRange()));
                    }
                }
            };

    public AlphaCallbackCollapsingToolbarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnAlphaChangedListener(OnAlphaChangedListener listener) {
        onAlphaChangedListener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ((AppBarLayout) getParent()).addOnOffsetChangedListener(offsetChangedListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        ((AppBarLayout) getParent()).removeOnOffsetChangedListener(offsetChangedListener);
        super.onDetachedFromWindow();
    }
}
