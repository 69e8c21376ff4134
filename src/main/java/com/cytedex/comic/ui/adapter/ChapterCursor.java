/*
 * Walks an array of chapters from a start index: takeNext and takePrevious hand out chapters
 * outward and move two frontier indices, while stepForward and stepBack move the current index
 * only inside what was handed out, returning null at the edges.
 */
package com.cytedex.comic.ui.adapter;

import com.cytedex.comic.model.Chapter;

/**
 * offer methods to locate chapter by traverse
 */

public class ChapterCursor {

    private Chapter[] chapters;
    private int currentIndex;
    private int nextIndex;
    private int previousIndex;

    public ChapterCursor(Chapter[] chapters, int currentIndex) {
        this.chapters = chapters;
        this.currentIndex = currentIndex;
        nextIndex = currentIndex + 1;
        // Example: starting at 5 gives next 6 and previous 5, so the first takePrevious returns
        // chapter 5 itself.
        previousIndex = currentIndex;
    }

    public Chapter peekNext() {
        return nextIndex < chapters.length ? chapters[nextIndex] : null;
    }

    public Chapter peekPrevious() {
        return previousIndex >= 0 ? chapters[previousIndex] : null;
    }

    public Chapter stepForward() {
        return currentIndex + 1 < nextIndex ? chapters[++currentIndex] : null;
    }

    public Chapter stepBack() {
        return currentIndex - 1 > previousIndex ? chapters[--currentIndex] : null;
    }

    public Chapter takeNext() {
        return chapters[nextIndex++];
    }

    public Chapter takePrevious() {
        return chapters[previousIndex--];
    }
}
