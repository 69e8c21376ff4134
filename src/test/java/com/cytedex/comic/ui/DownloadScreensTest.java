package com.cytedex.comic.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.acgmonster.manga.R;
import com.cytedex.comic.NoExitRule;
import com.cytedex.comic.Screens;
import com.cytedex.comic.dao.DatabaseMaster;
import com.cytedex.comic.dao.Task;
import com.cytedex.comic.model.Comic;
import com.cytedex.comic.service.DownloadService;
import com.cytedex.comic.ui.activity.DownloadActivity;
import com.cytedex.comic.ui.activity.TaskActivity;
import com.cytedex.comic.ui.adapter.TaskAdapter;

import comicserver.ComicServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadScreensTest {

    @Rule
    public final NoExitRule noExit = new NoExitRule();

    private ComicServer server;

    @Before
    public void setUp() throws Exception {
        server = Screens.startServer();
        // chapters 1 and 2 of comic 3 (3 and 4 pages), and one chapter of comic 9
        addTask(3, 1, 1);
        addTask(3, 2, 0);
        addTask(9, 1, 0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static void addTask(int comicId, int index, int state) {
        Task task = new Task();
        task.setComicId(comicId);
        task.setSourceId(comicId);
        task.setIndex(index);
        task.setTitle("Paper Hearts " + index);
        task.setSourceName("Inkwell");
        task.setState(state);
        DatabaseMaster.instance().getTaskDao().insert(task);
    }

    private static RecyclerView layOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    private static String text(RecyclerView list, int row, int id) {
        return ((TextView) layOut(list).getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void taskScreenShowsTheComicsTasksAndTheirProgress() throws Exception {
        Comic comic = new Comic();
        comic.comicId = 3;
        comic.name = "Paper Hearts";
        comic.description = "Letters";
        comic.tags = new String[]{"romance"};
        TaskActivity activity = Screens.open(TaskActivity.class, new Intent().putExtra("COMIC", comic)).get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.ei);
        assertTrue(Screens.until(() -> list.getAdapter().getItemCount() == 2, 5000));
        assertEquals("Paper Hearts", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        assertEquals("1", text(list, 0, android.support.v4.R.id.title));
        assertEquals("Paused", text(list, 0, R.id.cg));
        assertEquals("Downloaded", text(list, 1, R.id.cg));

        // restarting the paused chapter: the service's progress reaches the row
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // the app's binding to the service is recorded as a start too
        shadowOf(app).clearStartedServices();
        activity.downloadTask(((TaskAdapter) list.getAdapter()).getItem(0));
        Screens.idle();
        Robolectric.buildService(DownloadService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        assertTrue(Screens.until(() -> !DownloadService.isRunning() && "Downloaded".equals(text(list, 0, R.id.cg)), 5000));
    }

    @Test
    public void downloadsScreenListsTheComicsWithDownloadsAndOpensTheirTasks() throws Exception {
        DownloadActivity activity = Screens.open(DownloadActivity.class, new Intent()).get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.ei);
        assertTrue(Screens.until(() -> list.getAdapter().getItemCount() == 2, 5000));
        assertEquals("Paper Hearts", text(list, 0, R.id.title));
        assertEquals("Starlit Garden", text(list, 1, R.id.title));

        list.getChildAt(1).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TaskActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(9, ((Comic) next.getSerializableExtra("COMIC")).comicId);
    }
}
