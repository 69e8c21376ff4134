/*
 * Callbacks for the chapters tab: load progress, then the Comic or its error, and chapter-list
 * actions such as resuming reading, reversing the order and opening the full list. Queued download
 * Tasks come back through onDownloadStarted, and notifyChapter passes a colour int.
 */
package com.cytedex.comic.ui.view;

import com.cytedex.comic.dao.Task;
import com.cytedex.comic.model.Comic;

import java.util.ArrayList;

/**
 * The chapters tab of the detail screen.
 */
public interface ChapterTabView extends BaseView {

    void onPageProgress(int progress);

    void showComic(Comic comic);

    void showError(Throwable t);

    /** Highlights the last-read chapter in this colour. */
    void notifyChapter(int color);

    void resumeReading();

    void toggleOrder();

    void openChapterList();

    /** Starts the download of the tasks just queued. */
    void onDownloadStarted(ArrayList<Task> tasks);
}
