/*
 * Shows comic records as a linear list or a three-column grid, with a side drawer of sort and
 * layout options and an optional native ad. Records arrive in onComicsLoaded and their ids go back
 * to ComicPresenter. The fetched comics then reach onDataLoaded, which hands them to the list
 * adapter by id before onDataReady adds one row per record. dataLatch links the two flows: an ad
 * that loads early waits on it in a background thread and is inserted only after onDataReady or
 * onDestroy counts it down. initData must create adapter before any loading callback touches it.
 */
package com.cytedex.comic.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import butterknife.BindView;

import com.acgmonster.manga.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.cytedex.comic.ComicApplication;
import com.cytedex.comic.util.AppUtils;
import com.cytedex.comic.network.ConnectivityUtils;
import com.cytedex.comic.presenter.BasePresenter;
import com.cytedex.comic.presenter.ComicPresenter;
import com.cytedex.comic.model.Comic;
import com.cytedex.comic.ui.adapter.DecoratedMultiItemAdapter;
import com.cytedex.comic.ui.adapter.FilterAdapter;
import com.cytedex.comic.ui.adapter.SubjectItemAdapter;
import com.cytedex.comic.ui.adapter.SwipedComicHorizAdapter;
import com.cytedex.comic.ui.adapter.item.ComicItem;
import com.cytedex.comic.ui.adapter.item.FilterItem;
import com.cytedex.comic.ui.view.ComicListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * Base screen for a list of comic records. It shows a linear or grid list, a drawer of sort and
 * layout filters, and an optional native ad. Subclasses only decide what deleteRecord does.
 */
