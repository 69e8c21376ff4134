/*
 * Binds AuditFragment's button by id when constructed and sets it back to null on unbind. The
 * target reference is cleared on the first unbind, so calling unbind again throws
 * IllegalStateException.
 */
package com.cytedex.comic.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.acgmonster.manga.R;

public class AuditFragment_ViewBinding implements Unbinder {
    private AuditFragment target;

    @UiThread
    public AuditFragment_ViewBinding(AuditFragment target, View source) {
        this.target = target;

        // The lookup fails, naming the field, if the layout lacks this id or the view there is not
        // a Button.
        target.btn = Utils.findRequiredViewAsType(source, R.id.e6, "field 'btn'", Button.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        AuditFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.btn = null;
    }
}
