package com.cytedex.comic.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.cytedex.comic.Screens;
import com.cytedex.comic.dao.DatabaseMaster;
import com.cytedex.comic.dao.Task;
import com.cytedex.comic.dao.TaskDao;
import com.cytedex.comic.storage.ChapterStorage;

import comicserver.ComicServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {

    private ComicServer server;

    @Before
    public void startServer() throws Exception {
        server = Screens.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the service on one chapter and answers the task's row as stored once it is done. */
    private Task download(int comicId, int index) throws InterruptedException {
        Task task = new Task();
        task.setComicId(comicId);
        task.setSourceId(comicId);
        task.setIndex(index);
        task.setTitle("chapter " + index);
        Robolectric.buildService(DownloadService.class, DownloadService.createIntent(RuntimeEnvironment.getApplication(), task))
                .create().startCommand(0, 1);
        assertTrue(DownloadService.isRunning());
        assertTrue(Screens.until(() -> !DownloadService.isRunning(), 5000));
        TaskDao dao = DatabaseMaster.instance().getTaskDao();
        dao.detachAll();
        return dao.load(task.getId());
    }

    @Test
    public void aChapterOfThreePagesLeavesThreeFilesAndAFinishedTask() throws Exception {
        Task task = download(3, 1);
        assertEquals(0, task.getState());
        assertEquals(3, task.getProgress());
        assertEquals(3, task.getMax());
        assertEquals(3, ChapterStorage.getChapterFile(3, 3, 1).listFiles().length);
        for (int num = 1; num <= 3; num++) {
            assertNotNull(ChapterStorage.findPage(ChapterStorage.getChapterFile(3, 3, 1), num));
        }
    }

    @Test
    public void aChapterTheServerDoesNotHaveLeavesAFailedTask() throws Exception {
        assertEquals(5, download(3, 9).getState());
    }
}
