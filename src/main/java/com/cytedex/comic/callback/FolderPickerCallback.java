/*
 * The single method lets one activity handle several picker requests, telling them apart by
 * requestCode.
 */
package com.cytedex.comic.callback;

import android.net.Uri;

/**
 * Implemented by an activity that opens the folder picker: gets the picked folder, or null when
 * no picker could be opened.
 */
public interface FolderPickerCallback {

    void onFolderPicked(int requestCode, Uri folder);
}
