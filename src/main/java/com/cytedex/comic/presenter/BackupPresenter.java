/*
 * Backs up and restores through Drive Task chains that run asynchronously. Each step's
 * continuation starts the next one, and the last step's result or any step's failure ends in one
 * of the view's success or failure callbacks. Backup serializes whole DAO tables into one JSON
 * object. Restore parses that object back into rows and re-keys each row against the local one for
 * the same comic before it writes. Both get the Drive client from the view, so attachView must
 * come before either call.
 */
package com.cytedex.comic.presenter;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.cytedex.comic.dao.DatabaseMaster;
import com.cytedex.comic.dao.Favorite;
import com.cytedex.comic.dao.History;
import com.cytedex.comic.manager.FavoriteManager;
import com.cytedex.comic.manager.HistoryManager;
import com.cytedex.comic.ui.view.DriveView;
import com.cytedex.comic.util.AppUtils;
import com.google.android.gms.drive.DriveContents;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.DriveResourceClient;
import com.google.android.gms.drive.MetadataChangeSet;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;

/**
 * Backs up the favorites and/or history tables to a text/plain Drive file (JSON with the keys
 * "favorites" and "history"), and restores them from a file the user picks.
 */
public class BackupPresenter extends BasePresenter<DriveView> {

    /**
     * A single Gson is used for both directions, so rows are written and read with the same field
     * mapping.
     */
    private final Gson gson = new Gson();

    /**
     * The listeners are tied to activity, so they are removed when it stops and a result that
     * arrives later is not delivered.
     */
    public void backup(Activity activity, final boolean favorites, final boolean history) {
        final DriveResourceClient client = view.getDriveResourceClient();
        // Kept in a local variable so that the file-creation step can read the folder after the
        // chain has moved past it.
        final Task<DriveFolder> rootTask = client.getRootFolder();
        rootTask.continueWithTask(new Continuation<DriveFolder, Task<DriveContents>>() {
            @Override
            public Task<DriveContents> then(@NonNull Task<DriveFolder> task) {
                // then() runs whether or not the root lookup succeeded. The folder is read later,
                // at createFile.
                return client.createContents();
            }
        }).continueWithTask(new Continuation<DriveContents, Task<DriveFile>>() {
            @Override
            public Task<DriveFile> then(@NonNull Task<DriveContents> task) throws Exception {
                // getResult throws if createContents failed, and that failure then travels down
                // the chain to onBackupFailed.
                DriveContents contents = task.getResult();
                JsonObject backup = new JsonObject();
                // A table whose flag is false has no key at all, and restore relies on its has()
                // checks to tell this case apart.
                if (favorites) {
                    backup.add("favorites", gson.toJsonTree(DatabaseMaster.instance().getFavoriteDao().loadAll()));
                }
                if (history) {
                    backup.add("history", gson.toJsonTree(DatabaseMaster.instance().getHistoryDao().loadAll()));
                }
                // Written as UTF-8 to match the reader in restore.
                Writer writer = new OutputStreamWriter(contents.getOutputStream(), "UTF-8");
                writer.write(backup.toString());
                // Closing flushes the writer into the contents' stream. createFile must come after
                // this so that the file holds the whole JSON.
                writer.close();
                // The title carries the backup time, so successive backups sit side by side rather
                // than overwriting each other.
                MetadataChangeSet changeSet = new MetadataChangeSet.Builder()
                        .setTitle("backup-" + AppUtils.formatTime(System.currentTimeMillis()) + ".txt")
                        .setMimeType("text/plain")
                        .build();
                // rootTask has completed by now because this step runs after it in the chain. If
                // it failed, getResult throws and the backup fails at this point.
                return client.createFile(rootTask.getResult(), changeSet, contents);
            }
        }).addOnSuccessListener(activity, new OnSuccessListener<DriveFile>() {
            @Override
            public void onSuccess(DriveFile driveFile) {
                view.onBackupSucceeded(driveFile);
            }
        }).addOnFailureListener(activity, new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                view.onBackupFailed(e);
            }
        });
    }

    /** Rows come back one per comic: a restored row replaces the row of the same comic. */
    public void restore(Activity activity, final boolean favorites, final boolean history) {
        final DriveResourceClient client = view.getDriveResourceClient();
        view.pickFile().continueWithTask(new Continuation<DriveId, Task<DriveContents>>() {
            @Override
            public Task<DriveContents> then(@NonNull Task<DriveId> task) {
                // getResult throws if picking a file failed, and that fails the chain before any
                // row is touched.
                return client.openFile(task.getResult().asDriveFile(), DriveFile.MODE_READ_ONLY);
            }
        }).continueWithTask(new Continuation<DriveContents, Task<Void>>() {
            @Override
            public Task<Void> then(@NonNull Task<DriveContents> task) throws Exception {
                DriveContents contents = task.getResult();
                // Read as UTF-8 to match what backup writes.
                Reader reader = new InputStreamReader(contents.getInputStream(), "UTF-8");
                // The whole file must be a single JSON object. Any other top level makes
                // getAsJsonObject throw, and the restore fails before any row is written.
                JsonObject backup = new JsonParser().parse(reader).getAsJsonObject();
                // Both the flag and the key are needed, so a file backed up without favorites
                // leaves the local favorites as they are.
                if (favorites && backup.has("favorites")) {
                    for (Favorite favorite : gson.fromJson(backup.get("favorites"), Favorite[].class)) {
                        Favorite old = FavoriteManager.getInstance().getFavorite(favorite.getComicId());
                        // The backup's own id is dropped. For example, a backed-up row with id 7
                        // for comic 42, restored where comic 42 has local id 3, gets id 3 and
                        // overwrites that row. A comic with no local row gets a null id and is
                        // inserted as a new row.
                        favorite.setId(old == null ? null : old.getId());
                        DatabaseMaster.instance().getFavoriteDao().insertOrReplace(favorite);
                    }
                }
                if (history && backup.has("history")) {
                    for (History row : gson.fromJson(backup.get("history"), History[].class)) {
                        History old = HistoryManager.getInstance().getHistory(row.getComicId());
                        // History rows are re-keyed the same way as favorites, so restoring the
                        // same file twice still leaves one row per comic.
                        row.setId(old == null ? null : old.getId());
                        DatabaseMaster.instance().getHistoryDao().insertOrReplace(row);
                    }
                }
                // The contents were opened read-only, so they are released with discardContents
                // and nothing is written back to Drive.
                return client.discardContents(contents);
            }
        }).addOnSuccessListener(activity, new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void nothing) {
                view.onRestoreSucceeded();
            }
        }).addOnFailureListener(activity, new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                view.onRestoreFailed(e);
            }
        });
    }
}
