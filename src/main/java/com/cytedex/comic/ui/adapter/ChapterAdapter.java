/*
 * Shows a comic's chapters as cards and highlights the selected one. Selection is tracked by the
 * chapter's own index field, not by adapter position. positionOfIndex maps that index to a row so
 * the rows that change can be refreshed. setComicName should be called before binding, because
 * each title is shortened against the comic name.
 */
package com.cytedex.comic.ui.adapter;

import android.graphics.Rect;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.acgmonster.manga.R;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cytedex.comic.model.Chapter;
import com.cytedex.comic.util.DensityUtil;

public class ChapterAdapter extends SimpleQuickAdapter  {
    /**
     * Chapter index of the selected chapter, not an adapter position; -1 marks no selection.
     */
    private int selectedIndex = -1;
    private String comicName;
    /**
     * Zero means no custom highlight, so the default card color is used for the selected row.
     */
    private int highlightColor;

    public ChapterAdapter() {
        super(R.layout.ar);
    }

    public RecyclerView.ItemDecoration getItemDecoration() {
        return new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent,  RecyclerView.State state) {
                // Every card gets the same 3 dp gap on all four sides.
                int margin = DensityUtil.dpToPx(view.getContext(), 3);
                outRect.set(margin, margin, margin, margin);
            }
        };
    }

    public void setSelectedIndex(int selectedIndex) {
        // Re-selecting the current chapter triggers no refresh.
        if (selectedIndex == this.selectedIndex)
            return;
        int oldSelectedIndex = this.selectedIndex;
        this.selectedIndex = selectedIndex;
        // Both the newly selected and the previously selected rows are redrawn so the old
        // highlight is cleared.
        notifyItemChanged(positionOfIndex(this.selectedIndex));
        notifyItemChanged(positionOfIndex(oldSelectedIndex));
    }

    protected void bindChapter(BaseViewHolder helper, final Chapter chapter) {
        CardView cardView = (CardView) helper.getView(R.id.fo);
        TextView textView = (TextView) helper.getView(R.id.title);
        textView.setText(chapter.getShortName(comicName));

        int position = helper.getAdapterPosition();
        // Rows are recycled, so both branches set background and text color; the unselected branch
        // resets what a highlighted row left behind.
        if (position == positionOfIndex(selectedIndex)) {
            if (highlightColor != 0) {
                cardView.setCardBackgroundColor(highlightColor);
            } else {
                cardView.setCardBackgroundColor(cardView.getResources().getColor(R.color.a_));
            }
            textView.setTextColor(cardView.getResources().getColor(R.color.d1));
        } else {
            cardView.setCardBackgroundColor(cardView.getResources().getColor(R.color.a_));
            textView.setTextColor(cardView.getResources().getColor(R.color.w));
        }
    }

    public void setComicName(String comicName) {
        // No refresh is triggered, so rows bound before this call keep titles shortened with the
        // old name.
        this.comicName = comicName;
    }

    public void setHighlightColor(int highlightColor) {
        this.highlightColor = highlightColor;
        // Only the selected row shows the highlight, so it is the only one refreshed.
        notifyItemChanged(positionOfIndex(selectedIndex));
    }

    /**
     * Linear scan for the first row whose chapter has this index. It returns Integer.MIN_VALUE
     * when no chapter matches or when the scan throws, for example on an item that is not a
     * Chapter.
     */
    public int positionOfIndex(int index) {
        try {
            for (int i=0; i<getItemCount(); i++)
                if (((Chapter) getItem(i)).index == index)
                    return i;
        } catch (Exception ignore) {ignore.printStackTrace(); }
        return Integer.MIN_VALUE;
    }

    @Override
    protected void convert(BaseViewHolder helper, Object data) {
        bindChapter(helper, (Chapter) data);
    }
}
