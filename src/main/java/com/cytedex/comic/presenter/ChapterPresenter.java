/*
 * Turns the picker's selection rows into the list of chosen chapters and passes it to the view.
 */
package com.cytedex.comic.presenter;

import com.cytedex.comic.model.Chapter;
import com.cytedex.comic.model.Pair;
import com.cytedex.comic.ui.view.ChapterView;

import java.util.ArrayList;
import java.util.List;

/**
 * The chapter picker's choice.
 */
public class ChapterPresenter extends BasePresenter<ChapterView> {

    /** Hands the view the chapters whose pair is selected, in the rows' order. */
    public void downloadChapters(List<Pair<Chapter, Boolean>> pairs) {
        ArrayList<Chapter> chapters = new ArrayList<>();
        for (Pair<Chapter, Boolean> pair : pairs) {
            // Each pair's second must be non-null, since it is unboxed here. With no selected
            // rows, the view gets an empty list.
            if (pair.second) {
                chapters.add(pair.first);
            }
        }
        view.onChaptersChosen(chapters);
    }
}
