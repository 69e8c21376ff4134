/*
 * Reader callbacks. Pages arrive as TypedItem lists, either as a chapter's data or prepended or
 * appended to the items already shown. The presenter also scrolls to a position, reports the
 * current Chapter and reads the 1-based current page. It hands over split-page halves with a
 * Semaphore that the view releases once the insert is done, so the caller can wait on it. Separate
 * calls report load, network, empty-page and no-neighbour-chapter errors.
 */
package com.cytedex.comic.ui.view;

import com.cytedex.comic.model.Chapter;
import com.cytedex.comic.model.ImageUrl;
import com.cytedex.comic.ui.adapter.item.TypedItem;

import java.util.List;
import java.util.concurrent.Semaphore;

/**
 * The reader: pages of the loaded chapters, and the reader's errors.
 */
public interface ReaderView extends BaseView {

    void onChapterDataLoaded(List<TypedItem> typedItems);

    void prependItems(List<TypedItem> items);

    void appendItems(List<TypedItem> items);

    void scrollToPosition(int position);

    void onChapterChanged(Chapter chapter);

    /** The 1-based page of its chapter that the reader shows. */
    int getCurrentPage();

    /** Inserts the second half of a split long page next to it, then releases the semaphore. */
    void insertImage(ImageUrl image, Semaphore semaphore);

    void showLoadError();

    void showNetworkError();

    void showNoPreviousChapter();

    void showNoNextChapter();

    void showEmptyPage();
}
