/*
 * Snaps a linear RecyclerView to whole pages and tracks the current page. A fast fling scrolls to
 * the neighbouring page at once. Otherwise, when scrolling goes idle, onScrollStateChanged either
 * records a page lined up with the start edge or smooth-scrolls to the neighbour or back, and that
 * scroll's own idle state then records the page. Every change of currentPosition passes through
 * changePage, which tells the listener only when the position actually differs. The layout manager
 * must be a LinearLayoutManager, and an adapter must be set before any scrolling.
 */
package com.cytedex.comic.ui.customview.rvp;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * A RecyclerView (with a LinearLayoutManager) that shows one item a screen, like a ViewPager: a
 * fling turns one page, a drag turns one when it moved the page by more than the trigger offset (a
 * fraction of the page) and springs back otherwise. The listener hears of every change of page.
 */
public class RecyclerViewPager extends RecyclerView {

    public interface OnPageChangedListener {

        void onPageChanged(int oldPosition, int newPosition);
    }

    /**
     * The fraction of the page's width or height a drag must pass to turn the page.
     */
    private float triggerOffset = 0.25f;
    /**
     * Adapter position of the page on screen; 0 at the start.
     */
    private int currentPosition;
    private OnPageChangedListener onPageChangedListener;

    public RecyclerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTriggerOffset(float triggerOffset) {
        this.triggerOffset = triggerOffset;
    }

    public void setOnPageChangedListener(OnPageChangedListener onPageChangedListener) {
        this.onPageChangedListener = onPageChangedListener;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    /** Takes the current page's position again after items were inserted or removed before it. */
    public void refreshPages() {
        // Does nothing when the current page is not laid out.
        View page = getLayoutManager().findViewByPosition(currentPosition);
        if (page != null) {
            // the adapter position counts the updates not laid out yet
            currentPosition = getChildAdapterPosition(page);
        }
    }

    @Override
    public void scrollToPosition(int position) {
        // The jump is reported to the listener at once, without waiting for the scroll to go idle.
        super.scrollToPosition(position);
        changePage(position);
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        int velocity = getLayoutManager().canScrollHorizontally() ? velocityX : velocityY;
        // Below the minimum velocity nothing is started, and the page is settled when the scroll
        // goes idle.
        if (Math.abs(velocity) < getMinFlingVelocity()) {
            return false;
        }
        // The target is counted from currentPosition, so one fling turns at most one page.
        smoothScrollToPosition(neighbour(velocity > 0 ? 1 : -1));
        return true;
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // Settles pages only once motion has stopped and at least one child exists.
        if (state != SCROLL_STATE_IDLE || getChildCount() == 0) {
            return;
        }
        boolean horizontal = getLayoutManager().canScrollHorizontally();
        View page = getLayoutManager().findViewByPosition(currentPosition);
        // The current page already lines up with the start edge, so nothing needs to move.
        if (page != null && (horizontal ? page.getLeft() : page.getTop()) == 0) {
            return;
        }
        // the page shown now, if one fills the screen
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if ((horizontal ? child.getLeft() : child.getTop()) == 0) {
                changePage(getChildAdapterPosition(child));
                return;
            }
        }
        // a drag stopped between two pages
        if (page == null) {
            smoothScrollToPosition(currentPosition);
            return;
        }
        // Positive when the page moved toward its start side. For example, a left of -300 gives
        // 300; with a width of 1000 and an offset of 0.25 that beats 250 and turns to the next
        // page, while a left of -200 springs back.
        int moved = -(horizontal ? page.getLeft() : page.getTop());
        int size = horizontal ? getWidth() : getHeight();
        if (Math.abs(moved) > triggerOffset * size) {
            smoothScrollToPosition(neighbour(moved > 0 ? 1 : -1));
        } else {
            smoothScrollToPosition(currentPosition);
        }
    }

    /** The page after (1) or before (-1) the current one on screen, within the list. */
    private int neighbour(int direction) {
        // In a reverse layout, the next adapter position lies the other way on screen.
        if (((LinearLayoutManager) getLayoutManager()).getReverseLayout()) {
            direction = -direction;
        }
        // Clamped to the first and last items, so a fling past either end stays on that end page.
        return Math.max(0, Math.min(getAdapter().getItemCount() - 1, currentPosition + direction));
    }

    private void changePage(int position) {
        int oldPosition = currentPosition;
        // A repeat of the same position is not reported.
        if (position != oldPosition) {
            currentPosition = position;
            if (onPageChangedListener != null) {
                onPageChangedListener.onPageChanged(oldPosition, position);
            }
        }
    }
}
