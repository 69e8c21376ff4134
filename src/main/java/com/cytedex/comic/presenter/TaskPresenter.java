/*
 * Keeps the task screen of one comic current. The listed rows come from TaskManager through
 * loadTasks, and live changes come from DownloadService's events, which attachView starts to
 * forward once the view is set. Both loaders run through the presenter's subscribe and report
 * errors through one shared handler. loadSourceComic builds a Comic from finished task rows alone,
 * so the reader can open the chapters already on disk.
 */
package com.cytedex.comic.presenter;

import com.cytedex.comic.dao.Task;
import com.cytedex.comic.event.BusEvent;
import com.cytedex.comic.event.EventBus;
import com.cytedex.comic.manager.TaskManager;
import com.cytedex.comic.model.Chapter;
import com.cytedex.comic.model.Comic;
import com.cytedex.comic.service.DownloadService;
import com.cytedex.comic.ui.view.TaskView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.functions.Action1;

/**
 * The download tasks of one comic: the rows from the database, and DownloadService's progress,
 * pause and failure events for as long as the view is attached.
 */
public class TaskPresenter extends BasePresenter<TaskView> {

    /**
     * Shared by both loaders, so any failure of either goes to the view's onError.
     */
    private final Action1<Throwable> onError = new Action1<Throwable>() {
        @Override
        public void call(Throwable throwable) {
            view.onError(throwable);
        }
    };

    @Override
    public void attachView(TaskView view) {
        super.attachView(view);
        // The bus subscription is handed to addSubscription along with the presenter's other
        // subscriptions.
        addSubscription(EventBus.getInstance().toObservable().subscribe(new Action1<BusEvent>() {
            @Override
            public void call(BusEvent event) {
                // Events with any other code fall through the switch and are ignored.
                switch (event.getCode()) {
                    case DownloadService.EVENT_PROGRESS:
                        long[] progress = (long[]) event.getData();
                        // The field is reached through TaskPresenter.this because the attachView
                        // parameter, also called view, would otherwise be the one in scope. The
                        // long[] holds task id, progress and max in that order, and the last two
                        // are narrowed to int for the view.
                        TaskPresenter.this.view.onTaskProgress(progress[0], (int) progress[1], (int) progress[2]);
                        break;
                    case DownloadService.EVENT_PAUSED:
                        TaskPresenter.this.view.onTaskPaused((Long) event.getData());
                        break;
                    case DownloadService.EVENT_FAILED:
                        TaskPresenter.this.view.onTaskFailed((Long) event.getData());
                        break;
                }
            }
        }));
    }

    // the tasks of the origin comic, from all its sources
    public void loadTasks(final int comicId) {
        subscribe(Observable.fromCallable(new Callable<List<Task>>() {
            @Override
            public List<Task> call() {
                return TaskManager.getInstance().getTasks(comicId);
            }
        }), new Action1<List<Task>>() {
            @Override
            public void call(List<Task> tasks) {
                view.showTasks(tasks);
            }
        }, onError);
    }

    /**
     * The source comic with its downloaded chapters, from the origin comic and the finished task
     * rows, so that they open in the reader without the server.
     */
    public void loadSourceComic(final Comic origin, final int sourceId, Action1<Comic> callback) {
        subscribe(Observable.fromCallable(new Callable<Comic>() {
            @Override
            public Comic call() {
                Comic comic = new Comic();
                // The built comic and each of its chapters carry the source id as comicId, while
                // the name is taken from the origin comic.
                comic.comicId = sourceId;
                comic.name = origin.name;
                comic.chapters = new ArrayList<>();
                for (Task task : TaskManager.getInstance().getTasks(origin.comicId)) {
                    // Only rows of the asked source whose download finished are kept. For example,
                    // tasks (source 3, finished), (source 3, downloading) and (source 5, finished)
                    // with sourceId 3 yield one chapter. Chapters keep the order getTasks returns.
                    if (task.getSourceId() == sourceId && task.isFinish()) {
                        Chapter chapter = new Chapter();
                        chapter.comicId = sourceId;
                        chapter.index = task.getIndex();
                        chapter.title = task.getTitle();
                        comic.chapters.add(chapter);
                    }
                }
                return comic;
            }
        }), callback, onError);
    }
}
