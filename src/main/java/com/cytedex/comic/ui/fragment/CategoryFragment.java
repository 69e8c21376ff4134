/*
 * Shows categories in a three-column grid, loaded by a CategoryPresenter that this fragment
 * creates and attaches as its view. loadData and pull-to-refresh both go through refresh, which
 * asks for the whole list with no paging. Results arrive in showCategories or showError, and both
 * stop the spinner that showLoading starts. Tapping a category opens its actionUrl when it has
 * one, otherwise it launches MoreActivity with the category's query.
 */
package com.cytedex.comic.ui.fragment;

import android.content.Intent;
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
import com.chad.library.adapter.base.BaseViewHolder;
import com.cytedex.comic.ApiKeys;
import com.cytedex.comic.ComicApplication;
import com.cytedex.comic.log.Logger;
import com.cytedex.comic.model.Category;
import com.cytedex.comic.presenter.BasePresenter;
import com.cytedex.comic.presenter.CategoryPresenter;
import com.cytedex.comic.ui.activity.MainActivity;
import com.cytedex.comic.ui.activity.MoreActivity;
import com.cytedex.comic.ui.adapter.CategoryAdapter;
import com.cytedex.comic.ui.adapter.SimpleQuickAdapter;
import com.cytedex.comic.ui.view.CategoryView;
import com.cytedex.comic.util.AppUtils;

import java.util.List;

public class CategoryFragment extends BaseFragment implements BaseQuickAdapter.OnItemClickListener, CategoryView {
    private static final String TAG = CategoryFragment.class.getSimpleName();

    @BindView(R.id.f5)
    LinearLayout adContainer;

    @BindView(R.id.gj)
    SwipeRefreshLayout mSwipeRefresh;

    @BindView(R.id.gy)
    RecyclerView mRecyclerView;

    /**
     * Typed as the generic SimpleQuickAdapter but filled with a CategoryAdapter in initViews.
     * Because of that typing, getItem returns a Category with no cast.
     */
    SimpleQuickAdapter<Category, BaseViewHolder> adapter;
    /**
     * Assigned in createPresenter and used by refresh without a null check.
     */
    CategoryPresenter presenter;

    /**
     * Single loading path shared by loadData and the refresh listener.
     */
    private void refresh() {
        presenter.loadCategories();
    }

    @Override
    public ComicApplication getApp() {
        return ComicApplication.instance;
    }

    @Override
    public void onPageProgress(int progress) {

    }

    @Override
    public void showError(Throwable t) {
        // A failure leaves the current list in place. It only logs under MainActivity's tag,
        // toasts and stops the spinner.
        Logger.log(MainActivity.class.getSimpleName(), "error = %s", t.getMessage());
        Toast.makeText(ComicApplication.instance, R.string.b6, Toast.LENGTH_SHORT).show();
        mSwipeRefresh.setRefreshing(false);
    }

    /**
     * Replaces the whole list each time by clearing it and inserting at 0. Nothing changes when
     * data is null or ApiKeys.reviewing is true, but the spinner always stops.
     */
    @Override
    public void showCategories(List<Category> data) {
        if (data != null && !ApiKeys.reviewing) {
            adapter.clearData();
            adapter.addData(0, data);
        }
        mSwipeRefresh.setRefreshing(false);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.bi;
    }

    @Override
    protected void initViews() {
        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                refresh();
            }
        });

        // Three categories per row, as in AllFragment, on the same layout resource.
        GridLayoutManager manager = new GridLayoutManager(ComicApplication.instance, 3);
        mRecyclerView.setLayoutManager(manager);
        adapter = new CategoryAdapter();
        adapter.setOnItemClickListener(this);
        mRecyclerView.setAdapter(adapter);

    }

    @Override
    protected void loadData() {
        refresh();
    }

    @Override
    protected BasePresenter createPresenter() {
        presenter = new CategoryPresenter();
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
            // Anything thrown here is caught and only printed, including a null pointer from a
            // null category.
            Category category = this.adapter.getItem(position);
            if (TextUtils.isEmpty(category.actionUrl)) {
                Intent intent = new Intent();
                // The category's query travels under the key "query". The launch goes through
                // ComicApplication.launchActivity, not startActivity.
                intent.putExtra("query", category.query);
                intent.setClass(view.getContext(), MoreActivity.class);
                ComicApplication.launchActivity(view.getContext(), intent);
            } else {
                AppUtils.openUrl(view.getContext(), category.actionUrl);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
