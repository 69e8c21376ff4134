/*
 * Widens the layout area by a set number of screens, so rows beyond the visible ones are laid out
 * before the user scrolls to them.
 */
package com.cytedex.comic.ui.customview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * A LinearLayoutManager that also lays out (and so binds and loads) a number of pages beyond the
 * visible ones.
 */
public class PreCacheLayoutManager extends LinearLayoutManager {

    /**
     * Zero until set, which adds no extra space.
     */
    private int preCacheCount;

    public PreCacheLayoutManager(Context context) {
        super(context);
    }

    /** Extra layout space, in screens. */
    public void setPreCacheCount(int preCacheCount) {
        this.preCacheCount = preCacheCount;
    }

    @Override
    protected int getExtraLayoutSpace(RecyclerView.State state) {
        // Example: a vertical list 1920 pixels high with a count of 2 gets 3840 extra pixels.
        return preCacheCount * (getOrientation() == HORIZONTAL ? getWidth() : getHeight());
    }
}
