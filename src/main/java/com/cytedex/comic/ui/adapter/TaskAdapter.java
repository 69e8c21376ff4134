/*
 * Binds the download tasks of one comic into swipeable rows, and finds tasks by id or by index for
 * callers that update single rows. convert hands each row to bindTask. bindTask wires the row
 * surface to the adapter's item-click listener and the delete control to the OnItemActionListener,
 * then fills in the title, status and progress bar. Both click handlers read the holder's position
 * when the tap happens, not at bind time, so they still report the right row after rows move. The
 * comic given to the constructor only supplies the name used to shorten each task's title.
 */
package com.cytedex.comic.ui.adapter;

import android.content.Context;
import android.view.View;

import com.acgmonster.manga.R;
import com.chad.library.adapter.base.BaseViewHolder;
import com.daimajia.swipe.SwipeLayout;
import com.cytedex.comic.ComicApplication;
import com.cytedex.comic.dao.Task;
import com.cytedex.comic.model.Comic;
import com.cytedex.comic.ui.customview.OnItemActionListener;
import com.cytedex.comic.util.ProgressFormatter;

/**
 * Download tasks for one comic; each row swipes to reveal a delete control.
 */
public class TaskAdapter extends SimpleQuickAdapter<Task, BaseViewHolder> {

    /**
     * Package-visible and null until setListener is called; a delete tap is dropped while it is
     * null.
     */
    OnItemActionListener listener;
    /**
     * Only its name is read, to shorten task titles in bindTask.
     */
    private Comic comic;

    public TaskAdapter(Comic comic) {
        super(R.layout.be);
        this.comic = comic;
    }

    /**
     * Linear search by task id, -1 when absent. getId() is unboxed, so every task needs a non-null
     * id.
     */
    public int getPositionById(long taskId) {
        // An empty list skips the loop and returns -1 at once.
        int count = mData.size();
        for (int i = 0; i != count; ++i) {
            if (mData.get(i).getId().longValue() == taskId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the first task with that index, so duplicates after it are never found; null when
     * none match.
     */
    public Task getTaskByIndex(int index) {
        for(Task task : mData) {
            if (task.getIndex() == index) {
                return task;
            }
        }
        return null;
    }

    /**
     * Maps task.getState() to row text: states 0, 2, 4 and 5 each have their own string resource,
     * and state 3 shows the task's progress.
     */
    private String getStatusText(Context context, Task task) {
        String status;
        // State 3 shows progress text such as format(progress, max); 1 and every unlisted state
        // use the default string.
        switch (task.getState()) {
            case 0:
                status = context.getResources().getString(R.string.f9);
                break;
            case 2:
                status = context.getResources().getString(R.string.f_);
                break;
            case 3:
                status = ProgressFormatter.format(task.getProgress(), task.getMax());
                break;
            case 4:
                status = context.getResources().getString(R.string.fb);
                break;
            case 5:
                status = context.getResources().getString(R.string.f8);
                break;
            default:
                status = context.getResources().getString(R.string.fa);
        }
        return status;
    }

    /**
     * Runs on every bind, so fresh listeners replace the ones left from the row's previous task;
     * they capture the holder rather than the task, so a recycled row reports its current
     * position.
     */
    protected void bindTask(final BaseViewHolder holder, Task task) {

        SwipeLayout swipeLayout = holder.getView(R.id.gj);
        swipeLayout.getSurfaceView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position can be -1 while a removal is pending or beyond the count after the
                // data shrinks, so both bounds are checked before the click is delivered.
                if (getOnItemClickListener() != null && holder.getAdapterPosition() >= 0 && holder.getAdapterPosition() < getItemCount()) {
                    getOnItemClickListener().onItemClick(TaskAdapter.this, v, holder.getAdapterPosition());
                }
            }
        });

        final View deleteView = holder.getView(R.id.gk);
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // This position is not range-checked, so the listener can receive -1 for a row
                    // being removed.
                    listener.onItemDelete(deleteView, holder.getAdapterPosition());
                }
            }
        });

        // The status string uses the application context rather than the row's.
        holder
                .setText(android.support.v4.R.id.title, task.getShortTitle(comic.name))
                .setText(R.id.cg, getStatusText(ComicApplication.instance, task))
                .setText(R.id.gm, task.getSourceName());

        // The bar's maximum follows the task, so progress is relative to task.getMax().
        holder.setProgress(R.id.ea, task.getProgress(), task.getMax());
    }

    public void setListener(OnItemActionListener listener) {
        this.listener = listener;
    }

    // the menu's "reverse order"
    public void handleMenuAction() {
        reverseData();
    }

    @Override
    protected void convert(BaseViewHolder holder, Task task) {
        // The base adapter calls this for each row; all binding lives in bindTask.
        bindTask(holder, task);
    }

}
