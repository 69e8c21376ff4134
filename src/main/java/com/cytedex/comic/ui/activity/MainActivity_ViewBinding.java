/*
 * Binds MainActivity's drawer: the constructor looks up the required DrawerLayout by id inside the
 * given view, and unbind clears both the activity reference and the field.
 */
package com.cytedex.comic.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.acgmonster.manga.R;

public class MainActivity_ViewBinding implements Unbinder {
    private MainActivity activity;

    @UiThread
    public MainActivity_ViewBinding(MainActivity activity, View view) {
        this.activity = activity;
        activity.drawer = Utils.findRequiredViewAsType(view, R.id.e3, "field 'drawer'", DrawerLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        MainActivity activity = this.activity;
        // A second unbind finds the reference already null and throws.
        if (activity == null) throw new IllegalStateException("Bindings already cleared.");
        this.activity = null;
        activity.drawer = null;
    }
}
