/*
 * Base for multi-type list adapters that also build their own RecyclerView item decoration from
 * their current settings; clearData empties the item list in place and redraws everything.
 */
package com.cytedex.comic.ui.adapter;

import android.support.v7.widget.RecyclerView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

public abstract class DecoratedMultiItemAdapter<T extends MultiItemEntity, K extends BaseViewHolder>
        extends BaseMultiItemQuickAdapter<T, K> {

    /**
     * Subclasses can return null; ComicPageAdapter does so for display modes it doesn't handle.
     */
    public abstract RecyclerView.ItemDecoration createItemDecoration();

    public DecoratedMultiItemAdapter(List<T> data) {
        super(data);
    }

    public void clearData() {
        getData().clear();
        notifyDataSetChanged();
    }
}
