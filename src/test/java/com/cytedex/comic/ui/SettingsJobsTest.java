/*
 * Exercises the settings fragment's jobs: theme colour, language, feedback, backup and the storage
 * folder. settings() hosts a fresh fragment in a plain activity, and settings(Activity) hosts it
 * in a given one. Both record that host so the tests can read the intents and toasts it produced.
 * tap then finds a preference row by key and clicks it as a user would. Tests that check other
 * screens open them first with Screens.open, so the fragment's changes must reach screens it does
 * not own.
 */
package com.cytedex.comic.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.preference.ListPreference;
import android.preference.Preference;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.acgmonster.manga.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cytedex.comic.Screens;
import com.cytedex.comic.dao.Task;
import com.cytedex.comic.event.EventBus;
import com.cytedex.comic.model.Comic;
import com.cytedex.comic.model.Subject;
import com.cytedex.comic.service.DownloadService;
import com.cytedex.comic.ui.activity.BackupActivity;
import com.cytedex.comic.ui.activity.MainActivity;
import com.cytedex.comic.ui.activity.SettingsActivity;
import com.cytedex.comic.ui.adapter.item.TypedItem;
import com.cytedex.comic.util.AppPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import rx.Subscription;

/**
 * SettingsActivity adds SettingsFragment after the signature check: a plain activity hosts it here, or the
 * screen itself where the fragment answers it.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    @Rule
    public final Screens.ServerRule rule = new Screens.ServerRule();
    /**
     * Set by each settings call; shadowOf(host) reads started activities from it, so it must be
     * the activity holding the fragment that was tapped.
     */
    private Activity host;

    private SettingsActivity.SettingsFragment settings() {
        // setup takes the plain activity through create, start and resume before the fragment is
        // added to it.
        return settings(Robolectric.buildActivity(Activity.class).setup().get());
    }

    private SettingsActivity.SettingsFragment settings(Activity host) {
        this.host = host;
        SettingsActivity.SettingsFragment fragment = new SettingsActivity.SettingsFragment();
        // commitNow attaches the fragment synchronously, so getView and findPreference work as
        // soon as this returns.
        host.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        Screens.idle();
        return fragment;
    }

    /** Taps the row of the preference with that key. */
    private static void tap(SettingsActivity.SettingsFragment fragment, String key) {
        ListView list = fragment.getView().findViewById(android.R.id.list);
        ListAdapter rows = list.getAdapter();
        // The adapter's items are the Preference objects themselves, so rows are matched by key;
        // each row view is built fresh with getView because the list may not be laid out.
        for (int i = 0; i < rows.getCount(); i++) {
            if (key.equals(((Preference) rows.getItem(i)).getKey())) {
                list.performItemClick(rows.getView(i, null, list), i, rows.getItemId(i));
                Screens.idle();
                return;
            }
        }
        // A missing key fails here instead of letting a later dialog lookup fail on an unrelated
        // null.
        fail("no row " + key);
    }

    /** The ids of the comics in the home page's subjects. */
    private static List<Integer> homeComics(RecyclerView home) {
        List<Integer> ids = new ArrayList<>();
        // Only Subject blocks with a non-null comics list contribute ids, in list order; every
        // other block type adds nothing.
        for (Object block : ((BaseQuickAdapter<?, ?>) home.getAdapter()).getData()) {
            Object data = ((TypedItem) block).getData();
            for (Comic comic : data instanceof Subject && ((Subject) data).comics != null ? ((Subject) data).comics : new ArrayList<Comic>()) {
                ids.add(comic.comicId);
            }
        }
        return ids;
    }

    private static void collectSwatches(View view, List<View> swatches) {
        // ViewGroups are walked depth first and are never collected themselves, even when
        // clickable.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectSwatches(((ViewGroup) view).getChildAt(i), swatches);
            }
        } else if (view.hasOnClickListeners() && !(view instanceof Button)) {
            swatches.add(view);
        }
    }

    @Test
    public void thePickedThemeColourIsSavedAndRepaintsTheOpenScreens() {
        SettingsActivity screen = Screens.open(SettingsActivity.class, new Intent()).get();
        // The fragment lives in a separate plain activity while screen stays open, so the asserts
        // below show whether the change reaches another screen.
        SettingsActivity.SettingsFragment fragment = settings();
        tap(fragment, "CHANGE_THEME");
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        List<View> swatches = new ArrayList<>();
        collectSwatches(picker.getWindow().getDecorView(), swatches);
        // The last swatch is taken, and its colour must differ from R.color.cf; otherwise the
        // repaint asserts could pass with nothing changed.
        View swatch = swatches.get(swatches.size() - 1);
        int colour = ((ColorDrawable) swatch.getBackground()).getColor();
        assertNotEquals(ContextCompat.getColor(screen, R.color.cf), colour);
        swatch.performClick();
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle();

        // These checks read the other open SettingsActivity, not the fragment's host, so storing
        // the colour is not enough: the open screen must repaint.
        assertEquals(colour, AppPreferences.getInstance(screen).getThemeColor());
        View toolbar = screen.findViewById(R.id.eh);
        assertEquals(colour, ((ColorDrawable) toolbar.getBackground()).getColor());
        assertEquals(colour, screen.getWindow().getStatusBarColor());
        assertEquals(colour, screen.findViewById(R.id.ef).getBackgroundTintList().getDefaultColor());
    }

    @Test
    public void theLanguageListComesFromTheServerAndOnlyAChangeIsSavedAndAnnounced() throws Exception {
        // the home page stores the server's languages
        RecyclerView home = Screens.open(MainActivity.class, new Intent()).get().findViewById(R.id.gy);
        final AppPreferences preferences = AppPreferences.getInstance(RuntimeEnvironment.getApplication());
        // Waits until the home page's request has stored a non-null language list; comic 2 present
        // and 9 absent fix the starting state that the reload must reverse.
        assertTrue(Screens.until(() -> preferences.getLanguages() != null, 5000));
        assertTrue(homeComics(home).contains(2) && !homeComics(home).contains(9));
        SettingsActivity.SettingsFragment fragment = settings();
        ListPreference language = (ListPreference) fragment.findPreference("PREF_LANGUAGE");
        ListView rows = fragment.getView().findViewById(android.R.id.list);
        // The language preference must be the first row, index 0 of the list adapter.
        assertEquals(language, rows.getAdapter().getItem(0));
        List<CharSequence> entries = Arrays.asList(language.getEntries());
        assertEquals("Auto", entries.get(0));
        // The four server languages are compared as a set, so their order is left open, while Auto
        // must stay first with the value auto.
        assertEquals(new HashSet<>(Arrays.asList("English", "Español", "日本語", "中文")),
                new HashSet<>(entries.subList(1, entries.size())));
        assertEquals("auto", language.getEntryValues()[0]);

        List<Integer> codes = new ArrayList<>();
        // Every event code posted while subscribed is collected; unsubscribing before the asserts
        // keeps later events out.
        Subscription subscription = EventBus.getInstance().toObservable().subscribe(event -> codes.add(event.getCode()));
        int japanese = entries.indexOf("日本語");
        // Each pass taps the row again because picking an item closes the dialog. Trace: index 0
        // keeps auto, the first Japanese pick changes auto to ja and posts one event, and the
        // second finds ja already set, so codes ends as the single 132.
        for (int choice : new int[]{0, japanese, japanese}) {
            tap(fragment, "PREF_LANGUAGE");
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            dialog.getListView().performItemClick(null, choice, choice);
            Screens.idle();
        }
        subscription.unsubscribe();
        // "auto" and the second "ja" are no change
        assertEquals("ja", preferences.getLanguage());
        assertEquals(Arrays.asList(132), codes);
        // the open home page reloads with the Japanese comics and those that name no language
        assertTrue(Screens.until(() -> homeComics(home).contains(9) && !homeComics(home).contains(2), 5000));
    }

    @Test
    public void feedbackWritesAnEmailAndBackupOpensTheBackupScreen() {
        SettingsActivity.SettingsFragment fragment = settings();
        tap(fragment, "FEEDBACK");
        // getNextStartedActivity takes intents off the host's queue in start order, so the backup
        // check below sees the next intent, not the chooser again.
        Intent chooser = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        // Only the action and the mailto scheme are checked; the address and text are left open.
        assertEquals("mailto", email.getData().getScheme());

        tap(fragment, "BACKUP");
        assertEquals(BackupActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theStorageFolderPickerOpensOnlyWithThePermissionAndNoDownloadRunning() throws Exception {
        SettingsActivity.SettingsFragment fragment = settings();
        tap(fragment, "STORAGE");
        // Robolectric records the permission request as an activity started for result, and its
        // intent carries the names asked for.
        Intent asked = shadowOf(host).getNextStartedActivityForResult().intent;
        String[] permissions = asked.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE), Arrays.asList(permissions));
        shadowOf(host).receiveResult(asked, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, permissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{PackageManager.PERMISSION_DENIED}));
        Screens.idle();
        assertEquals(host.getString(R.string.ds), ShadowToast.getTextOfLatestToast());
        shadowOf(host.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // not while a download runs
        CountDownLatch hold = new CountDownLatch(1);
        // Downloads are held before the service starts, so the task cannot finish before the next
        // tap; the latch must be counted down later or the service keeps running.
        Screens.holdDownloads(hold);
        Task task = new Task();
        task.setComicId(3);
        task.setSourceId(3);
        task.setIndex(1);
        // startCommand delivers the task's intent with start id 1, and the service counts as
        // running until the hold is released.
        Robolectric.buildService(DownloadService.class, DownloadService.createIntent(host, task)).create().startCommand(0, 1);
        tap(fragment, "STORAGE");
        assertEquals(host.getString(R.string.e0), ShadowToast.getTextOfLatestToast());
        // No dialog has been shown in this test yet, so a running download stops the folder dialog
        // from opening at all.
        assertNull(ShadowDialog.getLatestDialog());
        hold.countDown();
        assertTrue(Screens.until(() -> !DownloadService.isRunning(), 5000));

        // the folder dialog's button opens the folder picker, whose result SettingsActivity takes as request 3
        tap(fragment, "STORAGE");
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle();
        // The permission intent was already taken off the queue, so the next one is the picker
        // started by the dialog's positive button.
        ShadowActivity.IntentForResult picker = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.intent.getAction());
        assertEquals(3, picker.requestCode);
    }

    @Test
    public void withNoFolderPickerAppChoosingAFolderSaysNoFolderWasChosen() {
        // Granting first skips the permission request, so the first tap goes straight to the
        // folder dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Here the fragment sits in a SettingsActivity, which becomes host, so the toast is
        // checked against that screen.
        SettingsActivity.SettingsFragment fragment = settings(Screens.open(SettingsActivity.class, new Intent()).get());
        // checkActivities(true) makes starting an intent that no activity answers throw, so the
        // folder picker cannot open and the screen must show the toast d8 instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        tap(fragment, "STORAGE");
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle();
        assertEquals(host.getString(R.string.d8), ShadowToast.getTextOfLatestToast());
    }
}
