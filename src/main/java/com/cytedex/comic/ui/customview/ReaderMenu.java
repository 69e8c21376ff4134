/*
 * Drives the reader's overlay menu. The host passes the comic, then each chapter with its page
 * count, and keeps the page current through setCurrentPage. The menu forwards every tap and every
 * user seek to a single ReaderMenuCallback. The seek bar counts from 0 and pages count from 1, so
 * values shift by one in each direction. setCallback must come before any tap or any show or hide.
 * setData must come before setChapter, which shortens the chapter name using the comic name.
 */
package com.cytedex.comic.ui.customview;

import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import com.acgmonster.manga.R;
import com.cytedex.comic.model.Chapter;
import com.cytedex.comic.model.Comic;

/**
 * The reader's menu over the pages, hidden until show(): a toolbar (back, the comic, the chapter
 * with the page counter, the items of menu/reader) and a bottom bar (rotate, a page seek bar,
 * reader settings). Every button and item goes to the callback by its id, back as android.R.id.home.
 */
public class ReaderMenu extends FrameLayout implements View.OnClickListener, Toolbar.OnMenuItemClickListener,
        SeekBar.OnSeekBarChangeListener {

    public interface ReaderMenuCallback {

        void onMenuItemClick(int id);

        void onVisibilityChanged(boolean visible);

        /** The user moved the seek bar to this 1-based page. */
        void onProgressChanged(int page);
    }

    private final Toolbar toolbar;
    private final SeekBar seekBar;
    private ReaderMenuCallback callback;
    private String comicName;
    /**
     * Empty until setChapter, so an early subtitle shows only the page counter.
     */
    private String chapterName = "";
    /**
     * Starts at 1 so the subtitle reads 1/1 before any chapter is set.
     */
    private int totalPages = 1;
    /**
     * Kept across chapters: setChapter shows it again against the new total, so the host sets the
     * real page after each setChapter.
     */
    private int page = 1;

    public ReaderMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.reader_menu, this);
        toolbar = (Toolbar) findViewById(R.id.reader_toolbar);
        toolbar.inflateMenu(R.menu.reader);
        toolbar.setOnMenuItemClickListener(this);
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onMenuItemClick(android.R.id.home);
            }
        });
        // These two views report their own ids through onClick.
        findViewById(R.id.ib).setOnClickListener(this);
        findViewById(R.id.id).setOnClickListener(this);
        seekBar = (SeekBar) findViewById(R.id.reader_seek);
        seekBar.setOnSeekBarChangeListener(this);
        // a tap on the empty area between the bars hides the menu
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
        // Starts hidden; only show() makes it visible.
        setVisibility(GONE);
    }

    public void setCallback(ReaderMenuCallback callback) {
        this.callback = callback;
    }

    public void setData(Comic comic) {
        comicName = comic.name;
        toolbar.setTitle(comic.name);
    }

    public void setChapter(Chapter chapter, int totalPages) {
        chapterName = chapter.getShortName(comicName);
        this.totalPages = totalPages;
        // The maximum is the page count minus one because progress 0 is page 1; for example, 20
        // pages give progress 0 to 19.
        seekBar.setMax(totalPages - 1);
        // Redraws the subtitle and seek bar with the new chapter name and total.
        setCurrentPage(page);
    }

    /** Shows the 1-based page of the chapter as "chapter page/total" and on the seek bar. */
    public void setCurrentPage(int page) {
        this.page = page;
        toolbar.setSubtitle(chapterName + "  " + page + "/" + totalPages);
        // Setting progress from code calls onProgressChanged with fromUser false, so the change is
        // not echoed back to the callback.
        seekBar.setProgress(page - 1);
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    public void show() {
        setVisibility(VISIBLE);
        callback.onVisibilityChanged(true);
    }

    public void hide() {
        // The guard stops a repeated hide from reporting invisibility a second time.
        if (isShowing()) {
            setVisibility(GONE);
            callback.onVisibilityChanged(false);
        }
    }

    @Override
    public void onClick(View v) {
        callback.onMenuItemClick(v.getId());
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        callback.onMenuItemClick(item.getItemId());
        // Returning true marks the item as handled.
        return true;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            // Progress 0 is reported as page 1.
            callback.onProgressChanged(progress + 1);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