public abstract class BaseRecordActivity extends BaseActivity
        implements BaseQuickAdapter.OnItemClickListener, BaseQuickAdapter.OnItemLongClickListener, ComicListView {

    /**
     * Pull-to-refresh is switched off in initViews, so this layout only hosts the list.
     */
    @BindView(R.id.f4)
    SwipeRefreshLayout swipeRefresh;
    @BindView(R.id.ei)
    RecyclerView mRecyclerView;
    @BindView(R.id.f5)
    LinearLayout adView;
    @BindView(R.id.ea)
    ProgressBar progressBar;
    /**
     * Set by loadAd and destroyed in onDestroy; the ad row added to the list holds this same
     * object.
     */
    private NativeAd nativeAd;

    /**
     * The linear list adapter; it is kept while the grid is shown, and switchLayout copies its
     * items into a fresh grid adapter each time.
     */
    SwipedComicHorizAdapter adapter;
    /**
     * Records from onComicsLoaded; while still null, onDataReady adds no rows.
     */
    private List<Comic> comics;
    /**
     * A single count that opens once the list is filled (onDataReady, onLoadError) or the screen
     * is destroyed, and the ad thread blocks on it. It is never reset, so a later load does not
     * hold the ad back again.
     */
    CountDownLatch dataLatch = new CountDownLatch(1);
    @BindView(R.id.e3)
    DrawerLayout drawerLayout;
    @BindView(R.id.e5)
    RecyclerView filters;
    private FilterAdapter filterAdapter;
    //排序方向：0--不排序，1--正序，2--倒序
    int sortOrder = 0;
    //排序字段：1--按名称，2--更新时间，3--按人气
    int sortField = 0;
    /**
     * 0 is the linear list and 1 the grid, the two values switchLayout acts on.
     */
    int layoutMode = 0;

    /**
     * Called from the long-press confirmation dialog, after the row has already been removed from
     * the list.
     */
    protected abstract void deleteRecord(Comic comic);

    @Override
    protected int getLayoutId() {
        return R.layout.a1;
    }

    @Override
    protected BasePresenter createPresenter() {
        ComicPresenter comicPresenter = new ComicPresenter();
        comicPresenter.attachView(this);
        return comicPresenter;
    }

    @Override
    public ComicApplication getApp() {
        return ComicApplication.instance;
    }

    /**
     * Treats a failed detail lookup like an empty one: rows are still built from the records and
     * the latch opens, so the ad thread is not left waiting.
     */
    @Override
    public void onLoadError(Throwable e) {
        progressBar.setVisibility(View.GONE);
        // 不显示错误，直接按数据读取完毕处理
        onDataReady();
    }

    /**
     * With records for ids 7 and 9 this requests {7, 9}, and the answer comes to onDataLoaded or
     * onLoadError. With no records only the progress bar is hidden; onDataReady is not called, so
     * the latch stays closed until onDestroy.
     */
    @Override
    public void onComicsLoaded(List<Comic> comics) {
        this.comics = comics;
        int size = comics.size();
        if (size > 0) {
            int[] comicIds = new int[size];
            for (int i = 0; i < size; i++) {
                comicIds[i] = comics.get(i).comicId;
            }
            ((ComicPresenter) presenter).loadComicsByIds(comicIds);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Starts with a linear manager and a visible progress bar; the adapter itself is attached
     * later in initData.
     */
    @Override
    protected void initViews() {
        swipeRefresh.setEnabled(false);
        LinearLayoutManager manager = new LinearLayoutManager(getApplication());
        mRecyclerView.setLayoutManager(manager);
        progressBar.setVisibility(View.VISIBLE);

        initFilters();
    }

    private void initFilters() {
        filters.setLayoutManager(new LinearLayoutManager(this));

        //设置Adapter
        filterAdapter = new FilterAdapter();

        //set data
        filterAdapter.addData(createFilterItems());

        // Group 0 holds the sort options and group 1 the layout options, as built in
        // createFilterItems; rows of other groups are ignored.
        filterAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                FilterItem filterItem = (FilterItem) adapter.getItem(position);
                int category = filterItem.getGroup();
                if (category == 0) {
                    //排序选项
                    FilterItem.SortItem sort = (FilterItem.SortItem) filterItem.getData();
                    // Each tap changes the option through toggle, and its resulting order and
                    // field become the screen's sort settings.
                    sort.toggle();
                    sortOrder = sort.getOrder();
                    sortField = sort.getSortField();
                    //更新Item并刷新列表
                    filterAdapter.applyOptionSelection(position, category);
                    filterAdapter.notifyDataSetChanged();
                    // Sorts whichever adapter is on screen, list or grid, in place; when the grid
                    // is shown the list adapter's items keep their old order.
                    DecoratedMultiItemAdapter shownAdapter = (DecoratedMultiItemAdapter) mRecyclerView.getAdapter();
                    sortComics(shownAdapter.getData(), sortOrder, sortField);
                    shownAdapter.notifyDataSetChanged();
                } else if (category == 1) {
                    //布局选项
                    FilterItem.ToggleItem opt = ((FilterItem.ToggleItem) filterItem.getData());
                    // Tapping the layout that is already checked does nothing, so the list is not
                    // rebuilt.
                    if (!opt.isChecked()) {
                        opt.select();
                        layoutMode = opt.getLayoutMode();
                        //更新Item并刷新列表
                        filterAdapter.applyOptionSelection(position, category);
                        filterAdapter.notifyDataSetChanged();
                        switchLayout(layoutMode);
                    }
                }
            }
        });
        filters.setAdapter(filterAdapter);
    }

    /**
     * Sorts in place with Collections.sort, which is stable, so an unknown field or order compares
     * equal and leaves rows as they were; sortOrder 0 skips sorting entirely.
     */
    public void sortComics(List<ComicItem> comics, final int sortOrder, final int sortField) {
        if (sortOrder != 0) {
            Collections.sort(comics, new Comparator<ComicItem>() {
                @Override
                public int compare(ComicItem o1, ComicItem o2) {
                    return compareItems(o1, o2);
                }

                int compareItems(ComicItem o1, ComicItem o2) {
                    if (o1.getData() instanceof Comic && o2.getData() instanceof Comic) {
                        Comic c1 = (Comic) o1.getData();
                        Comic c2 = (Comic) o2.getData();
                        // For example, with field 2 and order 2, comics updated at 300 and 100
                        // compare as Long.compare(100, 300) = -1, so the newer one comes first.
                        if (sortField == 1) {
                            //Sort by name
                            if (sortOrder == 1) {
                                return c1.name.compareToIgnoreCase(c2.name);
                            } else if (sortOrder == 2) {
                                return c2.name.compareToIgnoreCase(c1.name);
                            }
                        } else if (sortField == 2) {
                            //Sort by update time
                            if (sortOrder == 1) {
                                //升序
                                return Long.compare(c1.updateAt, c2.updateAt);
                            } else if (sortOrder == 2) {
                                //降序
                                return Long.compare(c2.updateAt, c1.updateAt);
                            }
                        } else if (sortField == 3) {
                            //Sort by hot levels
                            if (sortOrder == 1) {
                                //升序
                                return c1.hot - c2.hot;
                            } else if (sortOrder == 2) {
                                //降序
                                return c2.hot - c1.hot;
                            }
                        }
                    } else {
                        // Boolean.compare puts false before true, so rows without a comic, such as
                        // the ad row, go ahead of comic rows in either direction.
                        return Boolean.compare(o1.getData() instanceof Comic, o2.getData() instanceof Comic);
                    }
                    return 0;
                }
            });
        }
    }

    /**
     * Unlike onLoadError, this shows the message and does not open the latch.
     */
    @Override
    public void onHistoryError(Throwable error) {
        progressBar.setVisibility(View.GONE);
        showToast(error.getMessage());
    }

    /**
     * Keys the fetched comics by comicId so the adapter can find each one by id; a repeated id
     * keeps the last comic. The rows themselves are added afterwards by onDataReady.
     */
    @Override
    public void onDataLoaded(List<Comic> list) {
        progressBar.setVisibility(View.GONE);
        SparseArray<Comic> data = new SparseArray<>(list.size());
        for (Comic c :
                list) {
            data.put(c.comicId, c);
        }
        adapter.setComics(data);
        onDataReady();
    }

    /**
     * Removes only the first decoration. Grid mode builds a new SubjectItemAdapter from the list
     * adapter's items on every switch, with a click listener only; list mode restores the list
     * decoration and reattaches the kept adapter.
     */
    public void switchLayout(int layoutMode) {
        if (mRecyclerView.getItemDecorationCount() > 0) {
            mRecyclerView.removeItemDecorationAt(0);
        }
        if (layoutMode == 1) {
            RecyclerView.LayoutManager layoutManager = new GridLayoutManager(getApplication(), 3);
            SubjectItemAdapter subjectItemAdapter = new SubjectItemAdapter();
            subjectItemAdapter.setOnItemClickListener(this);
            subjectItemAdapter.addData(adapter.getComicItems());
            mRecyclerView.setLayoutManager(layoutManager);
            mRecyclerView.setAdapter(subjectItemAdapter);
        } else if (layoutMode == 0) {
            mRecyclerView.addItemDecoration(adapter.createItemDecoration());
            mRecyclerView.setLayoutManager(new LinearLayoutManager(getApplication()));
            mRecyclerView.setAdapter(adapter);
        }
    }

    /**
     * The first argument differs per row kind: 1 for titles, 3 for sort options in group 0, 5 for
     * the separator, 4 for layout options in group 1. The second SortItem argument matches
     * sortField's codes 1, 2 and 3, and each starts at order 0. The layout options carry
     * layoutMode 1 and 0, and the list one starts checked because the screen opens in list mode.
     */
    protected List<FilterItem> createFilterItems() {
        List<FilterItem> datas = new ArrayList<>();
        //Order Options
        datas.add(new FilterItem(1, getString(R.string.bg)));
        datas.add(new FilterItem(3, 0,
                new FilterItem.SortItem(0, 1, getString(R.string.f0))));//按名称
        datas.add(new FilterItem(3, 0,
                new FilterItem.SortItem(0, 2, getString(R.string.f2))));//按更新时间
        datas.add(new FilterItem(3, 0,
                new FilterItem.SortItem(0, 3, getString(R.string.f1))));//按人气
        datas.add(new FilterItem(5, null));//Separator
        //Layout Options
        datas.add(new FilterItem(1, getString(R.string.b_)));
        datas.add(new FilterItem(4, 1,
                new FilterItem.ToggleItem(1, getString(R.string.ba))));//网格Opt
        datas.add(new FilterItem(4, 1,
                new FilterItem.ToggleItem(0, getString(R.string.bb), true)));//列表Opt
        return datas;
    }

    @Override
    public void showEmptyMessage() {
        showToast(getString(R.string.ca));
    }

    /**
     * Wraps each record as a type-1 row and appends it, then opens the latch whether or not rows
     * were added, so a waiting ad can go ahead.
     */
    void onDataReady() {
        if (comics != null && comics.size() > 0) {
            List<ComicItem> comicItems = new ArrayList<>(comics.size());
            for (Comic comic :
                    comics) {
                comicItems.add(new ComicItem(1, comic));
            }
            adapter.addData(comicItems);
        }
        dataLatch.countDown();
    }

    @Override
    public void clearData() {
        adapter.removeNonComicItems();
    }

    /**
     * Creates the list adapter and attaches it with its decoration; the ad is requested only when
     * ConnectivityUtils.shouldSkipAds returns false.
     */
    @Override
    protected void initData() {
        super.initData();
        adapter = new SwipedComicHorizAdapter();
        adapter.setOnItemClickListener(this);
        adapter.setOnItemLongClickListener(this);
        adapter.setOnItemLongClickListener(this);
        mRecyclerView.addItemDecoration(adapter.createItemDecoration());
        mRecyclerView.setAdapter(adapter);

        //广告
        if (!ConnectivityUtils.shouldSkipAds()) {
            loadAd(this, "YOUR_PLACEMENT_ID");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.b, menu);
        return true;
    }

    /**
     * Counting down here releases an ad thread still waiting for data, so it does not stay blocked
     * after the screen is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        dataLatch.countDown();
    }


    /**
     * Serves both the list and the grid adapters. A comic with an actionUrl opens that link,
     * otherwise its detail screen; rows without a comic are ignored, and any exception is only
     * printed.
     */
    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        try {
            ComicItem c = (ComicItem) adapter.getItem(position);
            if (c.getData() instanceof Comic) {
                Comic comic = (Comic) c.getData();
                if (TextUtils.isEmpty(comic.actionUrl)) {
                    DetailActivity.start(view.getContext(), comic);
                } else {
                    AppUtils.openUrl(view.getContext(), comic.actionUrl);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Always consumes the long press; for a comic row it asks for confirmation before the row is
     * removed and deleteRecord runs.
     */
    @Override
    public boolean onItemLongClick(BaseQuickAdapter adapter, View view, final int position) {
        ComicItem c = (ComicItem) this.adapter.getItem(position);
        if (c.getData() instanceof Comic) {
            final Comic comic = (Comic) c.getData();
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.fe)
                    .setMessage(R.string.c3)
                    .setPositiveButton(R.string.c2, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The row is removed before deleteRecord is called with the comic
                            // captured earlier.
                            BaseRecordActivity.this.adapter.remove(position);
                            BaseRecordActivity.this.deleteRecord(comic);
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(R.string.bs, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            builder.create().show();
        }
        return true;
    }

    /**
     * Each successful load starts a thread that waits on dataLatch, then on the UI thread inserts
     * the ad at position 1, just after the first row. It does so only if the list is not empty and
     * ads are still allowed at that moment. Load errors, clicks and impressions are ignored.
     */
    private void loadAd(Context context, String placementId) {
        nativeAd = new NativeAd(context, placementId);
        nativeAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                if (nativeAd != null) {
                    // Detaches the ad from any view it was registered with before it is placed in
                    // a new row.
                    nativeAd.unregisterView();
                }
                // 等列表数据就绪后再插入广告
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            dataLatch.await();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (adapter.getItemCount() > 0 && !ConnectivityUtils.shouldSkipAds()) {
                                        adapter.addData(1, new ComicItem(4, nativeAd));
                                    }
                                }
                            });
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }

            @Override
            public void onError(Ad ad, AdError error) {

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        nativeAd.loadAd(NativeAd.MediaCacheFlag.ALL);
    }

    /**
     * The jk item opens the filter drawer from the end side; every other item goes to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean value = item.getItemId() == R.id.jk;
        if (value) {
            drawerLayout.openDrawer(GravityCompat.END);
        } else {
            value = super.onOptionsItemSelected(item);
        }
        return value;
    }
}
