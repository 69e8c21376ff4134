/*
 * A pair whose fields can be reassigned. ChapterPresenter uses second as the selected flag of the
 * chapter held in first, and create is shorthand for the constructor.
 */
package com.cytedex.comic.model;

/**
 * Two values whose fields may be reassigned (unlike android.util.Pair).
 */
public class Pair<F, S> {

    public F first;
    public S second;

    public Pair(F first, S second) {
        this.first = first;
        this.second = second;
    }

    public static <F, S> Pair<F, S> create(F first, S second) {
        return new Pair<>(first, second);
    }
}
