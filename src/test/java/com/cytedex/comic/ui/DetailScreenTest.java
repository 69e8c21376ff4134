/*
 * Drives the comic detail screen under Robolectric against the rule's server: loading, chapter
 * order and reading, source switching, favorites and history, downloads, sharing, and description
 * clean-up. Comics are fetched through RestClient, then opened with Screens.openBeforeAnswers, and
 * every controller is kept so close() can destroy it. Chapter counts waited on are 4 for comic 2,
 * 2 for comic 3, 3 for comic 10 and 3 from source 7.
 */
package com.cytedex.comic.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.acgmonster.manga.R;
import com.cytedex.comic.Screens;
import com.cytedex.comic.api.RestClient;
import com.cytedex.comic.dao.DatabaseMaster;
import com.cytedex.comic.dao.Favorite;
import com.cytedex.comic.dao.History;
import com.cytedex.comic.dao.Task;
import com.cytedex.comic.manager.FavoriteManager;
import com.cytedex.comic.manager.HistoryManager;
import com.cytedex.comic.model.Chapter;
import com.cytedex.comic.model.Comic;
import com.cytedex.comic.service.DownloadService;
import com.cytedex.comic.ui.activity.ChapterActivity;
import com.cytedex.comic.ui.activity.DetailActivity;
import com.cytedex.comic.ui.activity.SearchActivity;
import com.cytedex.comic.ui.activity.StreamReaderActivity;
import com.cytedex.comic.ui.activity.YoutubePlayerActivity;
import com.cytedex.comic.util.AppUtils;
import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;
import com.facebook.internal.FacebookInitProvider;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DetailScreenTest {

    @Rule
    public final Screens.ServerRule rule = new Screens.ServerRule();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Controllers in the order their screens opened since the last close(). The events test
     * indexes into this list, so index 0 is the first screen it opened.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // a phone starts the SDK's init provider before any screen
        if (!FacebookSdk.isInitialized()) {
            Robolectric.setupContentProvider(FacebookInitProvider.class, "com.acgmonster.manga.FacebookInitProvider");
        }
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
    }

    @After
    public void tearDown() {
        // screens left open would still answer the app-wide bus in later tests
        close();
    }

    @Test
    public void showsTheLoadedComicItsChaptersAndItsVideos() throws Exception {
        DetailActivity activity = open(2);
        final RecyclerView chapters = loaded(activity, 4);
        assertEquals("Dario Velez", text(activity, R.id.author));
        assertEquals(AppUtils.formatTime(1544310000000L), text(activity, R.id.update_time));
        assertEquals("action,sea,war", text(activity, R.id.tags));
        assertEquals("1", ((TextView) chapters.getChildAt(0).findViewById(R.id.title)).getText().toString());

        // the cover comes with the comic's page as Referer; then the colours (the defaults: nothing decodes here)
        assertTrue(rule.server.requests.contains("/images/covers/2.png " + rule.server.getUrl() + "comics/2"));
        // Waiting for the read button to show gives the colour step time to finish before the
        // background and tint are read.
        assertTrue(Screens.until(() -> activity.findViewById(R.id.read_continue).getVisibility() == View.VISIBLE, 5000));
        assertEquals(View.GONE, activity.findViewById(R.id.loading).getVisibility());
        assertEquals(app.getResources().getColor(R.color.theme_default),
                ((ColorDrawable) activity.findViewById(R.id.background_layout).getBackground()).getColor());
        assertEquals(app.getResources().getColor(R.color.fab_default),
                activity.findViewById(R.id.read_continue).getBackgroundTintList().getDefaultColor());

        // the description expands and collapses
        TextView description = activity.findViewById(R.id.desc);
        assertEquals("Two rival fleets, one stolen map and a storm that never ends.", description.getText().toString());
        // Clicks toggle between 20 and 5 max lines; the first click expands.
        description.performClick();
        assertEquals(20, description.getMaxLines());
        description.performClick();
        assertEquals(5, description.getMaxLines());

        // the author opens a search for the author's comics
        activity.findViewById(R.id.author).performClick();
        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        // The query form-encodes the author's name, so "Dario Velez" gives
        // comics?q[author_eq]=Dario+Velez.
        assertEquals("comics?q[author_eq]=Dario+Velez", search.getStringExtra("query"));

        ((TabLayout) activity.findViewById(R.id.tab)).getTabAt(1).select();
        final RecyclerView videos = activity.findViewById(R.id.video_list);
        assertTrue(Screens.until(() -> videos.getAdapter().getItemCount() > 0, 5000));
        Screens.layout(videos);
        assertEquals("Iron Tide - Episode 1", ((TextView) videos.getChildAt(0).findViewById(R.id.title)).getText().toString());
        videos.getChildAt(0).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(YoutubePlayerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("c2e1", started.getStringExtra("VIDEO_ID"));
    }

    @Test
    public void chapterTabOrdersAndOpensChaptersInTheReaderOfTheSettings() throws Exception {
        // READER_MODE "1" makes the read actions below start StreamReaderActivity, which
        // assertReader checks for.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("READER_MODE", "1").commit();
        // a comic the server doesn't have: its header from the list (status, genre, no description), its
        // error, and no chapters to read
        Comic gone = new Comic();
        // Comic 99 is built locally, not fetched. The header shows the fields set here while the
        // screen's own load ends in load_error.
        gone.comicId = 99;
        gone.status = "Completed";
        gone.genre = "Drama";
        DetailActivity unknown = open(gone);
        assertEquals("Completed", text(unknown, R.id.update_time));
        assertEquals("Drama", text(unknown, R.id.tags));
        assertEquals(app.getString(R.string.no_description), text(unknown, R.id.desc));
        assertTrue(Screens.until(() -> app.getString(R.string.load_error).equals(ShadowToast.getTextOfLatestToast()), 5000));
        read(unknown);
        assertEquals(app.getString(R.string.no_chapter), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(unknown).getNextStartedActivity());
        // Destroying the first screen keeps it from answering bus events meant for the next one.
        close();

        DetailActivity activity = open(2);
        RecyclerView chapters = loaded(activity, 4);
        // nothing read yet: the read button opens the first chapter
        read(activity);
        assertReader(shadowOf(activity), 0, 1);
        // the refresh item turns the order over; a chapter opens at itself
        shadowOf(activity).clickMenuItem(R.id.refresh);
        Screens.idle();
        Screens.layout(chapters);
        // Reversed, the grid reads 4, 3, 2, 1. Child 1 is chapter 3, which sits at position 2 of
        // the oldest-first list the reader receives.
        assertEquals("4", ((TextView) chapters.getChildAt(0).findViewById(R.id.title)).getText().toString());
        chapters.getChildAt(1).performClick();
        assertReader(shadowOf(activity), 2, 3);
    }

    @Test
    public void switchesTheSourceAndOpensTheComicThereNextTime() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("READER_MODE", "1").commit();
        DetailActivity activity = open(2);
        RecyclerView chapters = loaded(activity, 4);
        activity.findViewById(R.id.change_source).performClick();
        // The popup lists Paperboat, checked as the current source, and Moonpress as item 7.
        // Picking 7 shows a progress dialog until the mirror's 3 chapters load.
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        Menu sources = popup.getMenu();
        assertEquals(2, sources.size());
        assertEquals("Paperboat", sources.getItem(0).getTitle());
        assertTrue(sources.getItem(0).isChecked());
        assertEquals("Moonpress", sources.findItem(7).getTitle());
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(sources.findItem(7));
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        loaded(activity, 3);
        assertFalse(progress.isShowing());

        // a chapter of the mirror is read, and the comic joins the history
        chapters.getChildAt(1).performClick();
        // Child 1 of the mirror's chapters is index 2 at position 1. The comic in the intent
        // carries id 7, while OriginComicId stays 2.
        Intent read = assertReader(shadowOf(activity), 1, 2);
        assertEquals(7, ((Comic) read.getSerializableExtra("Comic")).comicId);
        ActivityController<StreamReaderActivity> reader = Screens.open(StreamReaderActivity.class, read);
        final RecyclerView pages = reader.get().findViewById(R.id.ev);
        assertTrue(Screens.until(() -> pages.getAdapter().getItemCount() > 0, 5000));
        // The history row for comic 2 is checked right after pause(), so the reader is expected to
        // have stored it by then.
        reader.pause();
        assertNotNull(HistoryManager.getInstance().getHistory(2));
        close();

        // opened again, the comic comes from that source, the chapter read marked; read goes on there
        DetailActivity again = open(2);
        chapters = loaded(again, 3);
        // Reopened, comic 2 loads from source 7 with 3 chapters. The chapter read (child 1) is
        // titled in R.color.d1 and an unread one in R.color.w.
        assertEquals(app.getResources().getColor(R.color.d1),
                ((TextView) chapters.getChildAt(1).findViewById(R.id.title)).getCurrentTextColor());
        assertEquals(app.getResources().getColor(R.color.w),
                ((TextView) chapters.getChildAt(0).findViewById(R.id.title)).getCurrentTextColor());
        // The read button now goes on at chapter index 2, position 1, rather than at the first
        // chapter.
        read(again);
        assertReader(shadowOf(again), 1, 2);
    }

    @Test
    public void favoriteTogglesAndRecordsTakeTheLoadedUpdateTime() throws Exception {
        // Both rows start with an update time of 1000; loading comic 3 must overwrite each with
        // the server's 1543100000000.
        Favorite favorite = new Favorite();
        favorite.setComicId(3);
        favorite.setComicUpdateTime(1000);
        DatabaseMaster.instance().getFavoriteDao().insert(favorite);
        History history = new History();
        history.setComicId(3);
        history.setComicUpdateTime(1000);
        DatabaseMaster.instance().getHistoryDao().insert(history);

        DetailActivity activity = open(3);
        loaded(activity, 2);
        assertEquals(1543100000000L, FavoriteManager.getInstance().getFavorite(3).getComicUpdateTime());
        assertEquals(1543100000000L, HistoryManager.getInstance().getHistory(3).getComicUpdateTime());

        // onOptionsItemSelected is called directly with a RoboMenuItem so the icon it sets can be
        // read back. The first call removes the existing favorite; the second adds it again with
        // the loaded title.
        RoboMenuItem item = new RoboMenuItem(R.id.favorite);
        activity.onOptionsItemSelected(item);
        assertEquals(app.getString(R.string.favorite_removed), ShadowToast.getTextOfLatestToast());
        assertNull(FavoriteManager.getInstance().getFavorite(3));
        assertEquals(R.drawable.ic_favorite_unchecked, shadowOf(item.getIcon()).getCreatedFromResId());
        activity.onOptionsItemSelected(item);
        assertEquals(app.getString(R.string.favorite_added), ShadowToast.getTextOfLatestToast());
        assertEquals("Paper Hearts", FavoriteManager.getInstance().getFavorite(3).getTitle());
        assertEquals(R.drawable.ic_favorite_checked, shadowOf(item.getIcon()).getCreatedFromResId());
    }

    @Test
    public void downloadHandsTheChosenChaptersToTheDownloadService() throws Exception {
        DetailActivity activity = open(2);
        loaded(activity, 4);
        shadowOf(activity).clickMenuItem(R.id.download);
        Screens.idle();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ChapterActivity.class.getName(), pick.intent.getComponent().getClassName());
        assertEquals("Iron Tide", pick.intent.getStringExtra("COMIC_NAME"));
        ArrayList<Chapter> offered = pick.intent.getParcelableArrayListExtra("CHAPTERS");
        assertEquals(4, offered.size());

        ArrayList<Chapter> chosen = new ArrayList<>();
        chosen.add(offered.get(0));
        // The picker's result is faked with the first offered chapter only.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("CHAPTERS", chosen));
        Screens.idle();
        // the last service started (the app binds the service when it starts)
        List<Intent> services = shadowOf(app).getAllStartedServices();
        Intent service = services.get(services.size() - 1);
        assertEquals(DownloadService.class.getName(), service.getComponent().getClassName());
        // Comic 2's first chapter becomes a task with source 2 and index 1.
        Task task = ((List<Task>) service.getSerializableExtra("TASKS")).get(0);
        assertEquals(2, task.getSourceId());
        assertEquals(1, task.getIndex());
        assertEquals(app.getString(R.string.f6), ShadowToast.getTextOfLatestToast());
        // offered again, the chapter is downloaded
        shadowOf(activity).clickMenuItem(R.id.download);
        Screens.idle();
        offered = shadowOf(activity).getNextStartedActivityForResult().intent.getParcelableArrayListExtra("CHAPTERS");
        assertTrue(offered.get(0).isDownload);
        assertFalse(offered.get(1).isDownload);
    }

    @Test
    public void eachDetailScreenActsOnItsOwnEventsAlone() throws Exception {
        DetailActivity first = open(2);
        loaded(first, 4);
        // the author's search opens over it, and from its results another comic of the author's
        first.findViewById(R.id.author).performClick();
        // Only the started-for-result intent is checked; the search screen never runs. The first
        // screen is paused and stopped as it would be under another screen.
        assertEquals(SearchActivity.class.getName(), shadowOf(first).getNextStartedActivityForResult().intent.getComponent().getClassName());
        opened.get(0).pause().stop();
        // Comic 10 is opened directly, as if picked from the search results.
        DetailActivity second = open(10);
        loaded(second, 3);
        // its download item opens one chapter picker, its own
        shadowOf(second).clickMenuItem(R.id.download);
        Screens.idle();
        assertEquals("Night Market Detective", shadowOf(second).getNextStartedActivityForResult().intent.getStringExtra("COMIC_NAME"));
        // The first screen, though still alive, must not react to the second screen's download
        // click.
        assertNull(shadowOf(first).getNextStartedActivityForResult());
        // back on the first, its chapters are its own
        opened.remove(1).pause().stop().destroy();
        opened.get(0).restart().resume();
        loaded(first, 4);
    }

    @Test
    public void sharesThroughTheFacebookShareDialog() throws Exception {
        DetailActivity activity = open(2);
        shadowOf(activity).clickMenuItem(R.id.share);
        Intent share = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(FacebookActivity.class.getName(), share.getComponent().getClassName());
    }

    @Test
    public void descriptionsLoseBlankLinesPipesAndTabs() {
        // Pipes and tabs are dropped and a run of newlines becomes one CRLF, so
        // "One|two\tthree\n\n\nfour" gives "Onetwothree\r\nfour".
        assertEquals("Onetwothree\r\nfour", DetailActivity.normalizeText("One|two\tthree\n\n\nfour"));
    }

    /**
     * Opens the detail of a comic as a list shows it; as on a phone, the comic's answer comes after the first
     * layout, where the pager makes the tabs.
     */
    private DetailActivity open(int comicId) {
        // Fetches the comic synchronously, blocking for the service's first answer and taking its
        // only element.
        return open(new RestClient().createService().comicsByIds(new int[] {comicId}).toBlocking().first().get(0));
    }

    private DetailActivity open(Comic comic) {
        ActivityController<DetailActivity> controller = Screens.openBeforeAnswers(DetailActivity.class, new Intent().putExtra("Comic", comic));
        opened.add(controller);
        return controller.get();
    }

    private void close() {
        for (ActivityController<?> controller : opened) {
            // Each screen is paused, stopped and destroyed in that order, the order a phone takes
            // a screen down.
            controller.pause().stop().destroy();
        }
        opened.clear();
    }

    /** The chapter grid once it holds count chapters, laid out. */
    private static RecyclerView loaded(DetailActivity activity, int count) throws InterruptedException {
        final RecyclerView chapters = activity.findViewById(R.id.gy);
        // The item count is what gets waited on, since children exist only after layout.
        assertTrue(Screens.until(() -> chapters.getAdapter().getItemCount() == count, 5000));
        Screens.layout(chapters);
        return chapters;
    }

    /** The read button: onCreate hands its clicks to the activity's onClick after the signature check. */
    private static void read(DetailActivity activity) {
        activity.onClick(activity.findViewById(R.id.read_continue));
        Screens.idle();
    }

    /** The reader of the settings, given the chapters oldest first, at position at, which is chapter index. */
    private static Intent assertReader(ShadowActivity activity, int at, int index) {
        Intent read = activity.getNextStartedActivity();
        assertEquals(StreamReaderActivity.class.getName(), read.getComponent().getClassName());
        // OriginComicId is fixed at 2 because every test using this helper reads comic 2, even
        // from its mirror with id 7.
        assertEquals(2, read.getIntExtra("OriginComicId", 0));
        assertEquals(at, read.getIntExtra("ChapterIndex", -1));
        List<Chapter> chapters = ((Comic) read.getSerializableExtra("Comic")).chapters;
        assertEquals(index, chapters.get(at).index);
        // Position 0 holding chapter 1 shows the reader gets the list oldest first, whatever order
        // the grid shows.
        assertEquals(1, chapters.get(0).index);
        return read;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

}
