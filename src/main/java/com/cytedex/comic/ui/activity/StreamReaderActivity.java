/*
 * Shows chapter pages as one continuous RecyclerView list. Paging buttons scroll by one screen,
 * and a scroll listener follows the first visible item to update the page shown and to switch
 * chapters when that item's chapter index changes. When scrolling stops at the very first or very
 * last item, the previous or next chapter is loaded. lastVisiblePosition is the shared position
 * state: the listener updates it, prependItems shifts it, and getCurrentPosition reports it.
 */
package com.cytedex.comic.ui.activity;

import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.acgmonster.manga.R;
import com.cytedex.comic.ComicApplication;
import com.cytedex.comic.log.Logger;
import com.cytedex.comic.model.ImageUrl;
import com.cytedex.comic.ui.customview.ReaderMenu;
import com.cytedex.comic.ui.view.ReaderView;
import com.cytedex.comic.util.AppUtils;

import java.util.List;

public class StreamReaderActivity extends BaseReaderActivity implements View.OnClickListener,ReaderView, ReaderMenu.ReaderMenuCallback {

    /**
     * The adapter position last handled as the first visible item; the scroll listener compares
     * new positions against it.
     */
    private int lastVisiblePosition;
    /** Whether stopping at the first or the last item loads the chapter before or after. */
    private boolean canLoadPrevious = true;
    private boolean canLoadNext = true;

    @Override
    public ComicApplication getApp() {
        return ComicApplication.instance;
    }

    // direction 1 scrolls vertically, 0 and 2 scroll horizontally in opposite ways
    @Override
    protected void pageBackward(RecyclerView recyclerView) {
        // Direction 2 mirrors direction 0, so going back scrolls right there, for example by +1080
        // on a 1080-pixel-wide screen. Any other direction value does nothing.
        int direction = getReadingDirection();
        if (direction == 1){
            recyclerView.smoothScrollBy(0,-AppUtils.getScreenHeight(getApplication()));
        }else if (direction == 0){
            recyclerView.smoothScrollBy(-AppUtils.getScreenWidth(getApplication()), 0);
        }else if (direction == 2) {
            recyclerView.smoothScrollBy(AppUtils.getScreenWidth(getApplication()), 0);
        }
    }

    @Override
    public void scrollToPosition(int position) {
        super.scrollToPosition(position);
    }

    @Override
    protected void pageForward(RecyclerView recyclerView) {
        // Same mapping as pageBackward with the signs reversed; direction 2 pages forward by
        // scrolling left.
        int direction = getReadingDirection();
        if (direction == 1){
            recyclerView.smoothScrollBy(0,AppUtils.getScreenHeight(getApplication()));
        }else if (direction == 0){
            recyclerView.smoothScrollBy(AppUtils.getScreenWidth(getApplication()), 0);
        }else if (direction == 2){
            recyclerView.smoothScrollBy(-AppUtils.getScreenWidth(getApplication()), 0);
        }
    }

    @Override
    public void prependItems(List items) {
        super.prependItems(items);
        // Prepending shifts existing items by items.size(). For example, prepending 20 pages while
        // at position 3 moves the tracked item to 23.
        lastVisiblePosition += items.size();
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Relies on recyclerView having been set up by super.initViews.
        recyclerView.addOnScrollListener(scrollListener);
    }

    @Override
    protected void initAdapter() {
        super.initAdapter();
        adapter.setDisplayMode(1);
        if (decorationEnabled){
            // Uses the adapter, so it must come after super.initAdapter.
            recyclerView.addItemDecoration(adapter.createItemDecoration());
        }
    }

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            try {
                int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

                // The equality check makes the work below run once per new first item rather than
                // on every scrolled pixel.
                if (adapter.getItem(firstVisibleItem).getData() instanceof ImageUrl && firstVisibleItem != lastVisiblePosition){
                    ImageUrl image = (ImageUrl) adapter.getItem(firstVisibleItem).getData();
                    // Assumes the previously tracked item is also an ImageUrl and still in range;
                    // if not, the exception is caught below and this event is dropped.
                    int lastChapterIndex = ((ImageUrl)adapter.getItem(lastVisiblePosition).getData()).getChapterIndex();
                    // a chapter boundary was crossed; the scroll sign tells forward from backward
                    if (lastChapterIndex != image.getChapterIndex()) {
                        // The chapter to switch to is chosen from the sign of the scroll, not from
                        // the two indices. For example, going from chapter 4 to chapter 5 while
                        // scrolling vertically with dy > 0 calls switchToNextChapter. In direction
                        // 2 a positive dx means the previous chapter.
                        switch (readingDirection) {
                            case 1:
                                if (dy > 0) {
                                    readerPresenter.switchToNextChapter();
                                } else if (dy < 0) {
                                    readerPresenter.switchToPreviousChapter();
                                }
                                break;
                            case 0:
                                if (dx > 0) {
                                    readerPresenter.switchToNextChapter();
                                } else if (dx < 0) {
                                    readerPresenter.switchToPreviousChapter();
                                }
                                break;
                            case 2:
                                if (dx > 0) {
                                    readerPresenter.switchToPreviousChapter();
                                } else if (dx < 0) {
                                    readerPresenter.switchToNextChapter();
                                }
                                break;
                        }
                    }
                    // Page and position update even when no chapter switch happened, before
                    // the menu shows the page.
                    currentPage = image.getNum();
                    lastVisiblePosition = firstVisibleItem;
                    showCurrentPage();
                }
            }catch (Exception e){
                Logger.error(StreamReaderActivity.class.getSimpleName(), "onScrolled exception = %s", e.getMessage());
            }
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            switch (newState){
                case RecyclerView.SCROLL_STATE_IDLE:
                    // Checked only when scrolling stops. Position 0 must be first visible and the
                    // list must be unable to scroll further up.
                    if (canLoadPrevious && layoutManager.findFirstVisibleItemPosition() == 0 && !ViewCompat.canScrollVertically(recyclerView,-1)){
                        readerPresenter.loadPreviousChapter();
                    }

                    // If the whole list fits on the screen, both this check and the one above can
                    // pass, and both chapters are requested.
                    if (canLoadNext && layoutManager.findLastVisibleItemPosition() == adapter.getItemCount() - 1 && !ViewCompat.canScrollVertically(recyclerView,1)){
                        readerPresenter.loadNextChapter();
                    }
                    break;
            }
        }
    };

    @Override
    protected int getCurrentPosition() {
        // Returns the tracked position rather than querying the layout manager again.
        return lastVisiblePosition;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.af;
    }
}
