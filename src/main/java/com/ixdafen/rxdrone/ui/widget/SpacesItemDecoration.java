/*
 * Adds equal spacing around RecyclerView items laid out by a LinearLayoutManager. Each item gets
 * the spacing on its leading edge and on both sides across the scroll axis, and only the last item
 * also gets it on the trailing edge, so neighbouring items are one spacing apart and both list
 * ends get one spacing.
 */
package com.ixdafen.rxdrone.ui.widget;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 创建RecyclerView分割线
 */

public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
    private int verticalSpacing;
    private int horizontalSpacing;

    /**
     * The single value is used for both vertical and horizontal gaps.
     */
    public SpacesItemDecoration(int space) {
        this.verticalSpacing = space;
        this.horizontalSpacing = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The layout manager must be a LinearLayoutManager or a subclass; its orientation decides
        // which edge is leading.
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) parent.getLayoutManager();
        if (linearLayoutManager.getOrientation() == RecyclerView.VERTICAL) {
            // Compares the adapter position with the last index, so only the final item gets the
            // trailing gap.
            if (parent.getChildAdapterPosition(view) == (linearLayoutManager.getItemCount() - 1)) {
                outRect.bottom = verticalSpacing;
            }
            outRect.top = verticalSpacing;
            outRect.left = horizontalSpacing;
            outRect.right = horizontalSpacing;
        } else {
            if (parent.getChildAdapterPosition(view) == (linearLayoutManager.getItemCount() - 1)) {
                outRect.right = horizontalSpacing;
            }
            outRect.top = verticalSpacing;
            outRect.left = horizontalSpacing;
            outRect.bottom = verticalSpacing;
        }

    }

}
