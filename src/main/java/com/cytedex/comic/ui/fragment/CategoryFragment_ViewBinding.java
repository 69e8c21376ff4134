/*
 * Looks up CategoryFragment's ad container, recycler view and refresh layout by id when
 * constructed, and sets those fields back to null on unbind. Each lookup checks the view's type
 * and fails, naming the field, when the id is missing or the type differs. The target is forgotten
 * on the first unbind, so a second call throws IllegalStateException.
 */
package com.cytedex.comic.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.acgmonster.manga.R;

public class CategoryFragment_ViewBinding implements Unbinder {
    private CategoryFragment target;

    @UiThread
    public CategoryFragment_ViewBinding(CategoryFragment target, View source) {
        this.target = target;

        target.adContainer = Utils.findRequiredViewAsType(source, R.id.f5, "field 'adContainer'", LinearLayout.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.gy, "field 'mRecyclerView'", RecyclerView.class);
        target.mSwipeRefresh = Utils.findRequiredViewAsType(source, R.id.gj, "field 'mSwipeRefresh'", SwipeRefreshLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        CategoryFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.adContainer = null;
        target.mRecyclerView = null;
        target.mSwipeRefresh = null;
    }
}
