/*
 * Outcome of a storage-folder change: onStorageChanged on success, onStorageFailed otherwise.
 */
package com.cytedex.comic.ui.view;

/**
 * The settings screen: answers to a change of the storage folder.
 */
public interface SettingsView extends BaseView {

    void onStorageChanged();

    void onStorageFailed();
}
