package com.cytedex.comic.ui.view;

/**
 * The backup screen: results of backing up to and restoring from Drive.
 */
public interface DriveView extends BaseView {

    void onRestoreSucceeded();

    void onRestoreFailed(Throwable throwable);

    void onBackupFailed(Throwable throwable);
}
