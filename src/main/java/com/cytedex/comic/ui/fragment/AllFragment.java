/*
 * Shows a paged grid of comics in three columns, fed by a ComicPagePresenter that this fragment
 * creates and attaches as its view. loadData and pull-to-refresh both request page 1 with clear
 * set. Scrolling to the bottom requests the page after the one last received. Results come back
 * through showPage or showError, and both stop the refresh spinner that showLoading starts. The
 * page field holds the latest page and supplies the next page number, and a tap opens the comic's
 * actionUrl when it has one, otherwise its detail screen.
 */
package com.cytedex.comic.ui.fragment;

import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.BindView;

import com.acgmonster.manga.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cytedex.comic.ApiKeys;
import com.cytedex.comic.ComicApplication;
import com.cytedex.comic.log.Logger;
import com.cytedex.comic.model.Comic;
import com.cytedex.comic.model.ComicPage;
import com.cytedex.comic.presenter.BasePresenter;
import com.cytedex.comic.presenter.ComicPagePresenter;
import com.cytedex.comic.ui.activity.DetailActivity;
import com.cytedex.comic.ui.activity.MainActivity;
import com.cytedex.comic.ui.adapter.SubjectItemAdapter;
import com.cytedex.comic.ui.adapter.item.ComicItem;
import com.cytedex.comic.ui.view.ComicPageView;
import com.cytedex.comic.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class AllFragment extends BaseFragment implements BaseQuickAdapter.OnItemClickListener, ComicPageView {
    private static final String TAG = AllFragment.class.getSimpleName();

    @BindView(R.id.f5)
    LinearLayout adContainer;

    @BindView(R.id.gy)
    RecyclerView mRecyclerView;

    @BindView(R.id.gj)
    SwipeRefreshLayout mSwipeRefresh;

    SubjectItemAdapter adapter;

    /**
     * Latest page passed to showPage. It stays null until the first successful load, so the scroll
     * listener requests nothing before then.
     */
    private ComicPage page;
    private ComicPagePresenter presenter;

    @Override
    public ComicApplication getApp() {
        return ComicApplication.instance;
    }

    @Override
    public void onPageProgress(int progress) {

    }

    /**
     * Receives a loaded page. Nothing is added when data is null or ApiKeys.reviewing is true,
     * but the spinner is stopped either way. When clear is true the list is replaced, as after a
     * refresh; otherwise the page is appended.
     */
    @Override
    public void showPage(ComicPage data, boolean clear) {
        if (data != null && !ApiKeys.reviewing) {
            page = data;
            // An empty entries list yields no items. With clear set, the adapter is still emptied.
            List<ComicItem> items = new ArrayList<>(page.entries.size());
            for (Comic entry : page.entries) {
                items.add(new ComicItem(1, entry));
            }
            if (clear) {
                adapter.clearData();
                adapter.addData(0, items);
            } else {
                adapter.addData(items);
            }

            // Logged under MainActivity's tag, not this class's TAG.
            Logger.log(MainActivity.class.getSimpleName(), "body = %s", page.currentPage);
        }
        mSwipeRefresh.setRefreshing(false);
    }

    @Override
    public void showError(Throwable error) {
        // A failure keeps the items already shown. It only logs, shows a short toast and stops the
        // spinner.
        Logger.log(MainActivity.class.getSimpleName(), "error = %s", error.getMessage());
        Toast.makeText(ComicApplication.instance, R.string.b6, Toast.LENGTH_SHORT).show();
        mSwipeRefresh.setRefreshing(false);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.bi;
    }

    @Override
    protected void initViews() {
        mSwipeRefresh.setColorSchemeResources(android.R.color.background_dark,
                android.R.color.holo_blue_bright,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light
        );
        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Refresh always restarts at page 1 with clear set, so showPage replaces the list
                // instead of appending.
                presenter.loadPage(true, 1);
            }
        });

        // Three items per row.
        GridLayoutManager manager = new GridLayoutManager(ComicApplication.instance, 3);
        mRecyclerView.setLayoutManager(manager);
        adapter = new SubjectItemAdapter();
        adapter.setOnItemClickListener(this);
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Reached the bottom: load the next page unless this was the last one
                if (!ViewCompat.canScrollVertically(recyclerView, 1) && page != null) {
                    int currentPage = page.currentPage;
                    // A bottom hit at the last page only toasts. With totalPage 5 and currentPage
                    // 4, reaching the bottom asks for page 5 without clear. Once page 5 is shown,
                    // later bottom hits only toast.
                    if (currentPage == page.totalPage) {
                        Toast.makeText(ComicApplication.instance, R.string.dr, Toast.LENGTH_SHORT).show();
                    } else {
                        presenter.loadPage(false, currentPage + 1);
                    }
                }
            }
        });
    }

    @Override
    protected void loadData() {
        presenter.loadPage(true, 1);
    }

    @Override
    protected BasePresenter createPresenter() {
        // Kept in a field because loadData and both listeners call it without a null check.
        presenter = new ComicPagePresenter();
        presenter.attachView(this);
        return presenter;
    }

    @Override
    public void showLoading() {
        mSwipeRefresh.setRefreshing(true);
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        try {
            // The cast and the instanceof test assume each adapter item is a ComicItem wrapping a
            // Comic. Anything thrown here is caught and only printed.
            ComicItem item = (ComicItem) this.adapter.getItem(position);
            if (item.getData() instanceof Comic) {
                Comic comic = (Comic) item.getData();
                // A null or empty actionUrl opens DetailActivity with the comic. Any other value
                // goes to AppUtils.openUrl.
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
}
