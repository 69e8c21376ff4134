/*
 * Callbacks for Drive backup and restore. Each operation ends in a succeeded or a failed call, and
 * backup success carries a DriveFile. The presenter also takes the DriveClient and
 * DriveResourceClient from the view, and asks it through pickFile for a DriveId wrapped in a Play
 * services Task.
 */
package com.cytedex.comic.ui.view;

import com.google.android.gms.drive.DriveClient;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.DriveResourceClient;
import com.google.android.gms.tasks.Task;

/**
 * The backup screen: results of backing up to and restoring from Drive.
 */
public interface DriveView extends BaseView {

    void onRestoreSucceeded();

    void onRestoreFailed(Throwable throwable);

    void onBackupFailed(Throwable throwable);

    void onBackupSucceeded(DriveFile driveFile);

    /** Lets the user pick a backup file; the task ends with its id. */
    Task<DriveId> pickFile();

    DriveClient getDriveClient();

    DriveResourceClient getDriveResourceClient();
}
