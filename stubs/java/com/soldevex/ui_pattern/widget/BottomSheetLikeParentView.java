// Stand-in for the maker's ui_pattern widget BottomSheetLikeParentView (that library is not served
// by any registry); written from what the app calls.
package com.soldevex.ui_pattern.widget;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A FrameLayout whose child with id {@code @android:id/content} can be dragged down like a bottom
 * sheet. Its other children stay put.
 */
public class BottomSheetLikeParentView extends FrameLayout {

    public interface OnSlidOutListener {
        /**
         * Called when the content is released past the trigger; content is the dragged child and
         * panel is this view.
         */
        void onSlidOut(View content, View panel);

        /**
         * Called whenever the content moves; source is the dragged child, target is this view and
         * offset runs from 0 (at rest) to 1 (moved down by its whole height).
         */
        void onSlide(View source, View target, float offset);
    }

    private final ViewDragHelper dragHelper;
    private View content;
    /** How far the content is below the place FrameLayout lays it out at. */
    private int contentOffset;
    private float trigger = 0.5f;
    private boolean willSlideOutWhenTriggered = true;
    private OnSlidOutListener onSlidOutListener;

    public BottomSheetLikeParentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dragHelper = ViewDragHelper.create(this, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                return child == content;
            }

            @Override
            public int getOrderedChildIndex(int index) {
                // Only the content is draggable, so it is the only child offered for a touch,
                // even where other children (e.g. the shadow) lie over it.
                return indexOfChild(content);
            }

            @Override
            public int getViewVerticalDragRange(View child) {
                return child.getHeight();
            }

            @Override
            public int clampViewPositionVertical(View child, int top, int dy) {
                int restTop = child.getTop() - contentOffset;
                return Math.min(Math.max(top, restTop), restTop + child.getHeight());
            }

            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                return child.getLeft();
            }

            @Override
            public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
                contentOffset += dy;
                if (onSlidOutListener != null) {
                    onSlidOutListener.onSlide(changedView, BottomSheetLikeParentView.this,
                            contentOffset / (float) changedView.getHeight());
                }
            }

            @Override
            public void onViewReleased(View releasedChild, float xvel, float yvel) {
                int restTop = releasedChild.getTop() - contentOffset;
                boolean triggered = contentOffset > trigger * releasedChild.getHeight();
                if (triggered && onSlidOutListener != null) {
                    onSlidOutListener.onSlidOut(releasedChild, BottomSheetLikeParentView.this);
                }
                dragHelper.settleCapturedViewAt(releasedChild.getLeft(),
                        triggered && willSlideOutWhenTriggered
                                ? restTop + releasedChild.getHeight() : restTop);
                ViewCompat.postInvalidateOnAnimation(BottomSheetLikeParentView.this);
            }
        });
    }

    /** Fraction (0 to 1) of the content's height it must be dragged down to slide out. */
    public void setTrigger(float trigger) {
        this.trigger = trigger;
    }

    /** With false the content settles back to rest after onSlidOut instead of sliding away. */
    public void setWillSlideOutWhenTriggered(boolean willSlideOutWhenTriggered) {
        this.willSlideOutWhenTriggered = willSlideOutWhenTriggered;
    }

    public void setOnSlidOutListener(OnSlidOutListener listener) {
        onSlidOutListener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        content = findViewById(android.R.id.content);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Keeps a dragged content where it is when its children ask for a new layout
        content.offsetTopAndBottom(contentOffset);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dragHelper.processTouchEvent(event);
        return true;
    }

    @Override
    public void computeScroll() {
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }
}
