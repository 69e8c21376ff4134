/*
 * Binds the four views of ReaderSettingsActivity by id into its fields and clears them again on
 * unbind. Construction must happen after the activity's layout exists. unbind works once per
 * instance.
 */
package com.cytedex.comic.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.acgmonster.manga.R;

public class ReaderSettingsActivity_ViewBinding implements Unbinder {
  private ReaderSettingsActivity target;

  @UiThread
  public ReaderSettingsActivity_ViewBinding(ReaderSettingsActivity target, View source) {
    this.target = target;

    target.spinnerRotation = Utils.findRequiredViewAsType(source, R.id.ez, "field 'spinnerRotation'", AppCompatSpinner.class);
    target.confirm = Utils.findRequiredViewAsType(source, R.id.f3, "field 'confirm'", TextView.class);
    target.seekBar = Utils.findRequiredViewAsType(source, R.id.f2, "field 'seekBar'", AppCompatSeekBar.class);
    target.switchCompat = Utils.findRequiredViewAsType(source, R.id.f0, "field 'switchCompat'", SwitchCompat.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ReaderSettingsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.spinnerRotation = null;
    target.confirm = null;
    target.seekBar = null;
    target.switchCompat = null;
  }
}
