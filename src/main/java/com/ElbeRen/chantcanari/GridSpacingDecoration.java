/*
 * Item decoration that gives every grid item the same margin on all four sides.
 */
package com.ElbeRen.chantcanari;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/** A 2dp space around each grid item. */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    private final int spacing;

    public GridSpacingDecoration(Context context) {
        // This is 2dp in pixels, rounded: at density 3 it is 6 px, so neighboring items end up 12
        // px apart.
        spacing = Math.round(2 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(spacing, spacing, spacing, spacing);
    }
}
