/*
 * Checks the download flow against the rule's test server. Tasks are either inserted straight into
 * the task table by addTask or created through the chapter picker. The download service a screen
 * starts is then run by hand with runStartedService, and the task, downloads and reader screens
 * are checked against the stored rows and the chapter files. Tests share state through the
 * database singleton, TaskManager.getInstance() and the application shadow's queues of started
 * services and activities, so each test clears or drains those queues before checking the next
 * start. readsFromStorage ends two tests by opening the first task's chapter and checking that
 * every page URL points into its folder.
 */
package com.cytedex.comic.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.acgmonster.manga.R;
import com.cytedex.comic.Screens;
import com.cytedex.comic.dao.DatabaseMaster;
import com.cytedex.comic.dao.Download;
import com.cytedex.comic.dao.SourceHistory;
import com.cytedex.comic.dao.Task;
import com.cytedex.comic.manager.TaskManager;
import com.cytedex.comic.model.Chapter;
import com.cytedex.comic.model.Comic;
import com.cytedex.comic.model.ImageUrl;
import com.cytedex.comic.service.DownloadService;
import com.cytedex.comic.storage.ChapterStorage;
import com.cytedex.comic.ui.activity.BaseReaderActivity;
import com.cytedex.comic.ui.activity.DetailActivity;
import com.cytedex.comic.ui.activity.DownloadActivity;
import com.cytedex.comic.ui.activity.TaskActivity;
import com.cytedex.comic.ui.adapter.item.TypedItem;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.daimajia.swipe.SwipeLayout;
import com.facebook.FacebookSdk;
import com.facebook.internal.FacebookInitProvider;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DownloadScreensTest {

    /**
     * Gives each test the server whose URL and request log (rule.server) the assertions read.
     */
    @Rule
    public final Screens.ServerRule rule = new Screens.ServerRule();

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Granted before every test, so each screen opens with write access to external storage
        // already held.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // the app's binding to the service is recorded as a start too
        shadowOf(app).clearStartedServices();
    }

    /**
     * Inserts a task row directly, without the picker. The title is always "Paper Hearts " plus
     * the index, whatever comic id is given, and the state number is stored as given. In these
     * tests, 0 is what a finished download reads back and is shown as "Downloaded", and 1 is shown
     * as "Paused".
     */
    private static Task addTask(int comicId, int sourceId, int index, int state) {
        Task task = new Task();
        task.setComicId(comicId);
        task.setSourceId(sourceId);
        task.setIndex(index);
        task.setTitle("Paper Hearts " + index);
        task.setSourceName("Inkwell");
        task.setState(state);
        DatabaseMaster.instance().getTaskDao().insert(task);
        return task;
    }

    /**
     * Only the id and name are set; everything else the detail screen shows must come from the
     * server's answer.
     */
    private static Comic paperHearts() {
        Comic comic = new Comic();
        comic.comicId = 3;
        comic.name = "Paper Hearts";
        return comic;
    }

    private static View row(RecyclerView list, int row, int id) {
        return Screens.layout(list).getChildAt(row).findViewById(id);
    }

    private static String text(RecyclerView list, int row, int id) {
        return ((TextView) row(list, row, id)).getText().toString();
    }

    /**
     * The click goes to the SwipeLayout's surface view, not to the row root, and the idle lets the
     * click's effects land before the caller reads the row.
     */
    private static void tap(RecyclerView list, int row) {
        ((SwipeLayout) row(list, row, R.id.gj)).getSurfaceView().performClick();
        Screens.idle();
    }

    /** Runs the download service the screen started, until it is done. */
    private void runStartedService() throws Exception {
        // getNextStartedService removes the intent it returns from the shadow's queue. The clear
        // in setUp is what makes this the download intent rather than the service binding, and one
        // start command with start id 1 is delivered by hand.
        Robolectric.buildService(DownloadService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // Fails if the service still reports running after 5000 ms.
        assertTrue(Screens.until(() -> !DownloadService.isRunning(), 5000));
    }

    /**
     * Opens the task screen with the comic under "COMIC" and waits for exactly rows rows; any
     * other count fails after 5 s.
     */
    private TaskActivity openTasks(Comic comic, int rows) throws Exception {
        TaskActivity activity = Screens.open(TaskActivity.class, new Intent().putExtra("COMIC", comic)).get();
        final RecyclerView list = activity.findViewById(R.id.ei);
        assertTrue(Screens.until(() -> list.getAdapter().getItemCount() == rows, 5000));
        return activity;
    }

    @Test
    public void pickedChaptersAreDownloadedShownAsDownloadedAndReadWithTheServerStopped() throws Exception {
        // a phone starts the SDK's init provider before any screen
        if (!FacebookSdk.isInitialized()) {
            // The authority string must match the one registered for the provider, or the SDK
            // stays uninitialized.
            Robolectric.setupContentProvider(FacebookInitProvider.class, "com.acgmonster.manga.FacebookInitProvider");
        }
        // as on a phone, the comic's answer comes after the first layout, where the pager makes the tabs
        DetailActivity activity = Screens.openBeforeAnswers(DetailActivity.class, new Intent().putExtra("Comic", paperHearts())).get();
        final RecyclerView chapters = activity.findViewById(R.id.gy);
        // The server's answer for comic 3 carries two chapters.
        assertTrue(Screens.until(() -> chapters.getAdapter().getItemCount() == 2, 5000));

        // the picker opens on the download item and returns its first chapter
        shadowOf(activity).clickMenuItem(R.id.download);
        Screens.idle();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        // subList gives a plain List view, so the first chapter is copied into an ArrayList, which
        // putParcelableArrayListExtra requires.
        ArrayList<Chapter> chosen = new ArrayList<>(picker.intent.<Chapter>getParcelableArrayListExtra("CHAPTERS").subList(0, 1));
        int index = chosen.get(0).index;
        // Cleared here so the next started service taken later is the one the picker's result
        // starts.
        shadowOf(app).clearStartedServices();
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("CHAPTERS", chosen));
        Screens.idle();
        assertEquals(app.getString(R.string.f6), ShadowToast.getTextOfLatestToast());
        // Right after picking, the task for comic 3, source 3 and the picked index exists in state
        // 4, before any download has run.
        assertEquals(4, TaskManager.getInstance().getTask(3, 3, index).getState());

        runStartedService();
        Task task = TaskManager.getInstance().getTask(3, 3, index);
        assertEquals(0, task.getState());
        // listPages maps page names to entries. An entry keyed by the task's max as text means the
        // page with that number was written to the chapter folder.
        assertNotNull(ChapterStorage.listPages(ChapterStorage.getChapterFile(3, 3, index)).get(String.valueOf(task.getMax())));

        // the picker opened again shows the chapter as downloaded
        shadowOf(activity).clickMenuItem(R.id.download);
        Screens.idle();
        for (Chapter chapter : shadowOf(activity).getNextStartedActivityForResult().intent.<Chapter>getParcelableArrayListExtra("CHAPTERS")) {
            // Only the picked chapter is flagged as downloaded; the other chapter must read false.
            assertEquals(chapter.index == index, chapter.isDownload);
        }

        // with the server stopped, the downloads screen lists the comic and the chapter opens from storage
        shadowOf(app).clearNextStartedActivities(); // the pickers started above
        DownloadActivity downloads = Screens.open(DownloadActivity.class, new Intent()).get();
        final RecyclerView list = downloads.findViewById(R.id.ei);
        assertTrue(Screens.until(() -> list.getAdapter().getItemCount() == 1, 5000));
        assertEquals("Paper Hearts", text(list, 0, R.id.title));
        // The click starts the task screen with the comic under "COMIC", which openTasks reopens
        // and waits on for its single task.
        list.getChildAt(0).performClick();
        TaskActivity tasks = openTasks((Comic) shadowOf(downloads).getNextStartedActivity().getSerializableExtra("COMIC"), 1);
        // the comic's header comes from the stored row too
        assertEquals("Letters folded into paper cranes start turning up in the school library.",
                ((TextView) tasks.findViewById(R.id.f8)).getText().toString());
        assertEquals(2, ((ViewGroup) tasks.findViewById(R.id.f9)).getChildCount());
        // The task's max is used as the number of pages the reader must show.
        readsFromStorage(tasks, index, task.getMax());
    }

    /**
     * For comics 3 and 9 this inserts a finished task, with source id equal to comic id, and a
     * download row whose cover and track URL point at the test server.
     */
    @Test
    public void downloadsScreenListsTheComicsWithDownloadsAndOpensTheirTasks() throws Exception {
        String[] titles = {"Paper Hearts", "Starlit Garden"};
        int[] comicIds = {3, 9};
        for (int i = 0; i < 2; i++) {
            addTask(comicIds[i], comicIds[i], 1, 0);
            Download download = new Download();
            download.setComicId(comicIds[i]);
            download.setTitle(titles[i]);
            download.setCover(rule.server.getUrl() + "images/covers/" + comicIds[i] + ".png");
            download.setTrackUrl(rule.server.getUrl() + "comics/" + comicIds[i]);
            DatabaseMaster.instance().getDownloadDao().insert(download);
        }
        DownloadActivity activity = Screens.open(DownloadActivity.class, new Intent()).get();
        final RecyclerView list = activity.findViewById(R.id.ei);
        assertTrue(Screens.until(() -> list.getAdapter().getItemCount() == 2, 5000));
        assertEquals("Paper Hearts", text(list, 0, R.id.title));
        assertEquals("Starlit Garden", text(list, 1, R.id.title));

        // Row 1 is the second download, so the intent carries "Starlit Garden".
        list.getChildAt(1).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TaskActivity.class.getName(), next.getComponent().getClassName());
        TaskActivity tasks = Screens.open(TaskActivity.class, next).get();
        assertEquals("Starlit Garden", ((TextView) tasks.findViewById(R.id.title)).getText().toString());
        // The server logs each request as its path followed by a second value. The cover of comic
        // 9 must appear with that value equal to comic 9's track URL; the log is the failure
        // message.
        assertTrue(rule.server.requests.toString(), Screens.until(() -> rule.server.requests.contains("/images/covers/9.png " + rule.server.getUrl() + "comics/9"), 5000));
    }

    @Test
    public void tappingAPausedTaskStartsItAgainAndShowsItsProgress() throws Exception {
        addTask(3, 3, 1, 1);
        addTask(3, 3, 2, 0);
        TaskActivity activity = openTasks(paperHearts(), 2);
        final RecyclerView list = activity.findViewById(R.id.ei);
        // The title view shows the task's index, 1, not its title.
        assertEquals("1", text(list, 0, android.support.v4.R.id.title));
        assertEquals("Paused", text(list, 0, R.id.cg));
        assertEquals("Downloaded", text(list, 1, R.id.cg));

        tap(list, 0);
        // The tap puts the paused task back in the queue, shown as "Waiting" before the service
        // has run.
        assertEquals("Waiting", text(list, 0, R.id.cg));
        runStartedService();
        assertTrue(Screens.until(() -> "Downloaded".equals(text(list, 0, R.id.cg)), 5000));
    }

    @Test
    public void theFloatingButtonResumesThePausedAndFailedTasksOrSaysThereIsNone() throws Exception {
        // States 1 and 5 are resumable and state 0 is not, so only indexes 1 and 2 should be sent.
        addTask(3, 3, 1, 1);
        addTask(3, 3, 2, 5);
        addTask(3, 3, 3, 0);
        TaskActivity activity = openTasks(paperHearts(), 3);
        activity.findViewById(R.id.ef).performClick();
        Screens.idle();
        // The screen passes the tasks to the service under "TASKS", in index order.
        List<Task> resumed = (List<Task>) shadowOf(app).getNextStartedService().getSerializableExtra("TASKS");
        assertEquals(2, resumed.size());
        assertEquals(1, resumed.get(0).getIndex());
        assertEquals(2, resumed.get(1).getIndex());

        // After the first press nothing is left to resume. assertNull holds only because the first
        // getNextStartedService already removed the earlier intent.
        activity.findViewById(R.id.ef).performClick();
        Screens.idle();
        assertEquals("there is no task", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void aFinishedTaskOpensItsChapterFromStorageWithTheServerStopped() throws Exception {
        Task task = addTask(3, 3, 2, 4);
        // Runs the service for a state 4 task with no screen involved, through createIntent.
        Robolectric.buildService(DownloadService.class, DownloadService.createIntent(app, task)).create().startCommand(0, 1);
        assertTrue(Screens.until(() -> !DownloadService.isRunning(), 5000));
        // Index 2 with 4 pages, matching the task just downloaded.
        readsFromStorage(openTasks(paperHearts(), 1), 2, 4);
    }

    /** Taps the first task of comic 3 and reads its chapter: all its pages come from the chapter's folder. */
    private static void readsFromStorage(TaskActivity activity, int index, int pageCount) throws Exception {
        tap(activity.findViewById(R.id.ei), 0);
        assertTrue(Screens.until(() -> shadowOf(activity).peekNextStartedActivity() != null, 5000));
        BaseReaderActivity reader = (BaseReaderActivity) Screens.open(BaseReaderActivity.getReaderClass(), shadowOf(activity).getNextStartedActivity()).get();
        final RecyclerView pages = reader.findViewById(R.id.ev);
        final List<?> items = ((BaseQuickAdapter<?, ?>) pages.getAdapter()).getData();
        assertTrue(Screens.until(() -> items.size() >= pageCount, 5000));
        String folder = ChapterStorage.getChapterFile(3, 3, index).getUri().toString();
        int shown = 0;
        for (Object item : items) {
            Object page = ((TypedItem) item).getData();
            if (page instanceof ImageUrl) {
                assertTrue(((ImageUrl) page).getUrl()[0].startsWith(folder + "/" + ((ImageUrl) page).getNum()));
                shown++;
            }
        }
        assertEquals(pageCount, shown);
    }

    @Test
    public void theTitleOrCoverOpensTheLastReadChapterWhenItIsDownloaded() throws Exception {
        // "Iron Tide" (2) downloaded at its mirror 7; the screen reads the newest history row, on the comic or a mirror
        Comic comic = new Comic();
        comic.comicId = 2;
        comic.name = "Iron Tide";
        // All three tasks are stored under mirror source 7; index 2 is paused (state 1), so only
        // indexes 1 and 3 are downloaded.
        addTask(2, 7, 1, 0);
        addTask(2, 7, 3, 0);
        addTask(2, 7, 2, 1);
        TaskActivity activity = openTasks(comic, 3);
        // With no history row yet, the click ends in the d0 toast.
        activity.findViewById(R.id.title).performClick();
        assertEquals(app.getString(R.string.d0), ShadowToast.getTextOfLatestToast());

        SourceHistory history = new SourceHistory();
        history.setComicId(2);
        history.setSourceId(2);
        history.setIndex(2);
        history.setUpdateTime(System.currentTimeMillis());
        // The history row sits on the comic's own source 2 and points at chapter 2, which is not
        // downloaded.
        DatabaseMaster.instance().getSourceHistoryDao().insert(history);
        activity.findViewById(R.id.en).performClick();
        assertEquals("Has no downloaded chapters", ShadowToast.getTextOfLatestToast());

        // Chapter 3 is downloaded, so the click now opens the reader on mirror 7. ChapterIndex
        // indexes that comic's chapter list, and OriginComicId keeps comic 2.
        history.setIndex(3);
        DatabaseMaster.instance().getSourceHistoryDao().update(history);
        activity.findViewById(R.id.title).performClick();
        assertTrue(Screens.until(() -> shadowOf(activity).peekNextStartedActivity() != null, 5000));
        Intent reader = shadowOf(activity).getNextStartedActivity();
        Comic source = (Comic) reader.getSerializableExtra("Comic");
        assertEquals(7, source.comicId);
        assertEquals(3, source.chapters.get(reader.getIntExtra("ChapterIndex", -1)).index);
        assertEquals(2, reader.getIntExtra("OriginComicId", 0));

        // a downloaded chapter read later keeps its place on the mirror, and that one opens next
        SourceHistory onMirror = new SourceHistory();
        onMirror.setComicId(2);
        onMirror.setSourceId(7);
        onMirror.setIndex(1);
        // 1000 ms newer than the row on source 2, so this row on mirror 7 is the newest and its
        // chapter 1 opens.
        onMirror.setUpdateTime(history.getUpdateTime() + 1000);
        DatabaseMaster.instance().getSourceHistoryDao().insert(onMirror);
        activity.findViewById(R.id.title).performClick();
        assertTrue(Screens.until(() -> shadowOf(activity).peekNextStartedActivity() != null, 5000));
        reader = shadowOf(activity).getNextStartedActivity();
        assertEquals(1, ((Comic) reader.getSerializableExtra("Comic")).chapters.get(reader.getIntExtra("ChapterIndex", -1)).index);
    }
}
