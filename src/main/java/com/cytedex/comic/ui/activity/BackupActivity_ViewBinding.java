/*
 * Fills BackupActivity's view fields by looking up each id in the source view, and clears them in
 * unbind. Every lookup is required, so the constructor fails on any id that is absent or has the
 * wrong view type; unbind may run only once.
 */
package com.cytedex.comic.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.acgmonster.manga.R;

public class BackupActivity_ViewBinding implements Unbinder {
  private BackupActivity target;

  @UiThread
  public BackupActivity_ViewBinding(BackupActivity target, View source) {
    this.target = target;

    target.restoring =
        Utils.findRequiredViewAsType(source, R.id.ee, "field 'restoring'", Button.class);
    target.displayName =
        Utils.findRequiredViewAsType(source, R.id.e9, "field 'displayName'", TextView.class);
    target.email =
        Utils.findRequiredViewAsType(source, R.id.e_, "field 'email'", TextView.class);
    target.avatar =
        Utils.findRequiredViewAsType(source, android.support.v4.R.id.icon, "field 'avatar'", ImageView.class);
    // backup is bound as a plain View to match its field type, so no view type is checked for it.
    target.backup =
        Utils.findRequiredView(source, R.id.ed, "field 'backup'");
    target.historySwitch =
        Utils.findRequiredViewAsType(source, R.id.ec, "field 'historySwitch'", SwitchCompat.class);
    target.favoriteSwitch =
        Utils.findRequiredViewAsType(source, R.id.eb, "field 'favoriteSwitch'", SwitchCompat.class);
    target.fab =
        Utils.findRequiredViewAsType(source, R.id.ef, "field 'fab'", FloatingActionButton.class);
    target.progress =
        Utils.findRequiredViewAsType(source, R.id.ea, "field 'progress'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BackupActivity target = this.target;
    // The first unbind clears target, so a second unbind throws. Setting the fields to null drops
    // the activity's references to its views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.restoring = null;
    target.displayName = null;
    target.email = null;
    target.avatar = null;
    target.backup = null;
    target.historySwitch = null;
    target.favoriteSwitch = null;
    target.fab = null;
    target.progress = null;
  }
}
