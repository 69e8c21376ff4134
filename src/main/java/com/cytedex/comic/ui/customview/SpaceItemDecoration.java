/*
 * Adds the same gap before the first card and after every card of a horizontal RecyclerView, so
 * every gap, the two ends included, equals spacing.
 */
package com.cytedex.comic.ui.customview;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Equal spacing around the cards of a horizontal list: before the first card and after every card.
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private final int spacing;

    public SpaceItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Only adapter position 0 gets a left gap; each other card relies on the right gap of the
        // card before it.
        outRect.left = parent.getChildAdapterPosition(view) == 0 ? spacing : 0;
        outRect.right = spacing;
    }
}
