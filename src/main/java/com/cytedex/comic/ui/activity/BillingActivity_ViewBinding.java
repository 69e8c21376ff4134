/*
 * Binds BillingActivity's fab and appbar fields to views from the given root and sets them back to
 * null in unbind.
 */
package com.cytedex.comic.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.acgmonster.manga.R;

public class BillingActivity_ViewBinding implements Unbinder {
  private BillingActivity target;

  @UiThread
  public BillingActivity_ViewBinding(BillingActivity target, View source) {
    this.target = target;

    target.fab = Utils.findRequiredView(source, R.id.ef, "field 'fab'");
    target.appbar = Utils.findRequiredView(source, R.id.eg, "field 'appbar'");
  }

  @Override
  @CallSuper
  public void unbind() {
    BillingActivity target = this.target;
    // A second unbind throws, because the first one clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.fab = null;
    target.appbar = null;
  }
}
