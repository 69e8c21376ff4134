/*
 * Binds ChapterFragment's recycler view and refresh layout by id, checking each view's type, and
 * clears both fields on unbind. A lookup fails with the quoted field name when the layout lacks
 * the id or holds a different type. The target is dropped on the first unbind, so calling it again
 * throws IllegalStateException.
 */
package com.cytedex.comic.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.acgmonster.manga.R;

public class ChapterFragment_ViewBinding implements Unbinder {
    private ChapterFragment target;

    @UiThread
    public ChapterFragment_ViewBinding(ChapterFragment target, View source) {
        this.target = target;

        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.gy, "field 'recyclerView'", RecyclerView.class);
        target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.gj, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ChapterFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.recyclerView = null;
        target.swipeRefreshLayout = null;
    }
}
