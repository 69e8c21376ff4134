/*
 * Builds an AlertDialog with a title and an EditText preset from the fragment arguments, which
 * createArguments packs. Subclasses read the entered text from pathView; the request code is
 * stored for them and is not read here.
 */
package com.cytedex.comic.ui.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

/**
 * A dialog with a title and a path field holding the initial value. The arguments carry the
 * request code under which the dialog answers its host.
 */
public class BaseDialogFragment extends DialogFragment {

    static final String EXTRA_REQUEST_CODE = "cookacg.intent.extra.EXTRA_DIALOG_REQUEST_CODE";
    static final String EXTRA_INITIALIZE_VALUE = "cookacg.intent.extra.EXTRA_DIALOG_INITIALIZE_VALUE";
    static final String EXTRA_TITLE = "cookacg.intent.extra.EXTRA_DIALOG_TITLE";

    /**
     * Created anew for each dialog, so it is null before onCreateDialog runs.
     */
    protected EditText pathView;

    protected static Bundle createArguments(int requestCode, String initializeValue, int title) {
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_REQUEST_CODE, requestCode);
        bundle.putString(EXTRA_INITIALIZE_VALUE, initializeValue);
        bundle.putInt(EXTRA_TITLE, title);
        return bundle;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        pathView = new EditText(getActivity());
        // A missing initial value leaves the field empty.
        pathView.setText(getArguments().getString(EXTRA_INITIALIZE_VALUE));
        // The title argument is a string resource id, so it must name a real resource.
        return new AlertDialog.Builder(getActivity())
                .setTitle(getArguments().getInt(EXTRA_TITLE))
                .setView(pathView)
                .create();
    }
}
