/*
 * Lists the comics that have downloads and opens TaskActivity for the one tapped. The list is
 * loaded once in initData: TaskManager is queried on an io thread, the rows are appended to the
 * adapter on the main thread, and errors show as a toast. The subscription is kept so that
 * onDestroy can end it.
 */
package com.cytedex.comic.ui.activity;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.acgmonster.manga.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cytedex.comic.dao.Download;
import com.cytedex.comic.manager.TaskManager;
import com.cytedex.comic.ui.adapter.DownloadAdapter;

import java.util.List;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * The comics that have downloads: the stored Download rows of the origin comics of the Task rows,
 * so the list needs no server. Tapping one opens its tasks in TaskActivity.
 */
public class DownloadActivity extends BaseActivity implements BaseQuickAdapter.OnItemClickListener {

    private DownloadAdapter adapter;
    private Subscription subscription;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_download;
    }

    @Override
    protected void initData() {
        super.initData();
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.ei);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new DownloadAdapter();
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
        // The query runs on Schedulers.io and the result is delivered on the main thread, where
        // the adapter is updated.
        subscription = Observable.fromCallable(new Callable<List<Download>>() {
            @Override
            public List<Download> call() {
                return TaskManager.getInstance().getDownloads();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<List<Download>>() {
            @Override
            public void call(List<Download> downloads) {
                // addData appends, so rows already in the adapter stay; this runs once per
                // creation of the activity.
                adapter.addData(downloads);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                showToast(throwable.getMessage());
            }
        });
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        Download download = (Download) adapter.getItem(position);
        // The tapped row's comic is passed to TaskActivity as the "COMIC" extra.
        startActivity(new Intent(this, TaskActivity.class).putExtra("COMIC", download.getComic()));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unsubscribing keeps a result that arrives after the activity is gone from reaching its
        // adapter.
        subscription.unsubscribe();
    }
}
