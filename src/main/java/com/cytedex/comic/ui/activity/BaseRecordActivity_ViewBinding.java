/*
 * Fills BaseRecordActivity's six bound view fields from a root view and clears them again in
 * unbind, following ButterKnife's Unbinder contract.
 */
package com.cytedex.comic.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.acgmonster.manga.R;

public class BaseRecordActivity_ViewBinding implements Unbinder {
  private BaseRecordActivity target;

  @UiThread
  public BaseRecordActivity_ViewBinding(BaseRecordActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if an id is missing or its view has another type, so the
    // layout must provide all six views.
    target.swipeRefresh = Utils.findRequiredViewAsType(source, R.id.f4, "field 'swipeRefresh'", SwipeRefreshLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.ei, "field 'mRecyclerView'", RecyclerView.class);
    target.adView = Utils.findRequiredViewAsType(source, R.id.f5, "field 'adView'", LinearLayout.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.ea, "field 'progressBar'", ProgressBar.class);
    target.drawerLayout = Utils.findRequiredViewAsType(source, R.id.e3, "field 'drawerLayout'", DrawerLayout.class);
    target.filters = Utils.findRequiredViewAsType(source, R.id.e5, "field 'filters'", RecyclerView.class);
  }

  /**
   * May run only once: the first call sets target to null, so a second one throws.
   */
  @Override
  @CallSuper
  public void unbind() {
    BaseRecordActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.swipeRefresh = null;
    target.mRecyclerView = null;
    target.adView = null;
    target.progressBar = null;
    target.drawerLayout = null;
    target.filters = null;
  }
}
