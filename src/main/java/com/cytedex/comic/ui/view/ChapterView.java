/*
 * Receives, from the picker's presenter, the chapters selected for download as an ArrayList of
 * Chapter.
 */
package com.cytedex.comic.ui.view;

import com.cytedex.comic.model.Chapter;

import java.util.ArrayList;

/**
 * The chapter picker: gets the chapters chosen for download.
 */
public interface ChapterView extends BaseView {

    void onChaptersChosen(ArrayList<Chapter> chapters);
}
