/*
 * Single-layout base adapter that adds two whole-list operations, clearing and reversing the items
 * in place, each followed by a full refresh because neither reports which positions changed.
 */
package com.cytedex.comic.ui.adapter;

import android.support.annotation.LayoutRes;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.Collections;

/**
 * Adapter with some utility methods
 */

public abstract class SimpleQuickAdapter<T, K extends BaseViewHolder> extends BaseQuickAdapter<T, K> {

    public SimpleQuickAdapter(@LayoutRes int layoutResId) {
        super(layoutResId);
    }

    public void clearData() {
        getData().clear();
        notifyDataSetChanged();
    }

    public void reverseData() {
        // Reverses mData directly, e.g. [a, b, c] becomes [c, b, a].
        Collections.reverse(mData);
        notifyDataSetChanged();
    }
}
