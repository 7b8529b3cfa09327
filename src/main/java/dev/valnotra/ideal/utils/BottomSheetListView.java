/*
 * ListView for use inside a scrolling parent such as a bottom sheet. It intercepts every touch so
 * that its own onTouchEvent handles them. While the list is scrolled away from its top, it asks
 * the parent not to intercept, so vertical drags scroll the list instead of the parent.
 */
package dev.valnotra.ideal.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;

public class BottomSheetListView extends ListView {

    public BottomSheetListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Always true, so child rows never receive touch streams directly; the list handles them
        // itself.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (canScrollVertically(this)) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return super.onTouchEvent(ev);
    }

    /**
     * True when the first row is not flush at the top, e.g. first position 0 with its top at -12
     * px. isAtBottom requires isAwayFromTop, so the result equals isAwayFromTop. An empty list or
     * a null view gives false.
     */
    public boolean canScrollVertically(AbsListView view) {
        boolean canscroll = false;
        if (view != null && view.getChildCount() > 0) {
            boolean isAwayFromTop =
                    (!(view.getFirstVisiblePosition() == 0
                            && view.getChildAt(0).getTop() == 0));
            boolean isAtBottom =
                    isAwayFromTop
                            && view.getLastVisiblePosition() == view.getChildCount();
            canscroll = isAwayFromTop || isAtBottom;
        }
        return canscroll;
    }
}
