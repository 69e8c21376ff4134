/*
 * Binds one ChapterButton per item, showing the chapter's short name for the comic title and
 * either a downloaded or a selection look. A downloaded chapter always shows as not selected,
 * whatever its Boolean; other chapters show their Boolean. The list's spacing comes from
 * getItemDecoration.
 */
package com.cytedex.comic.ui.adapter;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.acgmonster.manga.R;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cytedex.comic.model.Chapter;
import com.cytedex.comic.model.Pair;
import com.cytedex.comic.ui.customview.ChapterButton;
import com.cytedex.comic.util.DensityUtil;

/**
 * Chapter button grid; each item pairs a Chapter with whether it is selected.
 */
public class ChapterPickerAdapter extends SimpleQuickAdapter {

    /**
     * Starts as an empty string rather than null, so items bound before setTitle use the empty
     * title.
     */
    private String title = "";

    public ChapterPickerAdapter() {
        super(R.layout.bq);
    }

    public RecyclerView.ItemDecoration getItemDecoration() {
        return new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // 3dp on every side puts neighbouring buttons 6dp apart and 3dp from the list
                // edge.
                int space = DensityUtil.dpToPx(view.getContext(), 3);
                outRect.set(space, space, space, space);
            }
        };
    }

    protected void bindChapter(BaseViewHolder holder, Pair<Chapter, Boolean> item) {
        ChapterButton chapterButton = holder.getView(android.support.v4.R.id.title);
        // The short name is derived from the title held in the adapter, so rows bound before
        // setTitle show the name for the empty title.
        chapterButton.setText(item.first.getShortName(title));

        if (item.first.isDownload) {
            chapterButton.setDownload(true);
            chapterButton.setSelected(false);
        } else {
            chapterButton.setDownload(false);
            // The Boolean is unboxed, so it must not be null for chapters that are not downloaded.
            chapterButton.setSelected(item.second);
        }
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    protected void convert(BaseViewHolder holder, Object o) {
        // Items are cast unchecked, so every item must be a Pair of a Chapter and a Boolean.
        bindChapter(holder, (Pair<Chapter, Boolean>) o);
    }

}
