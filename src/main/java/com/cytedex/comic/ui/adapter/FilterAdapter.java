/*
 * Binds the rows of the filter drawer by item type. Types 1 and 2 show a text, type 3 shows a sort
 * label with an icon for its order, and type 4 shows a checkable toggle. The list starts empty and
 * its items arrive through the base adapter. applyOptionSelection keeps sort and toggle choices
 * exclusive by resetting the other items of the same group. It calls no notify method, so rows on
 * screen change only when they are bound again.
 */
package com.cytedex.comic.ui.adapter;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.acgmonster.manga.R;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cytedex.comic.ui.adapter.item.FilterItem;

import java.util.ArrayList;

/**
 * displays the filter drawer's rows
 */

public class FilterAdapter extends DecoratedMultiItemAdapter {

    /**
     * Type 5 is registered, but bindFilterItem has no case for it, so its layout shows as
     * inflated.
     */
    public FilterAdapter() {
        // Starts with an empty list; each addItemType pairs an item type number with the layout
        // inflated for it.
        super(new ArrayList<FilterItem>());
        addItemType(1, R.layout.cg);
        addItemType(2, R.layout.ch);
        addItemType(3, R.layout.ci);
        addItemType(4, R.layout.ck);
        addItemType(5, R.layout.cj);
    }

    /**
     * Returns null: this list uses no item decoration.
     */
    @Override
    public RecyclerView.ItemDecoration createItemDecoration() {
        return null;
    }

    /**
     * @param curPos the position of selected item
     * @param curGroup selected item's group. 0 means sort, 1 means toggle
     */
    public void applyOptionSelection(int curPos, int curGroup) {
        // Makes a selection exclusive within its kind. Every other item with the same group
        // is reset (0) or deselected (1), and the item at curPos is left as is. Items of another
        // kind are untouched, and any other curGroup changes nothing.
        for (int i = 0; i < getItemCount(); i++) {
            // Worked example: with groups [0, 0, 1], curPos 0 and curGroup 0, item 0 is skipped,
            // item 1 is reset and item 2 is left alone.
            if (i == curPos) {
                continue;
            }
            // Every item is cast to FilterItem, so the adapter must hold only FilterItems.
            FilterItem fi = (FilterItem) getItem(i);
            if (curGroup == fi.getGroup()) {
                if (curGroup == 0) {
                    ((FilterItem.SortItem) fi.getData()).reset();
                } else if (curGroup == 1) {
                    ((FilterItem.ToggleItem) fi.getData()).deselect();
                }
            }
        }
    }

    protected void bindFilterItem(BaseViewHolder holder, FilterItem item) {
        switch (item.getItemType()) {
            case 1:
                // Types 1 and 2 carry a plain String as their payload.
                holder.setText(R.id.ii, (String) item.getData());
                break;
            // Type 2 binds exactly like type 1; the two differ only in the layout registered for
            // them.
            case 2:
                holder.setText(R.id.ii, (String) item.getData());
                break;
            case 3: {
                FilterItem.SortItem sort = (FilterItem.SortItem) item.getData();
                holder.setText(R.id.ii, sort.label);
                int order = sort.getOrder();
                TextView t = (TextView) holder.getView(R.id.ii);
                // The tint colour comes from R.color.aa through the view's own resources.
                int color = t.getResources().getColor(R.color.aa);
                Drawable drawable = null;
                // Orders 1 and 2 pick the two direction icons and 0 picks the neutral icon.
                if (order == 1) {
                    drawable = VectorDrawableCompat.create(t.getResources(), R.drawable.bg,
                            t.getContext().getTheme());
                } else if (order == 2) {
                    drawable = VectorDrawableCompat.create(t.getResources(), R.drawable.bf,
                            t.getContext().getTheme());
                } else if (order == 0) {
                    drawable = ContextCompat.getDrawable(t.getContext(), R.drawable.b7);
                }
                // Drawable.setTint exists only from API 21. Older versions keep the icon's own
                // colour.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    drawable.setTint(color);
                // The icon goes to the left of the text at its intrinsic size and replaces any
                // icon left on this recycled view by an earlier bind.
                t.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);

            }
            break;
            case 4: {
                FilterItem.ToggleItem toggle = (FilterItem.ToggleItem) item.getData();
                holder.setText(R.id.ii, toggle.label);
                // Toggle rows require the view with id ii to be checkable.
                holder.setChecked(R.id.ii, toggle.checked);
            }
            break;
        }
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        bindFilterItem(helper, (FilterItem) item);
    }
}
