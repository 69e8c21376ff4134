/*
 * Runs a paged comic reader on a RecyclerViewPager and keeps the current position, page number and
 * presenter in step with the user's movement. The pager calls onPageChanged after each settled
 * page change, which updates currentPage, may ask for a neighbouring chapter at either end and
 * reports forward or backward movement. The scroll listener set up in initViews tracks the first
 * visible image item in lastReadIndex. pageForward and pageBackward start from that index and turn
 * the reading direction into a scroll target. initAdapter must run for page-change callbacks to
 * arrive, because it registers this activity with the pager.
 */
package com.cytedex.comic.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import com.acgmonster.manga.R;
import com.cytedex.comic.ComicApplication;
import com.cytedex.comic.model.ImageUrl;
import com.cytedex.comic.ui.adapter.item.TypedItem;
import com.cytedex.comic.ui.customview.rvp.RecyclerViewPager;
import com.cytedex.comic.log.Logger;

import java.util.List;

public class PageReaderActivity extends BaseReaderActivity implements RecyclerViewPager.OnPageChangedListener {

    @Override
    public ComicApplication getApp() {
        return ComicApplication.instance;
    }

    /**
     * Both positions must be non-negative, so a call with -1 for either side changes nothing.
     * Movement is reported only when the page numbers differ. A non-image item counts as page -1:
     * going from position 3 (page 4) to position 4 (page 5) calls onMovedForward, and two
     * neighbouring non-image items report nothing.
     */
    @Override
    public void onPageChanged(int oldLocalPosition, int newLocalPosition) {
        Logger.log("PageReaderActivity", "OnPageChanged oldPosition = %s, newPosition = %s", oldLocalPosition, newLocalPosition);
        if(oldLocalPosition >= 0 && newLocalPosition >= 0) {
            // With doubleTapEnabled set, landing on the first item asks for the previous chapter.
            // With zoomEnabled set, landing on the last item asks for the next one. With a single
            // item, both can fire on the same change.
            if (doubleTapEnabled && newLocalPosition == 0) {
                readerPresenter.loadPreviousChapter();
            }
            if (zoomEnabled && newLocalPosition == adapter.getItemCount() - 1) {
                readerPresenter.loadNextChapter();
            }
            // currentPage and the page indicator change only when the new item carries an
            // ImageUrl, so a non-image item leaves the last page shown.
            int newPageNum = -1;
            if (adapter.getItem(newLocalPosition).getData() instanceof ImageUrl) {
                currentPage = newPageNum = ((ImageUrl) adapter.getItem(newLocalPosition).getData()).getNum();
                showCurrentPage();
            }
            int oldPageNum = -1;
            if (adapter.getItem(oldLocalPosition).getData() instanceof ImageUrl) {
                oldPageNum = ((ImageUrl) adapter.getItem(oldLocalPosition).getData()).getNum();
            }
            if (newPageNum != oldPageNum) {
                if (newLocalPosition > oldLocalPosition) {
                    readerPresenter.onMovedForward();
                } else if (newLocalPosition < oldLocalPosition) {
                    readerPresenter.onMovedBackward();
                }
            }
        }
    }

    /**
     * Direction 1 steps to lastReadIndex - 1, clamped at 0, so at index 0 it re-scrolls to 0.
     * Direction 0 does nothing at 0. Direction 2 reverses the axis and steps to lastReadIndex + 1
     * unless already on the last item. Any other value does nothing.
     */
    @Override
    protected void pageBackward(RecyclerView recyclerView) {
        int readingDirection = getReadingDirection();
        if (readingDirection == 1) {
            recyclerView.smoothScrollToPosition(Math.max(0, lastReadIndex - 1));
        } else if (readingDirection == 0) {
            if (lastReadIndex > 0) {
                recyclerView.smoothScrollToPosition(lastReadIndex - 1);
            }
        } else if (readingDirection == 2) {
            if (lastReadIndex < adapter.getItemCount() - 1) {
                recyclerView.smoothScrollToPosition(lastReadIndex + 1);
            }
        }
    }

    @Override
    public void prependItems(List items) {
        // After the base class adds the items, the pager is asked to refresh its pages so the
        // added items are included in its paging.
        super.prependItems(items);
        ((RecyclerViewPager) recyclerView).refreshPages();
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Any change of scroll state hides the reader menu. Each scroll moves lastReadIndex and
        // currentPage to the first visible item, but only when that item is an image, so non-image
        // items never become the base for pageForward or pageBackward.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                Logger.log("PageReaderActivity", "onScrollStateChanged sortMode = %s", newState);
                readerMenu.hide();
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                Logger.log("PageReaderActivity", "onScrolled dx = %s, dy = %s", dx, dy);
                int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                if (firstVisibleItemPosition != lastReadIndex
                        && adapter.getItem(firstVisibleItemPosition).getData() instanceof ImageUrl) {
                    ImageUrl imageUrl = (ImageUrl) adapter.getItem(firstVisibleItemPosition).getData();
                    currentPage = imageUrl.getNum();
                    lastReadIndex = firstVisibleItemPosition;
                }
            }
        });
    }

    /**
     * Directions 0 and 1 both advance to lastReadIndex + 1 and stop at the last item. Direction 2
     * moves to lastReadIndex - 1, clamped at 0. Other values do nothing.
     */
    @Override
    protected void pageForward(RecyclerView recyclerView) {
        int readingDirection = getReadingDirection();
        if (readingDirection == 1) {
            if (lastReadIndex < adapter.getItemCount() - 1) {
                recyclerView.smoothScrollToPosition(lastReadIndex + 1);
            }
        } else if (readingDirection == 0) {
            if (lastReadIndex < adapter.getItemCount() - 1) {
                recyclerView.smoothScrollToPosition(lastReadIndex + 1);
            }
        } else if (readingDirection == 2) {
            recyclerView.smoothScrollToPosition(Math.max(0, lastReadIndex - 1));
        }
    }

    @Override
    protected void initAdapter() {
        // The pager is given its trigger offset and this activity as its page listener, which is
        // what makes onPageChanged run. The item decoration is added only when decorationEnabled
        // is set.
        super.initAdapter();
        ((RecyclerViewPager) recyclerView).setTriggerOffset(0.099999994F);
        ((RecyclerViewPager) recyclerView).setOnPageChangedListener(this);
        if (decorationEnabled) {
            recyclerView.addItemDecoration(adapter.createItemDecoration());
        }
    }

    @Override
    protected int getCurrentPosition() {
        // Takes the position from the pager rather than from lastReadIndex, which only follows
        // image items.
        return ((RecyclerViewPager) recyclerView).getCurrentPosition();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.aa;
    }
}
