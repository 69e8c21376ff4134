/*
 * Drives the reader activities through helpers that fetch a comic from the test server, reverse
 * its chapters, and open the reader class chosen by the stored READER_MODE. Preferences are
 * written straight into the default SharedPreferences by set, so a change made mid-test applies to
 * the reader's next key, tap or menu action. Input is sent as key and touch events, each followed
 * by settle, which advances the main looper 1.2 s so scrolls finish before position or subtitle is
 * read. openPremium stores the premium code first and waits for page items.
 */
package com.cytedex.comic.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.acgmonster.manga.R;
import com.cytedex.comic.ApiKeys;
import com.cytedex.comic.Screens;
import com.cytedex.comic.api.RestClient;
import com.cytedex.comic.dao.DatabaseMaster;
import com.cytedex.comic.dao.SourceHistory;
import com.cytedex.comic.model.Comic;
import com.cytedex.comic.model.ImageUrl;
import com.cytedex.comic.ui.adapter.item.TypedItem;
import com.cytedex.comic.ui.customview.rvp.RecyclerViewPager;
import com.cytedex.comic.util.AppPreferences;
import com.cytedex.comic.util.AppUtils;
import com.facebook.ads.NativeAd;
import com.facebook.drawee.view.DraweeView;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.google.android.gms.ads.AdView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The readers open a chapter as the chapter list opens it and show its pages: the items of the
 * chapter, and their image requests reaching the server with the chapter's page as Referer.
 * Under Robolectric's default graphics Fresco decodes nothing, so no pixels are checked.
 * The user then reads on with volume keys and taps, the reader's menu and its settings screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadersTest {

    @Rule
    public final Screens.ServerRule rule = new Screens.ServerRule();

    private final Application app = RuntimeEnvironment.getApplication();
    private final AppPreferences settings = AppPreferences.getInstance(app);

    @Test
    public void pageReaderShowsTheChapterPages() throws Exception {
        // "Iron Tide" at Paperboat, its second chapter (index 2, 4 pages)
        BaseReaderActivity reader = open(0, 2, 1);
        // Reader mode 0 opens the page reader and mode 1 the stream reader; getReaderClass picks
        // between them from the stored setting.
        assertTrue(reader instanceof PageReaderActivity);
        // Expects comic 2, chapter index 2, with pages numbered 1 to 4, and requests for its first
        // two images.
        assertPagesShown(reader, 2, 2, 4);
    }

    @Test
    public void streamReaderShowsTheChapterPages() throws Exception {
        // "Fox of the Northern Woods" at Lantern, its first chapter (index 1, 4 pages)
        BaseReaderActivity reader = open(1, 1, 0);
        assertTrue(reader instanceof StreamReaderActivity);
        assertPagesShown(reader, 1, 1, 4);
    }

    @Test
    public void aBadChapterIndexToastsAndCloses() {
        // An out-of-range position makes the reader toast d5 and finish. openController's wait
        // accepts finishing as well as loaded items, so this case returns promptly.
        BaseReaderActivity reader = open(0, 2, 4);
        assertEquals(app.getString(R.string.d5), ShadowToast.getTextOfLatestToast());
        assertTrue(reader.isFinishing());
    }

    @Test
    public void readingDirectionComesFromTheSettingsAndReloads() throws Exception {
        set("READING_DIRECTION", 2);
        set("VOLUME_KEY_PAGING", true);
        BaseReaderActivity reader = openPremium(0, 2, 0);
        // READING_DIRECTION 2 gives a horizontal, reversed layout.
        assertEquals(RecyclerView.HORIZONTAL, reader.layoutManager.getOrientation());
        assertTrue(reader.layoutManager.getReverseLayout());
        // right to left: volume down shows the page on the right, the lower one, and page 1 has none
        key(reader, KeyEvent.KEYCODE_VOLUME_DOWN);
        assertEquals(0, position(reader));
        key(reader, KeyEvent.KEYCODE_VOLUME_UP);
        assertEquals(1, position(reader));
        key(reader, KeyEvent.KEYCODE_VOLUME_DOWN);
        assertEquals(0, position(reader));
        set("READING_DIRECTION", 1);
        // Menu item ju re-reads the direction just stored, so the layout turns vertical and
        // unreversed without reopening. Volume down then moves forward from 0 to 1.
        menuItem(reader, R.id.ju);
        assertEquals(RecyclerView.VERTICAL, reader.layoutManager.getOrientation());
        assertFalse(reader.layoutManager.getReverseLayout());
        key(reader, KeyEvent.KEYCODE_VOLUME_DOWN);
        assertEquals(1, position(reader));
    }

    @Test
    public void volumeKeysTurnPagesWhenSetAndTheCounterFollows() throws Exception {
        set("VOLUME_KEY_PAGING", true);
        BaseReaderActivity reader = openPremium(0, 2, 1);
        // The subtitle is the chapter index, two spaces, then the page over the chapter's page
        // count. Position 0 is page 1.
        assertEquals("2  1/4", subtitle(reader));
        // key returns whether the activity handled the down event, which it does while volume
        // paging is on.
        assertTrue(key(reader, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertEquals("2  2/4", subtitle(reader));
        key(reader, KeyEvent.KEYCODE_VOLUME_DOWN);
        // Starting from position 1, down then up moves to 2 and back to 1, which is page 2 of 4
        // again.
        key(reader, KeyEvent.KEYCODE_VOLUME_UP);
        assertEquals(1, position(reader));
        assertEquals("2  2/4", subtitle(reader));
        set("VOLUME_KEY_PAGING", false);
        // With paging off the key goes unhandled and the page stays.
        assertFalse(key(reader, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertEquals(1, position(reader));
    }

    @Test
    public void tapsToggleTheMenuAndTurnPagesAsSet() throws Exception {
        BaseReaderActivity reader = openPremium(0, 2, 0);
        // (160, 235) is the centre of Robolectric's default 320 by 470 screen, and a tap there
        // shows the menu. x 300 and x 20 fall in the right and left thirds.
        tap(reader, 160, 235);
        assertTrue(reader.readerMenu.isShowing());
        // a tap on the shown menu's empty area hides it and turns no page
        tap(reader, 300, 235);
        assertEquals(0, position(reader));
        assertFalse(reader.readerMenu.isShowing());
        // by default the right third turns forward and the left third back
        tap(reader, 300, 235);
        assertEquals(1, position(reader));
        tap(reader, 20, 235);
        assertEquals(0, position(reader));
        set("PRIMARY_TAP_ACTION", 2);
        set("SECONDARY_TAP_ACTION", 1);
        // With PRIMARY 2 and SECONDARY 1 the sides swap: the left third turns forward and the
        // right third turns back.
        tap(reader, 20, 235);
        assertEquals(1, position(reader));
        tap(reader, 300, 235);
        assertEquals(0, position(reader));
        set("PRIMARY_TAP_ACTION", 0);
        // With PRIMARY 0, a right-third tap neither turns a page nor shows the menu.
        tap(reader, 300, 235);
        assertEquals(0, position(reader));
        assertFalse(reader.readerMenu.isShowing());
    }

    @Test
    public void theMenuPageBarTurnsToThatPage() throws Exception {
        BaseReaderActivity reader = openPremium(0, 2, 1);
        tap(reader, 160, 235);
        SeekBar bar = reader.findViewById(R.id.reader_seek);
        // One DPAD_RIGHT step moves the seek bar by one, and the reader turns from page 1 to page
        // 2.
        bar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        settle();
        assertEquals(1, position(reader));
        assertEquals("2  2/4", subtitle(reader));
    }

    @Test
    public void theStreamReaderAndRightToLeftChosenInTheSettingsOpenSo() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SettingsActivity.SettingsFragment fragment = new SettingsActivity.SettingsFragment();
        // The preferences are set through the settings fragment's ListPreferences rather than set,
        // so the stored values are the ones the real screen writes. openController then opens
        // without touching READER_MODE.
        host.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        ((ListPreference) fragment.findPreference("READER_MODE")).setValue("1");
        ((ListPreference) fragment.findPreference("READING_DIRECTION")).setValue("2");
        BaseReaderActivity reader = openController(1, 1).get();
        assertTrue(reader instanceof StreamReaderActivity);
        assertTrue(reader.layoutManager.getReverseLayout());
    }

    @Test
    public void theEndsOfTheChaptersLoadTheNeighboursOrSayThereIsNone() throws Exception {
        set("VOLUME_KEY_PAGING", true);
        // "Paper Hearts": chapters of 3 and 4 pages, the second one opened
        BaseReaderActivity reader = openPremium(0, 3, 1);
        // The opened chapter has 4 pages. Three downs from page 1 reach page 4, and toast fd
        // follows because there is no later chapter.
        for (int i = 0; i < 3; i++) {
            key(reader, KeyEvent.KEYCODE_VOLUME_DOWN);
        }
        assertEquals(app.getString(R.string.fd), ShadowToast.getTextOfLatestToast());
        // Three ups return to page 1, which loads the previous chapter's 3 pages ahead of the 4.
        // The same page is then at position 3.
        for (int i = 0; i < 3; i++) {
            key(reader, KeyEvent.KEYCODE_VOLUME_UP);
        }
        assertTrue(Screens.until(() -> pages(reader).size() == 7, 5000));
        assertEquals(3, position(reader));
        assertEquals(1, pages(reader).get(0).getChapterIndex());
        // One up enters the previous chapter's last page, shown as 1  3/3. Two more reach its
        // first page, and toast dv follows because there is no earlier chapter.
        key(reader, KeyEvent.KEYCODE_VOLUME_UP);
        assertEquals("1  3/3", subtitle(reader));
        key(reader, KeyEvent.KEYCODE_VOLUME_UP);
        key(reader, KeyEvent.KEYCODE_VOLUME_UP);
        assertEquals(app.getString(R.string.dv), ShadowToast.getTextOfLatestToast());
        // Three downs from chapter 1's first page cross into chapter 2's first page.
        for (int i = 0; i < 3; i++) {
            key(reader, KeyEvent.KEYCODE_VOLUME_DOWN);
        }
        assertEquals("2  1/4", subtitle(reader));
    }

    @Test
    public void theStreamReaderLoadsTheNeighbourChaptersAtItsEnds() throws Exception {
        set("READING_DIRECTION", 1);
        set("VOLUME_KEY_PAGING", true);
        // "Fox of the Northern Woods" at Lantern: chapters of 4, 3 and 5 pages, the second one opened
        BaseReaderActivity reader = openPremium(1, 1, 1);
        // Volume up at the first page prepends the first chapter, giving 3 + 4 = 7 pages. Downs to
        // the opened chapter's end then append the third chapter, giving 7 + 5 = 12, and one more
        // down shows its first page.
        key(reader, KeyEvent.KEYCODE_VOLUME_UP);
        assertTrue(Screens.until(() -> pages(reader).size() == 7, 5000));
        for (int i = 0; i < 3; i++) {
            key(reader, KeyEvent.KEYCODE_VOLUME_DOWN);
        }
        assertTrue(Screens.until(() -> pages(reader).size() == 12, 5000));
        key(reader, KeyEvent.KEYCODE_VOLUME_DOWN);
        assertEquals("3  1/5", subtitle(reader));
    }

    @Test
    public void menuItemsRotateAndSwitchLongImageMode() throws Exception {
        BaseReaderActivity reader = open(0, 2, 1);
        // Button ib requests sensor landscape.
        reader.findViewById(R.id.ib).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, reader.getRequestedOrientation());
        showPages(reader);
        // In normal mode, only normalPipelineFactory fills. loaded checks whether a pipeline's
        // encoded memory cache holds any entry at all.
        assertTrue(Screens.until(() -> loaded(reader.normalPipelineFactory), 5000));
        assertFalse(loaded(reader.longPipelineFactory));
        // Item jn switches to the long-image pipeline and jm switches back. The normal cache is
        // cleared in between so that its refilling proves the switch back.
        menuItem(reader, R.id.jn);
        showPages(reader);
        assertTrue(Screens.until(() -> loaded(reader.longPipelineFactory), 5000));
        reader.normalPipelineFactory.getImagePipeline().clearMemoryCaches();
        menuItem(reader, R.id.jm);
        showPages(reader);
        assertTrue(Screens.until(() -> loaded(reader.normalPipelineFactory), 5000));
    }

    @Test
    public void readerSettingsReturnTheirResultWhichTheReaderApplies() throws Exception {
        BaseReaderActivity reader = openPremium(0, 2, 1);
        // Button id starts ReaderSettingsActivity for a result. The test opens that screen from
        // the captured intent and hands its result back to the reader with receiveResult.
        reader.findViewById(R.id.id).performClick();
        Intent started = shadowOf(reader).getNextStartedActivityForResult().intent;
        ReaderSettingsActivity settingsScreen = Screens.open(ReaderSettingsActivity.class, started).get();
        // Rotation selection 1 ends up as portrait in the reader.
        settingsScreen.spinnerRotation.setSelection(1);
        settingsScreen.switchCompat.setChecked(true);
        // the user moves the seek bar one step (1 of 100)
        settingsScreen.seekBar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        settle();
        // The brightness is applied to the settings window at once, before confirm; one step of
        // 100 gives 0.01.
        assertEquals(0.01f, settingsScreen.getWindow().getAttributes().screenBrightness, 0.001f);
        settingsScreen.confirm.performClick();
        assertTrue(settingsScreen.isFinishing());
        // Confirm finishes with result code 10000, and the reader applies the result's orientation
        // and brightness.
        assertEquals(10000, shadowOf(settingsScreen).getResultCode());
        shadowOf(reader).receiveResult(started, 10000, shadowOf(settingsScreen).getResultIntent());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, reader.getRequestedOrientation());
        assertEquals(0.01f, reader.getWindow().getAttributes().screenBrightness, 0.001f);
        // a reader opened later keeps the chosen orientation
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, open(0, 2, 1).getRequestedOrientation());
        // reopened, the settings show Portrait, and Done right away keeps it
        settingsScreen = Screens.open(ReaderSettingsActivity.class, started).get();
        assertEquals("Portrait", settingsScreen.spinnerRotation.getSelectedItem());
        settingsScreen.confirm.performClick();
        shadowOf(reader).receiveResult(started, 10000, shadowOf(settingsScreen).getResultIntent());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, reader.getRequestedOrientation());
        // The orientation is also stored in AppPreferences, which is why the reader opened earlier
        // came up in portrait.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, settings.getScreenOrientation());
        // back returns the result too; with the switch off no brightness, which the reader keeps
        settingsScreen = Screens.open(ReaderSettingsActivity.class, started).get();
        settingsScreen.onBackPressed();
        assertTrue(settingsScreen.isFinishing());
        assertEquals(10000, shadowOf(settingsScreen).getResultCode());
        shadowOf(reader).receiveResult(started, 10000, shadowOf(settingsScreen).getResultIntent());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, reader.getRequestedOrientation());
        assertEquals(0.01f, reader.getWindow().getAttributes().screenBrightness, 0.001f);
    }

    @Test
    public void leavingSavesThePageAndReopeningReturnsToIt() throws Exception {
        set("VOLUME_KEY_PAGING", true);
        // Comic 2 at position 1 is chapter index 2. Two downs move from page 1 to page 3.
        ActivityController<? extends BaseReaderActivity> controller = openController(2, 1);
        key(controller.get(), KeyEvent.KEYCODE_VOLUME_DOWN);
        key(controller.get(), KeyEvent.KEYCODE_VOLUME_DOWN);
        controller.pause().stop().destroy();
        // Leaving writes one SourceHistory row with the comic, the chapter index and the 1-based
        // page. unique fails if more than one row exists.
        SourceHistory history = DatabaseMaster.instance().getSourceHistoryDao().queryBuilder().unique();
        assertEquals(2, history.getComicId());
        assertEquals(2, history.getIndex());
        assertEquals(3, history.getPage());
        settings.setPremiumCode(AppUtils.getPremiumCode(app));
        BaseReaderActivity reader = openController(2, 1).get();
        // Reopening restores position 2, page 3 of 4, from the saved row.
        assertEquals(2, position(reader));
        assertEquals("2  3/4", subtitle(reader));
        // reading goes on from there into the next chapter
        key(reader, KeyEvent.KEYCODE_VOLUME_DOWN);
        // Down from page 3 reaches page 4, the last, and appends the next chapter's 6 pages: 4 + 6
        // = 10.
        assertTrue(Screens.until(() -> pages(reader).size() == 10, 5000));
        key(reader, KeyEvent.KEYCODE_VOLUME_DOWN);
        assertEquals("3  1/6", subtitle(reader));
    }

    @Test
    public void adsFollowTheChapterPagesExceptForPremiumUsers() throws Exception {
        BaseReaderActivity reader = open(0, 2, 2);
        // This chapter has 6 pages, and the ad comes after them as the 7th item, at index 6.
        assertTrue(Screens.until(() -> reader.adapter.getItemCount() == 7, 5000));
        assertTrue(reader.adapter.getItem(6).getData() instanceof AdView);
        // the feature page can pick the other ad network
        ApiKeys.facebookEnabled = true;
        try {
            BaseReaderActivity facebook = open(0, 2, 2);
            assertTrue(Screens.until(() -> facebook.adapter.getItemCount() == 7, 5000));
            assertTrue(facebook.adapter.getItem(6).getData() instanceof NativeAd);
        } finally {
            ApiKeys.facebookEnabled = false;
        }
        // with no ad to show, the insertion thread waits until the reader is closed
        AdView.setLoadFailure(true);
        try {
            // Threads that existed before opening are excluded, so the search finds the one the
            // reader started by a BaseReaderActivity frame on its stack.
            Set<Thread> before = Thread.getAllStackTraces().keySet();
            ActivityController<? extends BaseReaderActivity> noAd = openController(2, 2);
            assertTrue(Screens.until(() -> noAd.get().adapter.getItemCount() == 6, 5000));
            Thread waiting = Thread.getAllStackTraces().keySet().stream().filter(thread -> !before.contains(thread)
                    && Arrays.stream(thread.getStackTrace()).anyMatch(frame -> frame.getClassName().startsWith(BaseReaderActivity.class.getName())))
                    .findFirst().get();
            // Destroying the reader must end the waiting thread within the 5 s join.
            noAd.pause().stop().destroy();
            waiting.join(5000);
            assertFalse(waiting.isAlive());
        } finally {
            AdView.setLoadFailure(false);
        }
        BaseReaderActivity premium = openPremium(0, 2, 2);
        // A fixed 1 s pause gives the reader time to add an ad, so the count of 6 shows that none
        // was added.
        Screens.until(() -> false, 1000);
        assertEquals(6, premium.adapter.getItemCount());
    }

    private BaseReaderActivity openPremium(int readerMode, int comicId, int position) throws Exception {
        // Stores the premium code before opening, then waits until at least one page item is in.
        settings.setPremiumCode(AppUtils.getPremiumCode(app));
        BaseReaderActivity reader = open(readerMode, comicId, position);
        assertTrue(Screens.until(() -> pages(reader).size() > 0, 5000));
        return reader;
    }

    /** Opens a chapter (its position in the comic's chapters) as ChapterFragment does, in the reader mode set. */
    private BaseReaderActivity open(int readerMode, int comicId, int position) {
        set("READER_MODE", readerMode);
        return openController(comicId, position).get();
    }

    private ActivityController<? extends BaseReaderActivity> openController(int comicId, int position) {
        // Fetches the comic synchronously from the test server.
        Comic comic = new RestClient().createService().comic(comicId).toBlocking().first();
        // the server lists the newest chapter first; the chapter tab hands the reader them oldest first
        Collections.reverse(comic.chapters);
        // getReaderClass picks the reader from READER_MODE, so the mode must be stored before this
        // call.
        Intent intent = new Intent(app, BaseReaderActivity.getReaderClass());
        intent.putExtra("ChapterIndex", position);
        intent.putExtra("Comic", comic);
        intent.putExtra("OriginComicId", comic.comicId);
        ActivityController<? extends BaseReaderActivity> controller = Screens.open(BaseReaderActivity.getReaderClass(), intent);
        try {
            // Waits for items to arrive or for the reader to finish. The result of until is
            // ignored, so callers assert what they need.
            Screens.until(() -> controller.get().adapter.getItemCount() > 0 || controller.get().isFinishing(), 5000);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        return controller;
    }

    /** Writes a reader preference as the settings screen's preference stores it. */
    private void set(String key, Object value) {
        // Booleans are stored as booleans and everything else as strings; for example,
        // set("READER_MODE", 1) stores "1", the form a ListPreference writes. commit writes
        // synchronously, so the next read sees the value.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(app).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            editor.putString(key, String.valueOf(value));
        }
        editor.commit();
    }

    /** Lets scrolls and delayed taps run their course. */
    private static void settle() {
        // 60 steps of 20 ms advance the main looper clock by 1.2 s, running posted and delayed
        // work in order.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    private static boolean key(BaseReaderActivity reader, int keyCode) {
        // Only the down event's result is returned. The up event completes the press before
        // settling.
        boolean handled = reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        settle();
        return handled;
    }

    private static void tap(BaseReaderActivity reader, float x, float y) {
        long time = SystemClock.uptimeMillis();
        // Down and up at the same point 50 ms apart form a single tap.
        reader.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        reader.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }

    private static void menuItem(BaseReaderActivity reader, int id) {
        ((Toolbar) reader.findViewById(R.id.reader_toolbar)).getMenu().performIdentifierAction(id, 0);
        settle();
    }

    private static int position(BaseReaderActivity reader) {
        // The cast holds only while the reader's recyclerView is a RecyclerViewPager.
        return ((RecyclerViewPager) reader.recyclerView).getCurrentPosition();
    }

    private static String subtitle(BaseReaderActivity reader) {
        return ((Toolbar) reader.findViewById(R.id.reader_toolbar)).getSubtitle().toString();
    }

    private static boolean loaded(ImagePipelineFactory pipeline) {
        // The predicate accepts every key, so any cached encoded image counts.
        return pipeline.getEncodedMemoryCache().contains(key -> true);
    }

    private void assertPagesShown(final BaseReaderActivity reader, int comicId, int chapter, int pages) throws Exception {
        assertTrue(Screens.until(() -> pages(reader).size() == pages, 5000));
        // Pages are numbered from 1 in order, and all of them belong to the opened chapter.
        for (int i = 0; i < pages; i++) {
            assertEquals(i + 1, pages(reader).get(i).getNum());
            assertEquals(chapter, pages(reader).get(i).getChapterIndex());
        }
        showPages(reader);
        // the first page and those laid out ahead of it are requested, with the chapter's page as Referer
        final String first = "/images/pages/" + comicId + "/" + chapter + "/1.png " + rule.server.getUrl() + "comics/" + comicId + "/chapters/" + chapter;
        final String second = first.replace("/1.png", "/2.png");
        assertTrue(rule.server.requests.toString(), Screens.until(() -> rule.server.requests.contains(first) && rule.server.requests.contains(second), 5000));
    }

    /** Robolectric keeps the window GONE: show the pages laid out as a visible window shows them. */
    private static void showPages(BaseReaderActivity reader) {
        // Lays the list out so it has children, then marks each page image's drawable visible.
        // Children without an h9 view, such as ad rows, are skipped.
        Screens.layout(reader.recyclerView);
        for (int i = 0; i < reader.recyclerView.getChildCount(); i++) {
            View page = reader.recyclerView.getChildAt(i).findViewById(R.id.h9);
            if (page != null) {
                ((DraweeView) page).getTopLevelDrawable().setVisible(true, false);
            }
        }
    }

    private static List<ImageUrl> pages(BaseReaderActivity reader) {
        List<ImageUrl> pages = new ArrayList<>();
        // Keeps only ImageUrl items, so ad items never count toward the sizes compared above.
        for (TypedItem item : reader.adapter.getData()) {
            if (item.getData() instanceof ImageUrl) {
                pages.add((ImageUrl) item.getData());
            }
        }
        return pages;
    }
}
