/*
 * Stand-in for com.owen.tvrecyclerview.widget.ListLayoutManager of the tv-recyclerview library,
 * which no registry serves for the old support library: a list (vertical unless the layout says
 * android:orientation="horizontal") on the support LinearLayoutManager. TvRecyclerView uses it when
 * the layout names no layout manager; app:layoutManager can name it too. In a TvRecyclerView it
 * scrolls the focused row so that it keeps the view's selected-item offsets from the list's ends.
 */
package com.owen.tvrecyclerview.widget;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

public class ListLayoutManager extends LinearLayoutManager {
    public ListLayoutManager(Context context) {
        super(context);
    }

    public ListLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean requestChildRectangleOnScreen(RecyclerView parent, View child, Rect rect,
                                                 boolean immediate, boolean focusedChildVisible) {
        if (!(parent instanceof TvRecyclerView)) {
            return super.requestChildRectangleOnScreen(parent, child, rect, immediate, focusedChildVisible);
        }
        TvRecyclerView tv = (TvRecyclerView) parent;
        int offsetStart = tv.getSelectedItemOffsetStart();
        int offsetEnd = tv.getSelectedItemOffsetEnd();
        if (offsetStart == 0 && offsetEnd == 0) {
            return super.requestChildRectangleOnScreen(parent, child, rect, immediate, focusedChildVisible);
        }
        boolean horizontal = getOrientation() == HORIZONTAL;
        int childStart = horizontal ? child.getLeft() + rect.left : child.getTop() + rect.top;
        int childEnd = childStart + (horizontal ? rect.width() : rect.height());
        int start = horizontal ? getPaddingLeft() : getPaddingTop();
        int end = horizontal ? getWidth() - getPaddingRight() : getHeight() - getPaddingBottom();
        int delta = 0;
        if (childStart - offsetStart < start) {
            delta = childStart - offsetStart - start;
        } else if (childEnd + offsetEnd > end) {
            delta = childEnd + offsetEnd - end;
        }
        if (delta == 0) {
            return false;
        }
        int dx = horizontal ? delta : 0;
        int dy = horizontal ? 0 : delta;
        if (immediate) {
            parent.scrollBy(dx, dy);
        } else {
            parent.smoothScrollBy(dx, dy);
        }
        return true;
    }
}
