/*
 * Loads one comic for the detail screen and, when chapters are chosen, records the database rows
 * for their downloads before passing the tasks on. comicId names the comic the screen was opened
 * for and keys every row, while the Comic argument may be a mirror that supplies the chapters.
 * setComicId must therefore come before downloadChapters.
 */
package com.cytedex.comic.presenter;

import android.text.TextUtils;

import com.cytedex.comic.api.RestClient;
import com.cytedex.comic.dao.DatabaseMaster;
import com.cytedex.comic.dao.Download;
import com.cytedex.comic.dao.DownloadDao;
import com.cytedex.comic.dao.Task;
import com.cytedex.comic.manager.TaskManager;
import com.cytedex.comic.model.Chapter;
import com.cytedex.comic.model.Comic;
import com.cytedex.comic.ui.view.DetailView;

import java.util.ArrayList;

import rx.functions.Action1;

/**
 * Loads a comic (or one of its mirrors) for the detail screen, and records the download tasks of
 * chosen chapters.
 */
public class DetailPresenter extends BasePresenter<DetailView> {

    // the comic the screen was opened with: tasks are listed under it, whichever source they use
    private int comicId;

    public void setComicId(int comicId) {
        this.comicId = comicId;
    }

    /** Answers with showComic, or with showError and showLoadError. */
    public void loadComic(int comicId) {
        subscribe(new RestClient().createService().comic(comicId), new Action1<Comic>() {
            @Override
            public void call(Comic comic) {
                // The answer is delivered on the main thread through the base subscribe().
                view.showComic(comic);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // Both error callbacks get the same throwable, in this order.
                view.showError(throwable);
                view.showLoadError(throwable);
            }
        });
    }

    /**
     * One task a chapter of the source comic, waiting (state 4); a chapter queued before keeps its
     * row. The comic gets its row in the downloads list the first time. The view gets the tasks to
     * start.
     */
    public void downloadChapters(Comic comic, ArrayList<Chapter> chapters) {
        DownloadDao downloadDao = DatabaseMaster.instance().getDownloadDao();
        // The check is by the opening comic's id, not comic.comicId, so a mirror's downloads
        // appear under the comic the user opened.
        if (downloadDao.queryBuilder().where(DownloadDao.Properties.ComicId.eq(comicId)).unique() == null) {
            Download download = new Download();
            download.setComicId(comicId);
            download.setTitle(comic.name);
            download.setCover(comic.cover);
            download.setTrackUrl(comic.trackUrl);
            download.setDescription(comic.description);
            download.setGenre(comic.genre);
            download.setSource(comic.source);
            // Tags are joined with commas, so ["a", "b"] is stored as "a,b"; null tags stay null.
            download.setTags(comic.tags == null ? null : TextUtils.join(",", comic.tags));
            downloadDao.insert(download);
        }
        ArrayList<Task> tasks = new ArrayList<>();
        for (Chapter chapter : chapters) {
            // Keyed by the opening comic, the source comic and the chapter index, so the same
            // chapter taken from another mirror is a separate task.
            Task task = TaskManager.getInstance().getTask(comicId, comic.comicId, chapter.index);
            if (task == null) {
                task = new Task();
                task.setComicId(comicId);
                task.setSourceId(comic.comicId);
                task.setIndex(chapter.index);
                task.setTitle(chapter.title);
                task.setSourceName(comic.source);
            }
            // Set even on a task found here, whatever its state was before, so every chosen
            // chapter is queued again.
            task.setState(4);
            // Saves a new task, or overwrites the row of the task that was found.
            DatabaseMaster.instance().getTaskDao().insertOrReplace(task);
            tasks.add(task);
        }
        view.showTasks(tasks);
    }
}
