/*
 * Extends the base query binding: the constructor lets the parent bind its views first and then
 * binds the required adContainer. unbind clears this field before handing over to the parent and
 * throws if it is called again.
 */
package com.cytedex.comic.ui.activity;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.internal.Utils;

import com.acgmonster.manga.R;

public class MoreActivity_ViewBinding extends BaseQueryActivity_ViewBinding {
    private MoreActivity activity;

    @UiThread
    public MoreActivity_ViewBinding(MoreActivity activity, View view) {
        super(activity, view);
        this.activity = activity;
        activity.adContainer = Utils.findRequiredViewAsType(view, R.id.f5, "field 'adContainer'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        MoreActivity activity = this.activity;
        if (activity == null) throw new IllegalStateException("Bindings already cleared.");
        this.activity = null;
        activity.adContainer = null;
        super.unbind();
    }
}
