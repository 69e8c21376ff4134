/*
 * Binds BillingFragment's three option views by id and clears them on unbind. findRequiredView is
 * used without a type because the fields are plain Views. A missing id makes the lookup fail,
 * naming the field. unbind drops its target first, so a second call throws IllegalStateException.
 */
package com.cytedex.comic.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.acgmonster.manga.R;

public class BillingFragment_ViewBinding implements Unbinder {
    private BillingFragment target;

    @UiThread
    public BillingFragment_ViewBinding(BillingFragment target, View source) {
        this.target = target;

        target.oneMonth = Utils.findRequiredView(source, R.id.gz, "field 'oneMonth'");
        target.six_month = Utils.findRequiredView(source, R.id.h1, "field 'six_month'");
        target.one_year = Utils.findRequiredView(source, R.id.h3, "field 'one_year'");
    }

    @Override
    @CallSuper
    public void unbind() {
        BillingFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.oneMonth = null;
        target.six_month = null;
        target.one_year = null;
    }
}
