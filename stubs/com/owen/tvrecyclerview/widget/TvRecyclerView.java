/*
 * Stand-in for com.owen.tvrecyclerview.widget.TvRecyclerView of the tv-recyclerview library, which
 * no registry serves for the old support library: a support RecyclerView for D-pad lists with the
 * members the app calls. It keeps the focused row at least the selected-item offsets away from the
 * list's ends while scrolling (through ListLayoutManager), spaces rows apart (setSpacingWithMargins) and can select a row by
 * position. Without a layout manager from the layout it uses a ListLayoutManager.
 */
package com.owen.tvrecyclerview.widget;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

public class TvRecyclerView extends RecyclerView {
    private int mSelectedItemOffsetStart;
    private int mSelectedItemOffsetEnd;
    private ItemDecoration mSpacingDecoration;

    public TvRecyclerView(Context context) {
        this(context, null);
    }

    public TvRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TvRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (getLayoutManager() == null) {
            setLayoutManager(new ListLayoutManager(context));
        }
    }

    /** Distance in px the focused row keeps from the start and the end of the list. */
    public void setSelectedItemOffset(int offsetStart, int offsetEnd) {
        mSelectedItemOffsetStart = offsetStart;
        mSelectedItemOffsetEnd = offsetEnd;
    }

    /** Puts verticalSpacing px between rows and horizontalSpacing px between columns. */
    public void setSpacingWithMargins(final int verticalSpacing, final int horizontalSpacing) {
        if (mSpacingDecoration != null) {
            removeItemDecoration(mSpacingDecoration);
        }
        mSpacingDecoration = new ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
                if (parent.getChildAdapterPosition(view) > 0) {
                    LayoutManager lm = parent.getLayoutManager();
                    if (lm != null && lm.canScrollHorizontally()) {
                        outRect.left = horizontalSpacing;
                    } else {
                        outRect.top = verticalSpacing;
                    }
                }
            }
        };
        addItemDecoration(mSpacingDecoration);
    }

    /** Scrolls to the row at position and gives it the focus. */
    public void setSelection(final int position) {
        scrollToPosition(position);
        post(new Runnable() {
            @Override
            public void run() {
                ViewHolder holder = findViewHolderForAdapterPosition(position);
                if (holder != null) {
                    holder.itemView.requestFocus();
                }
            }
        });
    }

    int getSelectedItemOffsetStart() {
        return mSelectedItemOffsetStart;
    }

    int getSelectedItemOffsetEnd() {
        return mSelectedItemOffsetEnd;
    }
}
