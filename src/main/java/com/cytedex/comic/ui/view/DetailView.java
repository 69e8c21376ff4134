/*
 * Detail-screen callbacks: the loaded Comic, two separate error paths (showError and
 * showLoadError), and the list of download Tasks just queued.
 */
package com.cytedex.comic.ui.view;

import com.cytedex.comic.dao.Task;
import com.cytedex.comic.model.Comic;

import java.util.ArrayList;

/**
 * A comic's detail screen.
 */
public interface DetailView extends BaseView {

    void showComic(Comic comic);

    void showError(Throwable e);

    void showLoadError(Throwable e);

    /** The download tasks just queued. */
    void showTasks(ArrayList<Task> tasks);
}
