package com.cytedex.comic.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;
import android.provider.DocumentsProvider;
import android.support.v4.provider.DocumentFile;
import android.support.v7.app.AlertDialog;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.acgmonster.manga.R;
import com.cytedex.comic.ComicApplication;
import com.cytedex.comic.NoExitRule;
import com.cytedex.comic.Screens;
import com.cytedex.comic.dao.Task;
import com.cytedex.comic.service.DownloadService;
import com.cytedex.comic.storage.ChapterStorage;
import com.cytedex.comic.util.AppPreferences;

import comicserver.ComicServer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import rx.plugins.RxJavaHooks;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Rule
    public final NoExitRule noExit = new NoExitRule();
    private ComicServer server;

    @Before
    public void setUp() throws Exception {
        server = Screens.startServer();
    }

    @After
    public void tearDown() {
        RxJavaHooks.reset();
        server.stop();
    }

    private static SettingsActivity open() {
        SettingsActivity activity = Screens.open(SettingsActivity.class, new Intent()).get();
        // what onCreate does after the signature check
        activity.getFragmentManager().beginTransaction()
                .replace(R.id.e8, new SettingsActivity.SettingsFragment())
                .commit();
        Screens.idle();
        return activity;
    }

    private static ListView layOut(SettingsActivity activity) {
        ListView list = activity.findViewById(R.id.e8).findViewById(android.R.id.list);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        return list;
    }

    @Test
    public void showsThePreferencesWithTheServersLanguages() {
        AppPreferences.getInstance(RuntimeEnvironment.getApplication()).setLanguages("{\"en\":\"English\"}");
        SettingsActivity activity = open();

        assertEquals(View.GONE, activity.findViewById(R.id.ef).getVisibility());
        PreferenceFragment fragment = (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.e8);
        PreferenceScreen screen = fragment.getPreferenceScreen();
        ListPreference language = (ListPreference) screen.findPreference("PREF_LANGUAGE");
        assertEquals(Arrays.asList("Auto", "English"), Arrays.asList(language.getEntries()));
        assertEquals(Arrays.asList("auto", "en"), Arrays.asList(language.getEntryValues()));

        ListView list = layOut(activity);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            shown.add(((TextView) list.getChildAt(i).findViewById(android.R.id.title)).getText().toString());
        }
        assertEquals(Arrays.asList(activity.getString(R.string.dx), activity.getString(R.string.pref_theme),
                activity.getString(R.string.pref_storage), activity.getString(R.string.pref_feedback),
                activity.getString(R.string.pref_backup)), shown);
    }

    /** Taps the storage folder preference (the second: the screen has no language list here). */
    private static void tapStorage(SettingsActivity activity) {
        ListView list = layOut(activity);
        assertEquals(activity.getString(R.string.pref_storage), ((TextView) list.getChildAt(1).findViewById(android.R.id.title)).getText().toString());
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        Screens.idle();
    }

    /** Taps the storage folder preference and, in the folder dialog, its button: answers the picker's request. */
    private static Intent openPicker(SettingsActivity activity) {
        tapStorage(activity);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.intent.getAction());
        assertEquals(3, picker.requestCode);
        return picker.intent;
    }

    @Test
    public void theStorageFolderMovesToTheChosenFolder() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppPreferences preferences = AppPreferences.getInstance(app);
        SettingsActivity activity = open();

        // the permission is asked; refused, a toast says it is needed
        tapStorage(activity);
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        String[] permissions = asked.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE), Arrays.asList(permissions));
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", permissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{PackageManager.PERMISSION_DENIED}));
        Screens.idle();
        assertEquals(app.getString(R.string.ds), ShadowToast.getTextOfLatestToast());
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // refused while a download runs
        final CountDownLatch hold = new CountDownLatch(1);
        Screens.holdDownloads(hold);
        Task task = new Task();
        task.setComicId(3);
        task.setSourceId(3);
        task.setIndex(1);
        Robolectric.buildService(DownloadService.class, DownloadService.createIntent(app, task)).create().startCommand(0, 1);
        tapStorage(activity);
        assertEquals(app.getString(R.string.e0), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        hold.countDown();
        assertTrue(Screens.until(() -> !DownloadService.isRunning(), 5000));
        DocumentFile page = ChapterStorage.findPage(ChapterStorage.getChapterFile(3, 3, 1), 1);

        // a folder that can't be written: the failure toast, the storage stays
        FolderProvider.base = Files.createTempDirectory("folders").toFile();
        ProviderInfo info = new ProviderInfo();
        info.authority = "com.acgmonster.manga.test.folders";
        info.exported = true;
        info.grantUriPermissions = true;
        info.readPermission = info.writePermission = Manifest.permission.MANAGE_DOCUMENTS;
        Robolectric.buildContentProvider(FolderProvider.class).create(info);
        shadowOf(activity).receiveResult(openPicker(activity), Activity.RESULT_OK,
                new Intent().setData(DocumentsContract.buildTreeDocumentUri(info.authority, "missing")));
        assertTrue(Screens.until(() -> app.getString(R.string.dl).equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertNull(preferences.getStorageUri());
        assertTrue(page.exists());

        // the chosen folder: the downloads move there, it is saved and becomes the storage
        new File(FolderProvider.base, "picked").mkdir();
        Uri picked = DocumentsContract.buildTreeDocumentUri(info.authority, "picked");
        shadowOf(activity).receiveResult(openPicker(activity), Activity.RESULT_OK, new Intent().setData(picked));
        assertTrue(Screens.until(() -> app.getString(R.string.dm).equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals(picked.toString(), preferences.getStorageUri());
        assertTrue(new File(FolderProvider.base, "picked/3/3/1/" + page.getName()).length() > 0);
        assertFalse(page.exists());
        assertEquals(DocumentsContract.buildDocumentUriUsingTree(picked, "picked"), ComicApplication.instance.getRootDocument().getUri());
    }

    /**
     * A documents provider over a folder, as a phone's folder picker hands out: a document's id is
     * its path there. Robolectric asks a provider's queries in the form DocumentsProvider refuses, so
     * only its calls and files work: a new folder's children are not listed and names stay as made.
     */
    public static class FolderProvider extends DocumentsProvider {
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
            return id.startsWith(parent + "/");
        }

        @Override
        public String createDocument(String parent, String mimeType, String name) throws FileNotFoundException {
            File file = new File(new File(base, parent), name);
            try {
                if (Document.MIME_TYPE_DIR.equals(mimeType) ? !file.mkdir() : !file.createNewFile()) {
                    throw new FileNotFoundException(file.getPath());
                }
            } catch (IOException e) {
                throw new FileNotFoundException(e.getMessage());
            }
            return parent + "/" + name;
        }

        @Override
        public ParcelFileDescriptor openDocument(String id, String mode, CancellationSignal signal) throws FileNotFoundException {
            return ParcelFileDescriptor.open(new File(base, id), ParcelFileDescriptor.parseMode(mode));
        }
    }
}
