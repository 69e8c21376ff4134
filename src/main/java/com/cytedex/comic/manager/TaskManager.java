/*
 * Singleton queries over download tasks: per comic, per chapter, and the comics and Download rows
 * that have tasks, all through DatabaseMaster's DAOs.
 */
package com.cytedex.comic.manager;

import com.cytedex.comic.dao.DatabaseMaster;
import com.cytedex.comic.dao.Download;
import com.cytedex.comic.dao.DownloadDao;
import com.cytedex.comic.dao.Task;
import com.cytedex.comic.dao.TaskDao;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class TaskManager {
    private static final TaskManager INSTANCE = new TaskManager();

    public static TaskManager getInstance() {
        return INSTANCE;
    }

    // the download tasks of an origin comic, from all its sources, in chapter order
    public List<Task> getTasks(int comicId) {
        // Sorted by Index only, so tasks of different sources with the same index come in no fixed
        // order.
        return DatabaseMaster.instance().getTaskDao().queryBuilder()
                .where(TaskDao.Properties.ComicId.eq(comicId)).orderAsc(TaskDao.Properties.Index).list();
    }

    // the origin comics that have tasks, in the order of their first task
    public Set<Integer> getComicIds() {
        // LinkedHashSet drops repeats and keeps first-seen order; every task row is loaded just to
        // collect these ids.
        Set<Integer> comicIds = new LinkedHashSet<>();
        for (Task task : DatabaseMaster.instance().getTaskDao().loadAll()) {
            comicIds.add(task.getComicId());
        }
        return comicIds;
    }

    // the stored comics that have tasks, in the order they were first queued
    public List<Download> getDownloads() {
        return DatabaseMaster.instance().getDownloadDao().queryBuilder()
                .where(DownloadDao.Properties.ComicId.in(getComicIds())).list();
    }

    // the task of one chapter, null when it was never queued
    public Task getTask(int comicId, int sourceId, int index) {
        // unique() throws if two tasks share comicId, sourceId and index.
        return DatabaseMaster.instance().getTaskDao().queryBuilder()
                .where(TaskDao.Properties.ComicId.eq(comicId), TaskDao.Properties.SourceId.eq(sourceId),
                        TaskDao.Properties.Index.eq(index)).unique();
    }

    public void deleteTask(Task task) {
        DatabaseMaster.instance().getTaskDao().delete(task);
    }
}
