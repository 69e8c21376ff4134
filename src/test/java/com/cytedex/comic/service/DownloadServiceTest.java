/*
 * Runs the download service under Robolectric against the rule's server. Each test builds Task
 * rows, starts the service with them, waits for it to stop running, then reads the rows back
 * through the task DAO. The states checked are 5 for a chapter the server lacks, 2 while
 * downloading and 1 once paused.
 */
package com.cytedex.comic.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cytedex.comic.Screens;
import com.cytedex.comic.dao.DatabaseMaster;
import com.cytedex.comic.dao.Task;
import com.cytedex.comic.dao.TaskDao;
import com.cytedex.comic.event.EventBus;
import com.cytedex.comic.manager.TaskManager;
import com.cytedex.comic.storage.ChapterStorage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {

    @Rule
    public final Screens.ServerRule rule = new Screens.ServerRule();

    /**
     * The source id is set to the comic id, which is why the chapter folder checked at the end is
     * ChapterStorage.getChapterFile(3, 3, 1).
     */
    private static Task task(int comicId, int index) {
        Task task = new Task();
        task.setComicId(comicId);
        task.setSourceId(comicId);
        task.setIndex(index);
        task.setTitle("chapter " + index);
        return task;
    }

    private static Task stored(Task task) {
        TaskDao dao = DatabaseMaster.instance().getTaskDao();
        // detachAll drops the DAO's cached entities, so load reads the row as last written rather
        // than a cached object, and a deleted row comes back null.
        dao.detachAll();
        return dao.load(task.getId());
    }

    /** Runs the service on one chapter and answers the task's row as stored once it is done. */
    private Task download(int comicId, int index) throws InterruptedException {
        Task task = task(comicId, index);
        Robolectric.buildService(DownloadService.class, DownloadService.createIntent(RuntimeEnvironment.getApplication(), task))
                .create().startCommand(0, 1);
        assertTrue(DownloadService.isRunning());
        assertTrue(Screens.until(() -> !DownloadService.isRunning(), 5000));
        return stored(task);
    }

    @Test
    public void aChapterTheServerDoesNotHaveLeavesAFailedTask() throws Exception {
        assertEquals(5, download(3, 9).getState());
    }

    @Test
    public void stoppedTasksArePausedAndADeletedTaskStaysDeleted() throws Exception {
        final CountDownLatch hold = new CountDownLatch(1);
        Screens.holdDownloads(hold);
        final List<Object> paused = new ArrayList<>();
        // Pause events carry the task id as their data; recording them in arrival order lets the
        // test check which tasks paused and how many.
        EventBus.getInstance().toObservable().subscribe(event -> {
            if (event.getCode() == DownloadService.EVENT_PAUSED) {
                paused.add(event.getData());
            }
        });
        final Task running = task(3, 1);
        Task waiting = task(3, 2);
        Task deleted = task(9, 1);
        ArrayList<Task> tasks = new ArrayList<>(Arrays.asList(running, waiting, deleted));
        DownloadService service = Robolectric.buildService(DownloadService.class,
                DownloadService.createIntent(RuntimeEnvironment.getApplication(), tasks)).create().startCommand(0, 1).get();
        DownloadService.DownloadBinder binder = (DownloadService.DownloadBinder) service.onBind(null);
        // Waits until the first task is in state 2, so the stops below hit a running download
        // while the latch holds its pages back.
        assertTrue(Screens.until(() -> stored(running).getState() == 2, 5000));

        // a waiting task is paused at once
        binder.getService().stopTask(waiting.getId());
        assertEquals(1, stored(waiting).getState());
        assertTrue(Screens.until(() -> paused.equals(Arrays.asList(waiting.getId())), 5000));

        // the downloading one before its next page; a deleted task's row stays deleted
        binder.getService().stopTask(running.getId());
        TaskManager.getInstance().deleteTask(deleted);
        binder.getService().stopTask(deleted.getId());
        hold.countDown();
        // Three pauses are expected: the waiting, running and deleted tasks. The running task ends
        // paused with progress back to 0 and an empty chapter folder.
        assertTrue(Screens.until(() -> !DownloadService.isRunning() && paused.size() == 3, 5000));
        assertEquals(1, stored(running).getState());
        assertEquals(0, stored(running).getProgress());
        assertNull(stored(deleted));
        assertEquals(0, ChapterStorage.getChapterFile(3, 3, 1).listFiles().length);
    }
}
