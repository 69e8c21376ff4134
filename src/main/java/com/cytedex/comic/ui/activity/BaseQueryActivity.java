/*
 * Base screen that runs a paged comic search for the "query" intent extra and shows the results in
 * a list, with a drawer of filter rows. initData loads page 1; pulling to refresh reloads page 1,
 * and scrolling to the bottom loads the next page. Each result passes through showPage into the
 * adapter field and into whatever adapter the list is showing. Sort rows reorder the shown rows in
 * place, and layout rows switch the list between a three-column grid showing adapter and a linear
 * list showing a SwipedComicHorizAdapter filled from it. Subclasses supply createAdapter and may
 * override createFilterItems and queryComics.
 */
package com.cytedex.comic.ui.activity;

import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import butterknife.BindView;

import com.acgmonster.manga.R;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.umeng.analytics.MobclickAgent;
import com.cytedex.comic.ComicApplication;
import com.cytedex.comic.api.RestClient;
import com.cytedex.comic.api.RetryWithDelay;
import com.cytedex.comic.log.Logger;
import com.cytedex.comic.model.Ad;
import com.cytedex.comic.model.Comic;
import com.cytedex.comic.model.ComicPage;
import com.cytedex.comic.ui.adapter.DecoratedMultiItemAdapter;
import com.cytedex.comic.ui.adapter.FilterAdapter;
import com.cytedex.comic.ui.adapter.SwipedComicHorizAdapter;
import com.cytedex.comic.ui.adapter.item.ComicItem;
import com.cytedex.comic.ui.adapter.item.FilterItem;
import com.cytedex.comic.util.AppUtils;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class BaseQueryActivity extends BaseActivity
    implements BaseQuickAdapter.OnItemClickListener {

  @BindView(R.id.e3) DrawerLayout drawerLayout;
  @BindView(R.id.ei) RecyclerView mRecyclerView;
  @BindView(R.id.f4) SwipeRefreshLayout mSwipeRefresh;
  @BindView(R.id.e5) RecyclerView filters;
  private String queryText;
  private FilterAdapter filterAdapter;
  /**
   * These hold the state of the last tapped sort row. Per sortEntries, order is 0 for none, 1 for
   * ascending and 2 for descending, and field is 1 for name, 2 for updateAt and 3 for hot.
   */
  int sortOrder = 0;
  int sortField = 0;
  /**
   * The last non-empty page received. Its currentPage and totalPage drive the scroll loader, and
   * it stays null until the first page arrives, which keeps the loader idle.
   */
  ComicPage comicPage;
  /**
   * Holds the layout index from a ToggleItem. switchLayout maps 1 to grid and
   * 0 to list.
   */
  int layoutMode = 1;
  /**
   * Receives every loaded page in showPage; switchLayout shows it in grid mode and fills the
   * list-mode adapter from its data.
   */
  DecoratedMultiItemAdapter<ComicItem, BaseViewHolder> adapter;

  /**
   * Turns on the refresh spinner before the off-main-thread query and turns it off on both success
   * and error. The scroll listener checks this spinner, so one load blocks the next. After an
   * error only a toast is shown and comicPage is unchanged, so the next scroll asks for the same
   * page again.
   */
  private void loadPage(final boolean refresh, int page) {
    mSwipeRefresh.setRefreshing(true);
    queryComics(queryText, page)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Action1<ComicPage>() {
          @Override public void call(ComicPage page) {
            mSwipeRefresh.setRefreshing(false);
            showPage(page, refresh);
          }
        }, new Action1<Throwable>() {
          @Override public void call(Throwable throwable) {
            Logger.error("BaseQueryActivity", "error = %s", throwable.getMessage());
            Toast.makeText(getApplication(), R.string.b6, Toast.LENGTH_SHORT)
                .show();
            mSwipeRefresh.setRefreshing(false);
          }
        });
  }

  private void setupFilters() {
    filters.setLayoutManager(new LinearLayoutManager(this));
    filterAdapter = new FilterAdapter();
    // The filter rows come from createFilterItems. The default is an empty list, so subclasses
    // override it to show filters.
    filterAdapter.addData(createFilterItems());
    filterAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
      @Override public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        FilterItem item = (FilterItem) adapter.getItem(position);
        int groupType = item.getGroup();
        // Group 0 rows sort: toggle flips between ascending and descending, the filter adapter
        // marks the selection within the group, and the rows of the shown list are sorted in
        // place. Group 1 rows choose a layout and act only when unchecked, so tapping the current
        // layout does nothing. Other groups are ignored.
        if (groupType == 0) {
          //sort
          FilterItem.SortItem selectedItem = (FilterItem.SortItem) item.getData();
          selectedItem.toggle();
          sortOrder = selectedItem.getOrder();
          sortField = selectedItem.getSortField();
          filterAdapter.applyOptionSelection(position, groupType);
          filterAdapter.notifyDataSetChanged();
          //dataSource
          DecoratedMultiItemAdapter listAdapter =
              (DecoratedMultiItemAdapter) mRecyclerView.getAdapter();
          // This sorts the data of the adapter on screen, which in list mode is the
          // SwipedComicHorizAdapter from switchLayout, not the adapter field.
          sortEntries(listAdapter.getData(), sortOrder, sortField);
          listAdapter.notifyDataSetChanged();
        } else if (groupType == 1) {
          FilterItem.ToggleItem selectedItem = (FilterItem.ToggleItem) item.getData();
          if (!selectedItem.isChecked()) {
            selectedItem.select();
            layoutMode = selectedItem.getLayoutMode();
            filterAdapter.applyOptionSelection(position, groupType);
            filterAdapter.notifyDataSetChanged();
            switchLayout(layoutMode);
          }
        }
      }
    });
    filters.setAdapter(filterAdapter);
  }

  protected List<FilterItem> createFilterItems() {
    return new ArrayList<>();
  }

  /**
   * A failed search goes through RetryWithDelay before the error reaches loadPage's error handler.
   */
  protected Observable<ComicPage> queryComics(String query, int page) {
    return new RestClient().createService()
        .search(query, page)
        .retryWhen(new RetryWithDelay(2, 3000));
  }

  protected abstract DecoratedMultiItemAdapter<ComicItem, BaseViewHolder> createAdapter();

  protected void onPrepare() {

  }

  /**
   * A null or empty page only shows a toast and leaves comicPage as it was. Otherwise each comic
   * becomes a ComicItem of type 1; with refresh the adapter is cleared and the rows are inserted
   * at position 0, and without it they are appended. In both cases the list shown after a layout
   * switch gets the same rows.
   */
  protected void showPage(ComicPage page, boolean refresh) {
    if (page != null && page.entries.size() > 0) {
      this.comicPage = page;
      List<ComicItem> comicItems = new ArrayList<>();
      for (Comic comic : this.comicPage.entries) {
        comicItems.add(new ComicItem(1, comic));
      }
      if (refresh) {
        adapter.clearData();
        adapter.addData(0, comicItems);
      } else {
        adapter.addData(comicItems);
      }
      addToShownCopy(comicItems, refresh);

      Logger.log(MainActivity.class.getSimpleName(), "body = %s", comicPage.currentPage);
    } else {
      showToast(R.string.dq);
    }
  }

  /**
   * After a layout switch the list may show a copy of adapter; the rows of a page go there too.
   */
  void addToShownCopy(List<ComicItem> items, boolean refresh) {
    DecoratedMultiItemAdapter shown = (DecoratedMultiItemAdapter) mRecyclerView.getAdapter();
    // When the list shows adapter itself, the rows are already there. Any other shown adapter gets
    // them as well, and on refresh it is cleared first.
    if (shown != adapter) {
      if (refresh) {
        shown.clearData();
      }
      shown.addData(items);
    }
  }

  public void sortEntries(List<ComicItem> entries, final int sortOrder, final int sortField) {
    // Order 0 leaves entries untouched. A row that is not a Comic sorts before the comics; two
    // comics with an unknown field or order compare as 0.
    if (sortOrder != 0) {
      Collections.sort(entries, new Comparator<ComicItem>() {
        @Override public int compare(ComicItem o1, ComicItem o2) {

          if (o1.getData() instanceof Comic && o2.getData() instanceof Comic) {
            Comic comic1 = (Comic) o1.getData();
            Comic comic2 = (Comic) o2.getData();
            // Example: sortField 2 with sortOrder 2 puts the comic with the larger updateAt first.
            if (sortField == 1) {
              if (sortOrder == 1) { //asc
                return comic1.name.compareToIgnoreCase(comic2.name);
              } else if (sortOrder == 2) {//desc
                return comic2.name.compareToIgnoreCase(comic1.name);
              }
            } else if (sortField == 2) {
              if (sortOrder == 1) { //asc
                return Long.compare(comic1.updateAt, comic2.updateAt);
              } else if (sortOrder == 2) {//desc
                return Long.compare(comic2.updateAt, comic1.updateAt);
              }
            } else if (sortField == 3) {
              if (sortOrder == 1) { //asc
                return comic1.hot - comic2.hot;
              } else if (sortOrder == 2) {//desc
                return comic2.hot - comic1.hot;
              }
            }
          } else {
            return Boolean.compare(o1.getData() instanceof Comic, o2.getData() instanceof Comic);
          }
          return 0;
        }
      });
    }
  }

  /**
   * The list starts with a linear layout and the adapter from createAdapter, and the filters are
   * set up after it. Taps on this adapter and on switchLayout's list adapter both go to
   * onItemClick.
   */
  @Override protected void initViews() {
    mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override public void onRefresh() {
        loadPage(true, 1);
      }
    });
    mRecyclerView.setHasFixedSize(true);
    mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        // Loads the next page only after a page exists, none is loading, and scrolling stops with no
        // room left downward. For example, currentPage 3 of totalPage 5 loads page 4. At the last
        // page only a toast is shown.
        if (comicPage != null) {
          if (newState == RecyclerView.SCROLL_STATE_IDLE && !mSwipeRefresh.isRefreshing() &&
              !ViewCompat.canScrollVertically(recyclerView, 1)) {
            int page = comicPage.currentPage;
            if (page == comicPage.totalPage) {
              Toast.makeText(getApplication(), R.string.dr, Toast.LENGTH_SHORT)
                  .show();
            } else {
              loadPage(false, ++page);
            }
          }
        }
      }
    });
    LinearLayoutManager llm = new LinearLayoutManager(getApplication());
    mRecyclerView.setLayoutManager(llm);
    BaseMultiItemQuickAdapter listAdapter = createAdapter();
    listAdapter.setOnItemClickListener(BaseQueryActivity.this);
    mRecyclerView.setAdapter(listAdapter);

    setupFilters();
  }

  @Override protected void initData() {
    super.initData();
    // Read before the first load; if the extra is missing, queryComics receives a null query.
    queryText = getIntent().getStringExtra("query");

    loadPage(true, 1);
  }

  @Override public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.b, menu);

    return true;
  }

  /**
   * A comic with an empty actionUrl opens its detail screen, and any other comic opens its
   * actionUrl. An ad opens its trackUrl and logs a "Search_Ad_click" event. Any exception, such as
   * a row that is not a ComicItem, is printed and the tap is ignored.
   */
  @Override public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
    try {
      Object object = ((ComicItem) adapter.getItem(position)).getData();
      if (object instanceof Comic) {
        Comic first = (Comic) object;
        //start new activity for detail
        if (TextUtils.isEmpty(first.actionUrl)) {
          DetailActivity.start(view.getContext(), first);
        } else {
          AppUtils.openUrl(view.getContext(), first.actionUrl);
        }
      } else if (object instanceof Ad) {
        Ad ad = (Ad) object;
        AppUtils.openUrl(view.getContext(), ad.trackUrl);
        MobclickAgent.onEvent(ComicApplication.instance, "Search_Ad_click");
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    boolean r;
    // Only item jk is handled here, by opening the drawer at the end edge; any other item goes to
    // the superclass.
    if (item.getItemId() == R.id.jk) {
      drawerLayout.openDrawer(GravityCompat.END);
      r = true;
    } else {
      r = super.onOptionsItemSelected(item);
    }
    return r;
  }

  @Override protected int getLayoutId() {
    return R.layout.a1;
  }

  /**
   * Removes the first item decoration, which only index 0 adds, so decorations do not pile up over
   * switches. Index 1 shows adapter in a three-column grid. Index 0 builds a new
   * SwipedComicHorizAdapter filled from adapter's data, with its own decoration and a linear
   * layout. Any other index removes the decoration but keeps the current layout and adapter.
   */
  public void switchLayout(int index) {
    if (mRecyclerView.getItemDecorationCount() > 0) {
      mRecyclerView.removeItemDecorationAt(0);
    }

    if (index == 1) {
      GridLayoutManager glm = new GridLayoutManager(this.getApplication(), 3);
      mRecyclerView.setLayoutManager(glm);
      mRecyclerView.setAdapter(adapter);
    } else if (index == 0) {
      SwipedComicHorizAdapter swipedComicHorizAdapter = new SwipedComicHorizAdapter();
      swipedComicHorizAdapter.setOnItemClickListener(BaseQueryActivity.this);
      mRecyclerView.addItemDecoration(swipedComicHorizAdapter.createItemDecoration());
      mRecyclerView.setLayoutManager(new LinearLayoutManager(this.getApplication()));
      swipedComicHorizAdapter.addData(adapter.getData());
      mRecyclerView.setAdapter(swipedComicHorizAdapter);
    }
  }
}
