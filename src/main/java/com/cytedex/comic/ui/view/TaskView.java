package com.cytedex.comic.ui.view;

/**
 * The download tasks of one comic.
 */
public interface TaskView extends BaseView {

    void onError(Throwable throwable);

    void onTaskProgress(long id, int progress, int max);

    void onTaskPaused(long id);

    void onTaskCancelled(long id);
}
