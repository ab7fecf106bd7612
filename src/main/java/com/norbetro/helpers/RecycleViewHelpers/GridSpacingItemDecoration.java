/*
 * Sets each RecyclerView grid item's offsets so that neighbouring columns share one spacing gap,
 * with the outer edges either bare or given a full gap. The column is the adapter position modulo
 * the span count, and integer division splits the gap between an item's left and right sides.
 */
package com.norbetro.helpers.RecycleViewHelpers;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int spanCount;
    private int spacing;
    private boolean includeEdge;
    private boolean topEdgeSpacing;

    public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge, boolean topEdgeSpacing) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
        this.topEdgeSpacing = topEdgeSpacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int position = parent.getChildAdapterPosition(view); // item position
        int column = position % spanCount; // item column

        if (!includeEdge) {
            // Left and right of adjacent columns add up to spacing; e.g. 3 columns, spacing 30:
            // column 0 gets 0/20, column 1 gets 10/10, column 2 gets 20/0.
            outRect.left = spacing * column / spanCount; // column * ((1f / spanCount) * spacing)
            outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f / spanCount) * spacing)
            // First-row items get no top gap here; later rows get one only when topEdgeSpacing is
            // set.
            if (position >= spanCount && topEdgeSpacing) {
                outRect.top = spacing; // item top
            }
        } else {
            // With edges, e.g. 3 columns, spacing 30: column 0 gets 30/10, column 1 gets 20/20,
            // column 2 gets 10/30, so the outer sides get the full gap.
            outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
            outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)
            if (position < spanCount) { // top edge
                outRect.top = spacing;
            }
            outRect.bottom = spacing; // item bottom
        }
    }
}
