/*
 * Shows an indeterminate ProgressDialog that neither back nor an outside tap can dismiss; the
 * caller shows and dismisses the fragment around its work.
 */
package com.cytedex.comic.ui.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.os.Bundle;

/**
 * A modal spinner shown while work runs.
 */
public class ProgressDialogFragment extends DialogFragment {

    public static ProgressDialogFragment newInstance() {
        ProgressDialogFragment fragment = new ProgressDialogFragment();
        // Set on the fragment rather than the dialog, so it also applies to a dialog rebuilt when
        // the fragment is recreated.
        fragment.setCancelable(false);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setIndeterminate(true);
        return dialog;
    }
}
