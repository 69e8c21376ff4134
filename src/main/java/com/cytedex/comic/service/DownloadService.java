/*
 * Runs queued chapter downloads on one background thread and keeps a shared queue, guarded by the
 * service's own lock, as the single record of which tasks are still wanted. onStartCommand adds
 * tasks to the queue and hands each one a run of download. stopTask takes a task out of the queue,
 * and download checks the queue before each page, so removal is the only stop signal. When the
 * queue empties, stopWhenIdle stops the service with the latest start id.
 */
package com.cytedex.comic.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.provider.DocumentFile;

import com.cytedex.comic.api.RestClient;
import com.cytedex.comic.dao.DatabaseMaster;
import com.cytedex.comic.dao.Task;
import com.cytedex.comic.event.BusEvent;
import com.cytedex.comic.event.EventBus;
import com.cytedex.comic.log.Logger;
import com.cytedex.comic.model.Comic;
import com.cytedex.comic.model.ImageUrl;
import com.cytedex.comic.storage.ChapterStorage;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads chapters, one at a time: the pages of a task's chapter go from the comic server into
 * the chapter's folder of ChapterStorage, named by their number. The Task rows keep the state
 * (0 finished, 1 paused, 2 preparing, 3 downloading, 4 waiting, 5 failed) and the progress;
 * progress, pause and failure are posted on the EventBus for the task screen.
 */
public class DownloadService extends Service {

    /** Data: long[]{task id, progress, max}. */
    public static final int EVENT_PROGRESS = 140;
    /** Data: the task id (Long). */
    public static final int EVENT_PAUSED = 141;
    /** Data: the task id (Long); the task failed. */
    public static final int EVENT_FAILED = 142;

    /**
     * The intent extra that carries the serialized list of tasks from createIntent to
     * onStartCommand.
     */
    private static final String EXTRA_TASKS = "TASKS";
    // tasks waiting or downloading
    private static final AtomicInteger RUNNING = new AtomicInteger();

    /**
     * One thread runs the queued downloads one after another, which is why current never holds
     * more than one task.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    // the waiting and downloading tasks by id; stopping a task takes it out
    private final Map<Long, Task> queue = new HashMap<>();
    /**
     * Read and written only under the lock; stopTask compares against it to tell the task in
     * progress from a waiting one.
     */
    private Task current;
    /**
     * Kept so that stopSelf(lastStartId) stops the service only if no newer start command has
     * arrived since, because stopSelf(int) compares against the most recent start id.
     */
    private int lastStartId;
    private final DownloadBinder binder = new DownloadBinder();

    public class DownloadBinder extends Binder {
        public DownloadService getService() {
            return DownloadService.this;
        }
    }

    public static Intent createIntent(Context context, Task task) {
        ArrayList<Task> tasks = new ArrayList<>();
        tasks.add(task);
        return createIntent(context, tasks);
    }

    public static Intent createIntent(Context context, ArrayList<Task> tasks) {
        return new Intent(context, DownloadService.class).putExtra(EXTRA_TASKS, tasks);
    }

