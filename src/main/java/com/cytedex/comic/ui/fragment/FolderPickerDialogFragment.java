/*
 * Shows a dialog whose positive button opens the system folder picker (ACTION_OPEN_DOCUMENT_TREE)
 * from the host activity, using the request code stored in the arguments. The picked folder
 * therefore arrives in the activity's onActivityResult under that code. If no app handles the
 * intent, the host, which must implement FolderPickerCallback, gets onFolderPicked with a null
 * result; below Lollipop only a toast is shown.
 */
package com.cytedex.comic.ui.fragment;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.acgmonster.manga.R;
import com.cytedex.comic.callback.FolderPickerCallback;

public class FolderPickerDialogFragment extends BaseDialogFragment {

    public static FolderPickerDialogFragment newInstance(
            int requestCode, String initializeValue, int title) {
        FolderPickerDialogFragment fragment = new FolderPickerDialogFragment();
        // The request code read in the click handler comes from these arguments.
        fragment.setArguments(createArguments(requestCode, initializeValue, title));
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog dialog = (AlertDialog) super.onCreateDialog(savedInstanceState);
        // The path field is shown but cannot be edited; the folder can only come from the picker.
        pathView.setEnabled(false);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.eh),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final int requestCode = getArguments().getInt("cookacg.intent.extra.EXTRA_DIALOG_REQUEST_CODE");
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            try {
                                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                                // Started from the activity, not the fragment, so the result goes
                                // to the activity's onActivityResult.
                                getActivity().startActivityForResult(intent, requestCode);
                            } catch (ActivityNotFoundException exception) {
                                ((FolderPickerCallback) getActivity()).onFolderPicked(requestCode, null);
                            }
                        } else {
                            Toast.makeText(
                                    getActivity(),
                                    "暂时不支持5.0以下机型修改下载路径，我正在努力写代码中",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });
        return dialog;
    }

}
