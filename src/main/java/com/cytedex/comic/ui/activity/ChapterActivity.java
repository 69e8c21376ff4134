/*
 * Lets the user pick chapters of one comic to download and returns them to the caller. The chapter
 * list and comic name come in the launching intent, and each chapter is paired with a selected
 * flag that taps and the invert menu item flip, except for chapters already downloaded. The
 * download button sends all pairs to ChapterPresenter, which calls back onChaptersChosen. Once
 * write-storage permission is granted, the chosen chapters go back under the same CHAPTERS key in
 * a RESULT_OK intent and the screen finishes.
 */
package com.cytedex.comic.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.acgmonster.manga.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tbruyelle.rxpermissions.RxPermissions;
import com.umeng.analytics.MobclickAgent;
import com.cytedex.comic.ComicApplication;
import com.cytedex.comic.presenter.BasePresenter;
import com.cytedex.comic.presenter.ChapterPresenter;
import com.cytedex.comic.model.Chapter;
import com.cytedex.comic.model.Pair;
import com.cytedex.comic.ui.adapter.ChapterPickerAdapter;
import com.cytedex.comic.ui.view.ChapterView;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

public class ChapterActivity extends BaseActivity implements BaseQuickAdapter.OnItemClickListener, ChapterView {

    private RecyclerView recyclerView;
    private List<Chapter> chapters;

    private ChapterPickerAdapter adapter;
    ChapterPresenter chapterPresenter;

    /**
     * Every chapter starts unselected, including ones already downloaded; an empty list gives an
     * empty grid.
     */
    private List<Pair<Chapter, Boolean>> buildPairs(List<Chapter> chapters) {
        List<Pair<Chapter, Boolean>> pairList = new ArrayList<>(chapters.size());
        for (Chapter chapter :
                chapters) {
            pairList.add(Pair.create(chapter, false));
        }
        return pairList;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.a4;
    }

    /**
     * Sets the target class on the caller's intent, which is expected to carry CHAPTERS and
     * COMIC_NAME; the result returns to that activity with requestCode.
     */
    public static final void start(Activity activity, Intent intent, int requestCode) {
        intent.setClass(activity, ChapterActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    private void submitSelection() {
        // Sends every row, selected or not. The presenter answers through onChaptersChosen.
        chapterPresenter.downloadChapters(adapter.getData());
    }

    @Override
    public ComicApplication getApp() {
        return ComicApplication.instance;
    }

    /**
     * The callback receives true only when the permission is granted.
     */
    public void requestStoragePermission(RxPermissions permission, final Action1<Boolean> callback) {
        permission.request(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}).subscribe(callback);
    }

    /**
     * An empty choice shows a prompt and keeps the screen open; otherwise the permission request
     * follows.
     */
    @Override
    public void onChaptersChosen(ArrayList<Chapter> chapters) {
        if (chapters.size() == 0) {
            Toast.makeText(ComicApplication.instance, "请选择需要下载的章节", Toast.LENGTH_SHORT).show();
            return;
        }
        requestDownload(chapters);
    }

    @Override
    protected void initViews() {
        super.initViews();
        FloatingActionButton downLoad = ((FloatingActionButton) findViewById(R.id.ef));
        downLoad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(ComicApplication.instance, "Action_Download");
                submitSelection();
            }
        });
    }

    /**
     * On grant the chosen chapters go back under the CHAPTERS key and the screen closes; on denial
     * it stays open with a message, and the next download tap asks again.
     */
    void requestDownload(final ArrayList<Chapter> chapters) {
        RxPermissions permission = new RxPermissions(this);
        requestStoragePermission(permission, new Action1<Boolean>() {
            @Override
            public void call(Boolean granted) {
                if (granted) {
                    Intent intent = new Intent();
                    intent.putParcelableArrayListExtra("CHAPTERS", chapters);
                    ChapterActivity.this.setResult(RESULT_OK, intent);
                    finish();
                } else {
                    showToast("请授权开启外部设备读写权限");
                }
            }
        });
    }

    @Override
    protected BasePresenter createPresenter() {
        chapterPresenter = new ChapterPresenter();
        chapterPresenter.attachView(this);
        return chapterPresenter;
    }

    @Override
    protected void initData() {
        super.initData();
        chapters = getIntent().getParcelableArrayListExtra("CHAPTERS");

        recyclerView = (RecyclerView) findViewById(R.id.ei);
        // Four chapters per row; the adapter's title is the COMIC_NAME extra.
        GridLayoutManager layoutManager = new GridLayoutManager(getApplication(), 4);
        recyclerView.setLayoutManager(layoutManager);

        //设置Adapter
        adapter = new ChapterPickerAdapter();
        adapter.setTitle(getIntent().getStringExtra("COMIC_NAME"));
        adapter.addData(0, buildPairs(chapters));
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(adapter.getItemDecoration());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.g, menu);
        return true;
    }

    /**
     * Downloaded chapters can't be toggled; any other chapter flips its flag, and only that cell
     * is redrawn.
     */
    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        Pair<Chapter, Boolean> pair = (Pair<Chapter, Boolean>) this.adapter.getItem(position);
        if (!pair.first.isDownload) {
            pair.second = !pair.second;
            this.adapter.notifyItemChanged(position);
        }
    }

    /**
     * jr inverts the flag of every chapter not yet downloaded: with three such chapters of which
     * one is selected, two become selected. js reverses the list order through the adapter, and
     * other items go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean value = true;
        if (item.getItemId() == R.id.jr) {
            List<Pair<Chapter, Boolean>> pairs = this.adapter.getData();
            for (Pair<Chapter, Boolean> s :
                    pairs) {
                if (!s.first.isDownload) {
                    s.second = !s.second;
                }
            }
            this.adapter.notifyDataSetChanged();
        } else if (item.getItemId() == R.id.js) {
            adapter.reverseData();
        } else {
            value = super.onOptionsItemSelected(item);
        }
        return value;
    }
}
