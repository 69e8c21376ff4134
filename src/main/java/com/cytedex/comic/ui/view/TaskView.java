/*
 * Download-task callbacks: the task list and a general error, then per-task progress, pause and
 * failure, each keyed by the task's long id.
 */
package com.cytedex.comic.ui.view;

import com.cytedex.comic.dao.Task;

import java.util.List;

/**
 * The download tasks of one comic.
 */
public interface TaskView extends BaseView {

    void onError(Throwable throwable);

    void showTasks(List<Task> tasks);

    void onTaskProgress(long id, int progress, int max);

    void onTaskPaused(long id);

    void onTaskFailed(long id);
}
