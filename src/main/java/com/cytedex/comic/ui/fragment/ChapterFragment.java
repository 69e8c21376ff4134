/*
 * Lists a comic's chapters in a four-column grid and opens the reader at the one tapped. The comic
 * first comes from the host activity's intent, and its id is kept as originComicId. The
 * ChapterTabPresenter, started and stopped with the fragment, then delivers a comic to showComic
 * whose comicId serves as the source id. Reading history for that pair of ids is used both to
 * highlight the last chapter read and to resume there. The ascending flag tracks how the shown
 * list relates to the delivered order, and openChapter maps every position back to one order for
 * the reader.
 */
package com.cytedex.comic.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;

import com.acgmonster.manga.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cytedex.comic.ComicApplication;
import com.cytedex.comic.dao.DatabaseMaster;
import com.cytedex.comic.dao.SourceHistory;
import com.cytedex.comic.dao.SourceHistoryDao;
import com.cytedex.comic.dao.Task;
import com.cytedex.comic.log.Logger;
import com.cytedex.comic.model.Chapter;
import com.cytedex.comic.model.Comic;
import com.cytedex.comic.presenter.BasePresenter;
import com.cytedex.comic.presenter.ChapterTabPresenter;
import com.cytedex.comic.service.DownloadService;
import com.cytedex.comic.ui.activity.BaseReaderActivity;
import com.cytedex.comic.ui.activity.ChapterActivity;
import com.cytedex.comic.ui.activity.DetailActivity;
import com.cytedex.comic.ui.adapter.ChapterAdapter;
import com.cytedex.comic.ui.view.ChapterTabView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ChapterFragment extends BaseFragment implements BaseQuickAdapter.OnItemClickListener, ChapterTabView {

    @BindView(R.id.gy)
    RecyclerView recyclerView;

    @BindView(R.id.gj)
    SwipeRefreshLayout swipeRefreshLayout;

    private ChapterAdapter adapter;
    /**
     * True means the shown list is the reverse of the delivered comic.chapters order. showComic
     * reverses only in that case, and toggleOrder flips the flag together with the list, so the
     * two stay in step.
     */
    private boolean ascending = true;
    private Comic comic;
    /**
     * Id of the comic from the intent. It stays fixed while comic may be replaced by the
     * presenter's result, and history rows are keyed by both ids.
     */
    private int originComicId;

    ChapterTabPresenter presenter;
    /**
     * Cached in onCreate and used as the context when openChapter launches the reader.
     */
    Activity activity;

    /**
     * A chapter is marked when its index, written as a string, equals some task's path. For
     * example, a task whose path is "12" marks the chapter with index 12.
     */
    private void markDownloaded(List<Task> tasks) {
        Set<String> paths = new HashSet<>();
        for (Task task : tasks) {
            paths.add(task.getPath());
        }

        for (Chapter chapter : (List<Chapter>) adapter.getData()) {
            if (paths.contains(String.valueOf(chapter.index))) {
                chapter.isDownload = true;
            }
        }
    }

    private void openChapter(int position) {
        Intent intent = new Intent();
        intent.setClass(ComicApplication.instance, BaseReaderActivity.getReaderClass());
        // In both branches the reader gets the list in ascending display order. Here the shown
        // list already is that order, so the position is passed unchanged.
        if (ascending) {
            intent.putExtra("ChapterIndex", position);
            comic.chapters = (ArrayList<Chapter>) adapter.getData();
        } else {
            // The list is shown reversed: hand the reader the chapters in their original order
            intent.putExtra("ChapterIndex", adapter.getData().size() - 1 - position);
            // With 10 chapters and position 2 tapped, ChapterIndex becomes 10 - 1 - 2 = 7.
            // Reversing a copy puts that same chapter at 7, and the shown list is left untouched.
            ArrayList<Chapter> chapters = new ArrayList<>();
            chapters.addAll(adapter.getData());
            Collections.reverse(chapters);
            comic.chapters = chapters;
        }
        intent.putExtra("Comic", comic);
        intent.putExtra("OriginComicId", originComicId);
        ComicApplication.launchActivity(activity, intent);
    }

    private void loadHistory() {

        // Takes the most recently updated history row for this comic and source, at most one.
        SourceHistory history = DatabaseMaster.instance().getSourceHistoryDao().queryBuilder()
                .where(SourceHistoryDao.Properties.ComicId.eq(originComicId),
                        SourceHistoryDao.Properties.SourceId.eq(comic.comicId))
                .orderDesc(SourceHistoryDao.Properties.UpdateTime)
                .limit(1)
                .unique();
        // -1 is sent when no history exists.
        int markedIndex = -1;
        if (history != null) {
            markedIndex = history.getIndex();
        }
        adapter.setSelectedIndex(markedIndex);
    }

    @Override
    public ComicApplication getApp() {
        return ComicApplication.instance;
    }

    @Override
    public void onPageProgress(int progress) {

    }

    @Override
    public void showComic(Comic comic) {
        swipeRefreshLayout.setRefreshing(false);
        // After the first result the refresh layout serves only as a spinner, so pulling it is
        // disabled.
        swipeRefreshLayout.setEnabled(false);
        if (comic != null) {
            this.comic = comic;
            adapter.clearData();
            loadHistory();
            // History is applied before the chapters are added, right after the list is cleared.
            adapter.addData(0, this.comic.chapters);

            if (ascending) {
                adapter.reverseData();
            }

            Logger.log(DetailActivity.class.getSimpleName(), "body = %s", comic.comicId);
        }
    }

    @Override
    public void showError(Throwable t) {
        swipeRefreshLayout.setRefreshing(false);
        swipeRefreshLayout.setEnabled(false);
    }

    @Override
    public void onDownloadStarted(ArrayList<Task> tasks) {
        Intent intent = DownloadService.createIntent(getActivity(), tasks);
        getActivity().startService(intent);
        // Flags the matching chapters after the service has been started with the same task list.
        markDownloaded(tasks);
        showToast(getString(R.string.f6));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.bi;
    }

    @Override
    protected void initViews() {
        // The host intent must carry a Comic under "Comic". comicId and name are read at once.
        comic = (Comic) getActivity().getIntent().getSerializableExtra("Comic");
        originComicId = comic.comicId;
        GridLayoutManager manager = new GridLayoutManager(getContext(), 4);
        recyclerView.setLayoutManager(manager);
        adapter = new ChapterAdapter();
        adapter.setComicName(comic.name);
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(adapter.getItemDecoration());
        // The spinner runs from here until showComic or showError stops it.
        swipeRefreshLayout.setRefreshing(true);
    }

    @Override
    public void notifyChapter(int color) {
        adapter.setHighlightColor(color);
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected BasePresenter createPresenter() {
        presenter = new ChapterTabPresenter();
        presenter.attachView(this);
        return presenter;
    }

    @Override
    public void resumeReading() {
        SourceHistory history = DatabaseMaster.instance().getSourceHistoryDao().queryBuilder()
                .where(SourceHistoryDao.Properties.ComicId.eq(originComicId),
                        SourceHistoryDao.Properties.SourceId.eq(comic.comicId))
                .orderDesc(SourceHistoryDao.Properties.UpdateTime)
                .limit(1)
                .unique();
        int position = 0;
        if (history != null) {
            int index = history.getIndex();
            position = adapter.positionOfIndex(index);
            // Integer.MIN_VALUE is treated as no chapter with that index shown. That case, like no
            // history at all, starts from position 0, the first item in the current display order.
            if (position == Integer.MIN_VALUE) {
                position = 0;
            }
        }

        openChapter(position);
    }

    @Override
    public void toggleOrder() {
        ascending = !ascending;
        // Only the shown list is reversed. openChapter undoes it using the flag.
        adapter.reverseData();
    }

    @Override
    public void openChapterList() {
        // Tests comic.chapters but sends the adapter's list, in the order currently shown.
        if (comic.chapters != null) {
            Intent intent = new Intent();
            intent.putExtra("COMIC_NAME", comic.name);
            intent.putParcelableArrayListExtra("CHAPTERS",
                    (ArrayList<Chapter>) adapter.getData());
            ChapterActivity.start(getActivity(), intent, 0);
        } else {
            showToast(getString(R.string.d_));
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.log(ChapterFragment.class.getSimpleName(), "onDestroy");
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        openChapter(position);
    }

    /**
     * The tab acts on its own screen's events only: those posted while the screen is started.
     */
    @Override
    public void onStart() {
        super.onStart();
        presenter.start();
    }

    @Override
    public void onStop() {
        super.onStop();
        presenter.stop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the highlight follows history written while the reader was
        // open.
        loadHistory();
    }
}
