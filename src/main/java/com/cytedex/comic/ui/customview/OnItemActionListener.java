/*
 * Receives a row's delete tap, with the row view and its adapter position.
 */
package com.cytedex.comic.ui.customview;

import android.view.View;

/**
 * A row's own control, beside the tap on the row: the delete control of a task row.
 */
public interface OnItemActionListener {

    void onItemDelete(View itemView, int position);
}
