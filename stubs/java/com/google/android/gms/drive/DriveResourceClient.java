// A small replacement written for this project (not the library's code): the Drive resource client.
// Files live in the folder "drive" of the app's files dir, one file per DriveId; their titles and
// MIME types are kept in the preferences "local_drive". Every call answers at once.
package com.google.android.gms.drive;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.UUID;

public class DriveResourceClient {

    static final String TITLE = ".title";
    static final String MIME_TYPE = ".mime";

    private final Context context;

    DriveResourceClient(Context context) {
        this.context = context;
    }

    static File file(Context context, DriveId driveId) {
        File folder = new File(context.getFilesDir(), "drive");
        folder.mkdirs();
        return new File(folder, driveId.name);
    }

    static SharedPreferences metadata(Context context) {
        return context.getSharedPreferences("local_drive", Context.MODE_PRIVATE);
    }

    public Task<DriveFolder> getRootFolder() {
        return Tasks.forResult(new DriveFolder());
    }

    /** New write-only contents; they become a file with createFile. */
    public Task<DriveContents> createContents() {
        DriveId driveId = new DriveId(UUID.randomUUID().toString());
        return Tasks.forResult(new DriveContents(driveId, file(context, driveId), DriveFile.MODE_WRITE_ONLY));
    }

    /**
     * Ignores the parent folder: every file goes in the one local folder, whatever folder is
     * passed.
     */
    public Task<DriveFile> createFile(DriveFolder parent, MetadataChangeSet changeSet, DriveContents contents) {
        try {
            contents.close();
            file(context, contents.getDriveId()).createNewFile();
        } catch (IOException e) {
            return Tasks.forException(e);
        }
        String name = contents.getDriveId().name;
        metadata(context).edit()
                .putString(name + TITLE, changeSet.title)
                .putString(name + MIME_TYPE, changeSet.mimeType)
                .apply();
        return Tasks.forResult(contents.getDriveId().asDriveFile());
    }

    public Task<DriveContents> openFile(DriveFile file, int openMode) {
        File local = file(context, file.getDriveId());
        if (!local.exists()) {
            return Tasks.forException(new FileNotFoundException(local.getPath()));
        }
        return Tasks.forResult(new DriveContents(file.getDriveId(), local, openMode));
    }

    /**
     * Only closes the streams, so bytes already written stay in the file, unlike Drive, where
     * discarded changes are dropped.
     */
    public Task<Void> discardContents(DriveContents contents) {
        try {
            contents.close();
        } catch (IOException e) {
            return Tasks.forException(e);
        }
        return Tasks.forResult(null);
    }
}
