package com.bralerex.picstagrab.picture;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Grid spacing for a RecyclerView with spanCount columns. Each item in a row gets a share of the
 * spacing, so every column ends up the same width.
 */
public class ButtonItemDecoration extends RecyclerView.ItemDecoration {

    private int spanCount;
    private int spacing;
    private boolean includeEdges;

    public ButtonItemDecoration(int spanCount, int spacing, boolean includeEdges) {
        this.spacing = spacing;
        this.spanCount = spanCount;
        this.includeEdges = includeEdges;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view); // item position
        int column = position % spanCount; // item column
        if (includeEdges) {
            // Worked example with spacing 12 and spanCount 3: left insets are 12, 8, 4 and right
            // insets are 4, 8, 12. The gap between neighbours is always 12, and both outer edges
            // get 12.
            outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
            outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

            // Only the first row gets a top inset. Every row gets a bottom inset, so the space
            // between rows is counted once.
            if (position < spanCount) { // top edge
                outRect.top = spacing;
            }
            outRect.bottom = spacing; // item bottom
        } else {
            // Without edges, spacing 12 and spanCount 3 gives left insets 0, 4, 8 and right insets
            // 8, 4, 0. Neighbours still sit 12 apart.
            outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
            outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f / spanCount) * spacing)
            if (position >= spanCount) {
                outRect.top = spacing; // item top
            }
        }

    }
}
