/*
 * Checks that picking a folder through onActivityResult moves the downloaded pages into it and
 * makes it the storage root. The folders are served by FolderProvider, a DocumentsProvider over a
 * temporary directory registered under the authority folders. The test places one 3-byte file
 * under the app's external files directory. It first offers a folder that does not exist, then one
 * that does. FolderProvider keeps its root in a static field that must be set before it serves a
 * request, and it maps each document id to a path below that root.
 */
package com.cytedex.comic.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;
import android.provider.DocumentsProvider;

import com.acgmonster.manga.R;
import com.cytedex.comic.ComicApplication;
import com.cytedex.comic.Screens;
import com.cytedex.comic.util.AppPreferences;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The screen as far as a test reaches it: onCreate adds SettingsFragment after the signature check, so the
 * preferences and their jobs are tested on the fragment itself (ui.SettingsJobsTest).
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Rule
    public final Screens.ServerRule rule = new Screens.ServerRule();

    @Test
    public void theDownloadsMoveToThePickedFolderWhichBecomesTheStorage() throws Exception {
        SettingsActivity activity = Screens.open(SettingsActivity.class, new Intent()).get();
        AppPreferences preferences = AppPreferences.getInstance(activity);
        // One 3-byte file at a nested path; after the move, its length is checked at the same
        // relative path in the picked folder.
        File page = new File(activity.getExternalFilesDir(null), "3/3/1/1");
        page.getParentFile().mkdirs();
        Files.write(page.toPath(), new byte[]{1, 2, 3});
        FolderProvider.base = Files.createTempDirectory("folders").toFile();
        ProviderInfo info = new ProviderInfo();
        info.authority = "folders";
        info.exported = info.grantUriPermissions = true;
        info.readPermission = info.writePermission = Manifest.permission.MANAGE_DOCUMENTS;
        // Registers the provider under the authority named by the tree URIs below, so the
        // activity's document calls reach it.
        Robolectric.buildContentProvider(FolderProvider.class).create(info);

        // a folder that can't be written: nothing is saved or moved
        activity.onActivityResult(3, Activity.RESULT_OK, new Intent().setData(DocumentsContract.buildTreeDocumentUri("folders", "gone")));
        assertTrue(Screens.until(() -> activity.getString(R.string.dl).equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertNull(preferences.getStorageUri());
        assertTrue(page.exists());

        new File(FolderProvider.base, "picked").mkdir();
        Uri picked = DocumentsContract.buildTreeDocumentUri("folders", "picked");
        activity.onActivityResult(3, Activity.RESULT_OK, new Intent().setData(picked));
        assertTrue(Screens.until(() -> activity.getString(R.string.dm).equals(ShadowToast.getTextOfLatestToast()), 5000));
        // After toast dm the tree URI is stored, the file exists at picked/3/3/1/1 with its 3
        // bytes, and the original is gone.
        assertEquals(picked.toString(), preferences.getStorageUri());
        assertEquals(3, new File(FolderProvider.base, "picked/3/3/1/1").length());
        assertFalse(page.exists());
        // The root document is the tree's top document, whose id is its path, picked.
        assertEquals(DocumentsContract.buildDocumentUriUsingTree(picked, "picked"), ComicApplication.instance.getRootDocument().getUri());
    }

    /** A documents provider over a folder, as a folder picker hands out; a document's id is its path there. */
    public static class FolderProvider extends DocumentsProvider {
        /**
         * The test sets this before creating the provider; it is static because Robolectric builds
         * the provider instance itself.
         */
        static File base;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor queryRoots(String[] projection) {
            return null;
        }

        @Override
        public Cursor queryDocument(String id, String[] projection) {
            return null;
        }

        @Override
        public Cursor queryChildDocuments(String parent, String[] projection, String sortOrder) {
            return null;
        }

        @Override
        public boolean isChildDocument(String parent, String id) {
            // A child's id extends its parent's id by a slash; for example, picked/3 is under
            // picked, but pickedx is not.
            return id.startsWith(parent + "/");
        }

        @Override
        public String createDocument(String parent, String mimeType, String name) throws FileNotFoundException {
            // a file is made when opened
            if (Document.MIME_TYPE_DIR.equals(mimeType) && !new File(base, parent + "/" + name).mkdir()) {
                throw new FileNotFoundException(name);
            }
            // The new id is the parent's id plus the name, which is also the path below base.
            return parent + "/" + name;
        }

        @Override
        public ParcelFileDescriptor openDocument(String id, String mode, CancellationSignal signal) throws FileNotFoundException {
            // parseMode turns a mode string such as "w" into open flags. A file that cannot be
            // opened, such as one in a missing folder, raises FileNotFoundException.
            return ParcelFileDescriptor.open(new File(base, id), ParcelFileDescriptor.parseMode(mode));
        }
    }
}
