/*
 * Fills BaseQueryActivity's drawer, result list, refresh layout and filter list from the source
 * view, and fails on any id that is missing or has another view type. unbind clears those fields,
 * and it may run only once.
 */
package com.cytedex.comic.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.acgmonster.manga.R;

public class BaseQueryActivity_ViewBinding implements Unbinder {
  private BaseQueryActivity target;

  @UiThread
  public BaseQueryActivity_ViewBinding(BaseQueryActivity target, View source) {
    this.target = target;

    target.drawerLayout =
        Utils.findRequiredViewAsType(source, R.id.e3, "field 'drawerLayout'", DrawerLayout.class);
    target.mRecyclerView =
        Utils.findRequiredViewAsType(source, R.id.ei, "field 'mRecyclerView'", RecyclerView.class);
    target.mSwipeRefresh =
        Utils.findRequiredViewAsType(source, R.id.f4, "field 'mSwipeRefresh'", SwipeRefreshLayout.class);
    target.filters =
        Utils.findRequiredViewAsType(source, R.id.e5, "field 'filters'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BaseQueryActivity target = this.target;
    // The first unbind clears target, so a second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.drawerLayout = null;
    target.mRecyclerView = null;
    target.mSwipeRefresh = null;
    target.filters = null;
  }
}