    /** True while a task waits or downloads. */
    public static boolean isRunning() {
        return RUNNING.get() > 0;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /** Queues the intent's tasks that are not queued yet; each is recorded as waiting (4). */
    @Override
    @SuppressWarnings("unchecked")
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With START_NOT_STICKY the system does not restart the service with a null intent, so the
        // intent here is one that was sent to startService.
        List<Task> tasks = (List<Task>) intent.getSerializableExtra(EXTRA_TASKS);
        synchronized (this) {
            lastStartId = startId;
            for (final Task task : tasks) {
                // A task id that is already waiting or downloading is skipped, so sending the same
                // task twice neither resets its row nor gives it a second run.
                if (queue.containsKey(task.getId())) {
                    continue;
                }
                task.setState(4);
                // insertOrReplace writes the row even when it did not exist before, so waiting is
                // recorded before the run starts.
                DatabaseMaster.instance().getTaskDao().insertOrReplace(task);
                queue.put(task.getId(), task);
                // Each increment here is matched by one decrement in the run of download scheduled
                // just below, either on its early exit or in its finally block.
                RUNNING.incrementAndGet();
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        download(task);
                    }
                });
            }
            // This stops the service only when the queue is still empty, as for an intent whose
            // task list was empty while nothing else was queued.
            stopWhenIdle();
        }
        return START_NOT_STICKY;
    }

    /** Stops the task: a waiting one is paused at once, a downloading one after its current page. */
    public void stopTask(Long id) {
        Task task;
        synchronized (this) {
            task = queue.remove(id);
            // A task missing from the queue was already stopped or finished. The current task is
            // only removed here: its own loop sees the removal and pauses it, so pausing it here
            // too would record the pause twice.
            if (task == null || task == current) {
                return;
            }
        }
        // Paused outside the lock, since pausing writes the row and posts an event.
        pause(task);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        executor.shutdownNow();
    }

    private void download(Task task) {
        synchronized (this) {
            // The comparison is by identity. If the task was stopped and then queued again under
            // the same id, the queue holds a new Task object, so this older run exits and the
            // newer run does the download.
            if (queue.get(task.getId()) != task) {
                // stopped while waiting
                RUNNING.decrementAndGet();
                stopWhenIdle();
                return;
            }
            current = task;
        }
        try {
            task.setState(2);
            save(task);
            // The page list is fetched blocking on the executor thread while the row shows
            // preparing (2).
            List<ImageUrl> pages = new RestClient().createService().chapterPages(task.getSourceId(), task.getIndex()).toBlocking().first();
            DocumentFile chapter = ChapterStorage.getChapterFile(task.getComicId(), task.getSourceId(), task.getIndex());
            task.setState(3);
            task.setMax(pages.size());
            // Progress counts every page, kept or fetched: with 20 pages of which 12 were kept, it
            // still steps from 1 to 20. State 3 reaches the row with the first save in the loop.
            // With no pages the loop is skipped and the task goes straight to finished (0).
            task.setProgress(0);
            // Listed once before the loop, so pages written during this run are never in it.
            Map<String, DocumentFile> kept = ChapterStorage.listPages(chapter);
            for (ImageUrl page : pages) {
                // Checked before each page, so a stop that arrives during a page takes effect once
                // that page is saved.
                if (isStopped(task)) {
                    pause(task);
                    return;
                }
                // pages kept from an earlier run are not fetched again
                if (!kept.containsKey(String.valueOf(page.getNum()))) {
                    savePage(chapter, page);
                }
                task.setProgress(task.getProgress() + 1);
                save(task);
                EventBus.getInstance().post(new BusEvent(EVENT_PROGRESS, new long[]{task.getId(), task.getProgress(), task.getMax()}));
            }
            task.setState(0);
            save(task);
        } catch (Exception e) {
            Logger.error("DownloadService", "task %d failed: %s", task.getId(), e);
            // A failure after the task was stopped, such as one while a page was in flight, is
            // recorded as a pause rather than a failure.
            if (isStopped(task)) {
                pause(task);
            } else {
                task.setState(5);
                save(task);
                EventBus.getInstance().post(new BusEvent(EVENT_FAILED, task.getId()));
            }
        } finally {
            synchronized (this) {
                // Removed only if this exact object is still queued. A stopped task is already
                // gone, and a same-id task queued again after the stop must stay for its own run.
                if (queue.get(task.getId()) == task) {
                    queue.remove(task.getId());
                }
                current = null;
                RUNNING.decrementAndGet();
                stopWhenIdle();
            }
        }
    }

    /**
     * Reads the queue under the same lock as its writers, because the HashMap is shared with the
     * thread that calls onStartCommand and stopTask.
     */
    private synchronized boolean isStopped(Task task) {
        return queue.get(task.getId()) != task;
    }

    private void pause(Task task) {
        task.setState(1);
        save(task);
        EventBus.getInstance().post(new BusEvent(EVENT_PAUSED, task.getId()));
    }

    // a deleted task's row stays deleted: update changes no row then
    private void save(Task task) {
        DatabaseMaster.instance().getTaskDao().update(task);
    }

    private void stopWhenIdle() {
        if (queue.isEmpty()) {
            stopSelf(lastStartId);
        }
    }

    /** Saves the first of the page's URLs that the server answers, sending the Referer of its host. */
    private void savePage(DocumentFile chapter, ImageUrl page) throws IOException {
        // Holds the last error seen; if the page has no URLs at all, this first one is what gets
        // thrown.
        IOException failure = new IOException("page " + page.getNum() + " has no URL");
        // URLs are tried in order. If the first answers 404 and the second 200, the page comes
        // from the second and the 404 is dropped.
        for (String url : page.getUrl()) {
            Request.Builder request = new Request.Builder().url(url);
            String referrer = Comic.referrerFromUrl(url);
            if (referrer != null) {
                request.header("Referer", referrer);
            }
            try {
                Response response = RestClient.CLIENT.newCall(request.build()).execute();
                try {
                    if (response.isSuccessful()) {
                        // The whole body is read before the file is made, so a read that fails
                        // leaves no file behind and the next URL is tried.
                        byte[] bytes = response.body().bytes();
                        // The file is named by the page number alone, with the response's MIME
                        // type or image/png; listPages ignores any extension when it matches names
                        // later.
                        DocumentFile file = chapter.createFile(response.header("Content-Type", "image/png"), String.valueOf(page.getNum()));
                        OutputStream out = getContentResolver().openOutputStream(file.getUri());
                        try {
                            out.write(bytes);
                        } finally {
                            out.close();
                        }
                        return;
                    }
                    failure = new IOException(url + " answered " + response.code());
                } finally {
                    // Closed on every path, success included, so each response is released before
                    // the next URL or page.
                    response.close();
                }
            } catch (IOException e) {
                failure = e;
            }
        }
        throw failure;
    }
}
