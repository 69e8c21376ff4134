/*
 * Drives the backup screen through sign-in, sign-out, backup and restore under Robolectric. Each
 * test sets the two sync switches in AppPreferences, opens the screen, and answers its sign-in
 * request with SignInHubActivity's result. It then checks what lands in the 'drive' folder under
 * the app's files directory, or in the database.
 */
package com.cytedex.comic.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.acgmonster.manga.R;
import com.cytedex.comic.NoExitRule;
import com.cytedex.comic.Screens;
import com.cytedex.comic.dao.DatabaseMaster;
import com.cytedex.comic.dao.Favorite;
import com.cytedex.comic.dao.History;
import com.cytedex.comic.ui.activity.BackupActivity;
import com.cytedex.comic.util.AppPreferences;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveContents;
import com.google.android.gms.drive.DriveResourceClient;
import com.google.android.gms.drive.MetadataChangeSet;
import com.google.android.gms.drive.OpenFileActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BackupJobsTest {

    @Rule
    public final NoExitRule noExit = new NoExitRule();

    /**
     * The switches are stored before the screen opens so it starts with them. open(true, false)
     * therefore restores favorites only.
     */
    private static BackupActivity open(boolean favorites, boolean history) {
        AppPreferences preferences = AppPreferences.getInstance(RuntimeEnvironment.getApplication());
        preferences.setFavoriteSync(favorites);
        preferences.setHistorySync(history);
        return Screens.open(BackupActivity.class, new Intent()).get();
    }

    /** The sign-in screen answers the backup screen. */
    private static void signIn(BackupActivity backup) {
        // The screen starts sign-in for a result. Building SignInHubActivity from that same intent
        // yields a result code and intent, which are fed back as if the user had finished.
        // Screens.idle() then lets the screen handle the answer before the caller checks anything.
        Intent request = shadowOf(backup).getNextStartedActivityForResult().intent;
        Activity hub = Robolectric.buildActivity(SignInHubActivity.class, request).create().get();
        shadowOf(backup).receiveResult(request, shadowOf(hub).getResultCode(), shadowOf(hub).getResultIntent());
        Screens.idle();
    }

    /**
     * Answers the resource id the drawable was created from, so tests compare R.drawable ids
     * rather than bitmaps.
     */
    private static int drawableOf(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void theAvatarSignsInAndSignOutClearsTheAccount() {
        BackupActivity backup = open(true, true);
        // the user leaves the start's sign-in and taps the avatar
        shadowOf(backup).getNextStartedActivityForResult();
        ImageView avatar = backup.findViewById(android.support.v4.R.id.icon);
        avatar.performClick();
        signIn(backup);

        TextView name = backup.findViewById(R.id.e9);
        TextView provider = backup.findViewById(R.id.e_);
        View signOut = backup.findViewById(R.id.ef);
        assertEquals("Local account", name.getText().toString());
        assertEquals("local@localhost", provider.getText().toString());
        assertEquals(View.VISIBLE, provider.getVisibility());
        // no photo: the error picture
        assertEquals(R.drawable.fl, drawableOf(avatar));
        assertEquals(View.VISIBLE, signOut.getVisibility());

        signOut.performClick();
        Screens.idle();
        assertNull(GoogleSignIn.getLastSignedInAccount(backup));
        assertEquals(backup.getString(R.string.bj), name.getText().toString());
        assertEquals(View.GONE, provider.getVisibility());
        assertEquals(View.GONE, signOut.getVisibility());
        assertEquals(R.drawable.fm, drawableOf(avatar));
        // After sign-out, both R.id.ed and R.id.ee answer the same toast. Resetting ShadowToast
        // before each click makes sure the toast checked came from that button.
        for (int button : new int[]{R.id.ed, R.id.ee}) {
            ShadowToast.reset();
            backup.findViewById(button).performClick();
            assertEquals("Drive have not initialized.", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void backupWritesTheChosenTablesToADriveFile() throws Exception {
        Favorite favorite = new Favorite();
        favorite.setComicId(3);
        favorite.setTitle("Paper Hearts");
        DatabaseMaster.instance().getFavoriteDao().insert(favorite);
        History history = new History();
        history.setComicId(6);
        DatabaseMaster.instance().getHistoryDao().insert(history);
        BackupActivity backup = open(true, true);
        signIn(backup);
        File folder = new File(backup.getFilesDir(), "drive");

        // both switches off: nothing to back up or restore
        backup.findViewById(R.id.eb).performClick();
        backup.findViewById(R.id.ec).performClick();
        backup.findViewById(R.id.ed).performClick();
        assertEquals(backup.getString(R.string.dt), ShadowToast.getTextOfLatestToast());
        backup.findViewById(R.id.ee).performClick();
        assertEquals("Nothing need to restore", ShadowToast.getTextOfLatestToast());
        assertFalse(folder.exists() && folder.list().length > 0);
        // the switches keep their values
        assertFalse(AppPreferences.getInstance(backup).isFavoriteSync());
        assertFalse(AppPreferences.getInstance(backup).isHistorySync());

        // With favorites alone switched back on, the backup holds the favorites table, and the
        // file is checked to lack the history key.
        backup.findViewById(R.id.eb).performClick();
        assertTrue(AppPreferences.getInstance(backup).isFavoriteSync());
        backup.findViewById(R.id.ed).performClick();
        Screens.idle();

        assertEquals(backup.getString(R.string.bo), ShadowToast.getTextOfLatestToast());
        assertTrue(backup.isFinishing());
        // One backup run is expected to write exactly one file into the drive folder.
        File[] files = folder.listFiles();
        assertEquals(1, files.length);
        String text = new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.UTF_8);
        assertTrue(text, text.contains("\"favorites\"") && text.contains("Paper Hearts"));
        assertFalse(text, text.contains("\"history\""));
    }

    @Test
    public void restoreReadsThePickedFileBackIntoTheDatabase() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The file is created through the Drive resource client before the screen opens, so the
        // picker that restore launches has a file to list. Its JSON holds one favorite for comic 3
        // and one history row for comic 6.
        DriveResourceClient drive = Drive.getDriveResourceClient(app, null);
        DriveContents contents = drive.createContents().getResult();
        contents.getOutputStream().write(("{\"favorites\":[{\"comicId\":3,\"title\":\"Paper Hearts\"}],"
                + "\"history\":[{\"comicId\":6}]}").getBytes(StandardCharsets.UTF_8));
        drive.createFile(drive.getRootFolder().getResult(),
                new MetadataChangeSet.Builder().setTitle("backup.txt").setMimeType("text/plain").build(), contents);
        // replaced, not doubled
        Favorite old = new Favorite();
        old.setComicId(3);
        old.setTitle("Old title");
        DatabaseMaster.instance().getFavoriteDao().insert(old);

        BackupActivity backup = open(true, false);
        signIn(backup);
        backup.findViewById(R.id.ee).performClick();
        Screens.idle();
        // the Drive picker lists the file; the user picks it
        ShadowActivity.IntentSenderRequest request = shadowOf(backup).getLastIntentSenderRequest();
        assertEquals(1, request.requestCode);
        request.send();
        Intent pickerIntent = shadowOf(app).getNextStartedActivity();
        OpenFileActivity picker = Robolectric.buildActivity(OpenFileActivity.class, pickerIntent).setup().get();
        assertEquals("Select File", picker.getTitle().toString());
        ListView files = (ListView) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("backup.txt", files.getAdapter().getItem(0));
        files.performItemClick(null, 0, 0);
        shadowOf(backup).callOnActivityResult(request.requestCode, shadowOf(picker).getResultCode(),
                shadowOf(picker).getResultIntent());
        Screens.idle();

        assertEquals(backup.getString(R.string.e2), ShadowToast.getTextOfLatestToast());
        assertTrue(backup.isFinishing());
        // A single favorite with the file's title shows that comic 3's existing row was replaced
        // rather than a second row added.
        List<Favorite> favorites = DatabaseMaster.instance().getFavoriteDao().loadAll();
        assertEquals(1, favorites.size());
        assertEquals("Paper Hearts", favorites.get(0).getTitle());
        // the history switch was off
        assertEquals(0, DatabaseMaster.instance().getHistoryDao().count());
    }
}
