/*
 * Shows a comic listing in a three-column grid and sorts each page locally before the base class
 * displays it. BaseQueryActivity supplies the list view, the adapter field and the sortOrder and
 * sortField values. showPage reads those values whenever a page arrives, and createFilterItems
 * builds the entries of the filter panel.
 */
package com.cytedex.comic.ui.activity;

import android.support.v7.widget.GridLayoutManager;
import android.widget.LinearLayout;

import butterknife.BindView;

import com.acgmonster.manga.R;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cytedex.comic.model.Comic;
import com.cytedex.comic.model.ComicPage;
import com.cytedex.comic.ui.adapter.DecoratedMultiItemAdapter;
import com.cytedex.comic.ui.adapter.SubjectItemAdapter;
import com.cytedex.comic.ui.adapter.item.ComicItem;
import com.cytedex.comic.ui.adapter.item.FilterItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MoreActivity extends BaseQueryActivity {
    @BindView(R.id.f5)
    LinearLayout adContainer;

    @Override
    protected void showPage(final ComicPage page, final boolean refresh) {
        // A null or empty page skips sorting; entries are sorted in place, so the base class
        // receives the list already reordered.
        if (page != null && page.entries.size() > 0) {
            sortComics(page.entries, sortOrder, sortField);
        }
        super.showPage(page, refresh);
    }

    @Override
    protected void initViews() {
        super.initViews();
        final GridLayoutManager layoutManager = new GridLayoutManager(getApplication(), 3);
        mRecyclerView.setLayoutManager(layoutManager);
    }

    /**
     * order 0 leaves the list as it came, 1 sorts ascending and 2 descending. field 1 compares
     * names ignoring case, and 2 compares updateAt. Any other pair compares equal, and because
     * Collections.sort is stable the order is kept. With field 1 and order 1, "beta" and "Alpha"
     * become "Alpha", "beta".
     */
    public void sortComics(final List<Comic> comics, final int order, final int field) {
        if (order == 0) {
            return;
        }
        Collections.sort(comics, new Comparator<Comic>() {
            @Override
            public int compare(Comic src, Comic target) {
                if (field == 1) {
                    if (order == 1) {
                        return src.name.compareToIgnoreCase(target.name);
                    } else if (order == 2) {
                        return target.name.compareToIgnoreCase(src.name);
                    }
                } else if (field == 2) {
                    if (order == 1) {
                        return Long.compare(src.updateAt, target.updateAt);
                    } else if (order == 2) {
                        return Long.compare(target.updateAt, src.updateAt);
                    }
                }
                return 0;
            }
        });
    }

    @Override
    protected List<FilterItem> createFilterItems() {
        final List<FilterItem> filterItems = new ArrayList<>();
        filterItems.add(new FilterItem(1, getString(R.string.bg)));
        filterItems.add(new FilterItem(3, 0, new FilterItem.SortItem(0, 1, getString(R.string.f0))));
        filterItems.add(new FilterItem(3, 0, new FilterItem.SortItem(0, 2, getString(R.string.f2))));
        filterItems.add(new FilterItem(3, 0, new FilterItem.SortItem(0, 3, getString(R.string.f1))));

        filterItems.add(new FilterItem(5, null));

        filterItems.add(new FilterItem(1, getString(R.string.b_)));
        filterItems.add(new FilterItem(4, 1, new FilterItem.ToggleItem(1, getString(R.string.ba), true)));
        filterItems.add(new FilterItem(4, 1, new FilterItem.ToggleItem(0, getString(R.string.bb))));
        return filterItems;
    }

    @Override
    protected DecoratedMultiItemAdapter<ComicItem, BaseViewHolder> createAdapter() {
        // The adapter is created once and reused on later calls.
        if (adapter == null) {
            adapter = new SubjectItemAdapter();
        }
        return adapter;
    }

    @Override
    protected void initData() {
        super.initData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.a1;
    }
}
