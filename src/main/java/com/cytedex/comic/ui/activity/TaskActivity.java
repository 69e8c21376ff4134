/*
 * Shows one comic's download tasks: a header with cover, title, description and tags, and a list
 * of Task rows loaded by TaskPresenter. Download callbacks find rows by task id, update their
 * progress and numeric state, and refresh the list. Row clicks move a task between states and
 * start or stop work in DownloadService, and the floating button restarts every paused or failed
 * task. Tapping the title or cover opens the most recently read chapter if it has been downloaded.
 * The download binder comes from the application in onCreate, and the row actions use it.
 */
package com.cytedex.comic.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.acgmonster.manga.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.Headers;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tbruyelle.rxpermissions.RxPermissions;
import com.umeng.analytics.MobclickAgent;
import com.cytedex.comic.ComicApplication;
import com.cytedex.comic.dao.DatabaseMaster;
import com.cytedex.comic.dao.SourceHistory;
import com.cytedex.comic.dao.SourceHistoryDao;
import com.cytedex.comic.dao.Task;
import com.cytedex.comic.manager.TaskManager;
import com.cytedex.comic.model.Comic;
import com.cytedex.comic.presenter.BasePresenter;
import com.cytedex.comic.presenter.TaskPresenter;
import com.cytedex.comic.service.DownloadService;
import com.cytedex.comic.storage.ChapterStorage;
import com.cytedex.comic.ui.adapter.TaskAdapter;
import com.cytedex.comic.ui.customview.OnItemActionListener;
import com.cytedex.comic.ui.view.TaskView;
import com.cytedex.comic.util.DensityUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.greendao.Property;

import rx.functions.Action1;

public class TaskActivity extends BaseActivity implements View.OnClickListener, BaseQuickAdapter.OnItemClickListener, TaskView, OnItemActionListener {

    /**
     * Created in createPresenter; initData calls loadTasks on it, so it must exist before
     * initData.
     */
    private TaskPresenter presenter;

    public void requestStoragePermission(Action1<Boolean> callback) {
        RxPermissions permissionChecker = new RxPermissions(this);
        permissionChecker.request(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}).subscribe(callback);
    }


    @Override
    public ComicApplication getApp() {
        return ComicApplication.instance;
    }

    @Override
    public void onError(Throwable throwable) {

    }

    @Override
    public void showTasks(List<Task> tasks) {
        // New tasks are inserted at index 0, ahead of any rows already present.
        taskAdapter.addData(0,tasks);
    }

    private TextView titleView;
    private ImageView coverView;
    private TextView descriptionView;
    private LinearLayout tagContainer;
    private RecyclerView recyclerView;
    private TaskAdapter taskAdapter;
    /**
     * Taken from the application in onCreate; onItemDelete and onItemClick call getService on it
     * without a null check.
     */
    private DownloadService.DownloadBinder downloadBinder;

    @Override
    public void onTaskProgress(long id, int progress, int max) {
        // -1 means the id is not in this list, so updates for other comics' tasks are ignored.
        int position = taskAdapter.getPositionById(id);
        if (position != -1){
            Task task = taskAdapter.getItem(position);
            task.setMax(max);
            task.setProgress(progress);
            // A task in state 1, the state onTaskPaused sets, keeps that state. Otherwise a
            // complete count gives 0 and a partial count gives 3. For example, 10 of 10 gives 0
            // and 4 of 10 gives 3.
            if (task.getState() != 1){
                task.setState(max == progress ? 0 : 3);
            }
            refreshItem(position);
        }
    }

    @Override
    public void onTaskPaused(long id) {
        int position = taskAdapter.getPositionById(id);
        if (position != -1){
            taskAdapter.getItem(position).setState(1);
            refreshItem(position);
        }
    }

    @Override
    public void onTaskFailed(long id) {
        int position = taskAdapter.getPositionById(id);
        if (position != -1){
            Task task = taskAdapter.getItem(position);
            // A failure report does not override state 1.
            if (task.getState() != 1){
                task.setState(5);
                refreshItem(position);
            }
        }
    }

    // refreshes the whole list unless the RecyclerView is busy laying out
    private void refreshItem(int position) {
        // Notifying while the RecyclerView computes its layout throws, so the update is skipped;
        // the task object is already changed and appears on the next refresh.
        if (!recyclerView.isComputingLayout()){
            taskAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemDelete(View itemView, int position) {
        Task task = taskAdapter.getItem(position);
        // The database record, the chapter file and the running service task are removed first.
        // The row is removed last, because the position is used to read the task.
        TaskManager.getInstance().deleteTask(task);
        ChapterStorage.getChapterFile(task.getComicId(), task.getSourceId(), task.getIndex()).delete();
        downloadBinder.getService().stopTask(task.getId());
        taskAdapter.remove(position);
    }

    public void downloadTask(final Task task) {
        requestStoragePermission(new Action1<Boolean>() {
            @Override
            public void call(Boolean aBoolean) {
                if (aBoolean) {
                    // The state is changed on the row's object before the service starts;
                    // onItemClick refreshes the row.
                    task.setState(4);
                    Intent intent = DownloadService.createIntent(TaskActivity.this, task);
                    startService(intent);
                } else {
                    showToast("Please grant permission of WRITE_EXTERNAL_STORAGE");
                }
            }
        });
    }


    @Override
    protected void initViews() {
        super.initViews();
        // The button resumes every resumable task at once.
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.ef);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(ComicApplication.instance,"Action_Resume_TASK");
                resumeAllTasks();
            }
        });
    }

    Comic comic;

    @Override
    protected void initData() {
        super.initData();
        // Without a "COMIC" extra the activity finishes, and none of the views below are set up.
        comic = (Comic) getIntent().getSerializableExtra("COMIC");
        if (comic == null) {
            finish();
        } else {
            recyclerView = (RecyclerView) findViewById(R.id.ei);
            final LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(layoutManager);
            taskAdapter = new TaskAdapter(comic);
            taskAdapter.setOnItemClickListener(this);
            taskAdapter.setListener(this);
            recyclerView.setAdapter(taskAdapter);
            // The results arrive through showTasks.
            presenter.loadTasks(comic.comicId);
            titleView = (TextView) findViewById(R.id.title);
            titleView.setOnClickListener(this);
            coverView = (ImageView) findViewById(R.id.en);
            coverView.setOnClickListener(this);
            descriptionView = (TextView) findViewById(R.id.f8);
            tagContainer = (LinearLayout) findViewById(R.id.f9);
            titleView.setText(comic.name);
            descriptionView.setText(comic.description);
            if (!TextUtils.isEmpty(comic.cover)) {
                GlideUrl glideUrl = new GlideUrl(comic.cover, new Headers() {
                    @Override
                    public Map<String, String> getHeaders() {
                        Map<String, String> headers = new HashMap<>();
                        // The Referer header comes from trackUrl if set, otherwise from the
                        // source's default. If that is also empty, it is derived from the cover
                        // URL.
                        String referrer = TextUtils.isEmpty(comic.trackUrl) ? Comic.defaultReferrer(comic.source) : comic.trackUrl;
                        headers.put("Referer", TextUtils.isEmpty(referrer) ? Comic.referrerFromUrl(comic.cover) : referrer);
                        return headers;
                    }
                });
                Glide.with(ComicApplication.instance).load(glideUrl).crossFade().diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop().into(coverView);
            }
            tagContainer.removeAllViews();
            // One params object is shared by every tag view; each gets the same 4 dp side margins,
            // applied to the inner TextView.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            int contentPadding = DensityUtil.dpToPx(ComicApplication.instance, 4.0F);
            // Tags win when the array is non-empty, and empty tag strings are skipped. The genre
            // is shown as a single tag only when there are no tags.
            if (comic.tags != null && comic.tags.length > 0) {
                for (String tag : comic.tags) {
                    if (!TextUtils.isEmpty(tag)) {
                        View tagView = LayoutInflater.from(tagContainer.getContext()).inflate(R.layout.cp, null);
                        TextView textView = (TextView) tagView.findViewById(R.id.ik);
                        textView.setText(tag);
                        params.setMargins(contentPadding, 0, contentPadding, 0);
                        textView.setLayoutParams(params);
                        tagContainer.addView(tagView);
                    }
                }
            } else if (!TextUtils.isEmpty(comic.genre)) {
                View tagView = LayoutInflater.from(tagContainer.getContext()).inflate(R.layout.cp, null);
                TextView textView = (TextView) tagView.findViewById(R.id.ik);
                params.setMargins(contentPadding, 0, contentPadding, 0);
                textView.setLayoutParams(params);
                textView.setText(comic.genre);
                tagContainer.addView(tagView);
            }
        }
    }

    @Override
    protected BasePresenter createPresenter() {
        presenter = new TaskPresenter();
        presenter.attachView(this);
        return presenter;
    }

    public void resumeAllTasks() {
        requestStoragePermission(new Action1<Boolean>() {
            @Override
            public void call(Boolean aBoolean) {
                if (aBoolean) {
                    ArrayList<Task> tasks = new ArrayList<>();
                    for (Task task : taskAdapter.getData()) {
                        int state = task.getState();
                        // Only states 1 and 5 are resumed. Each is set to 4 and all are sent in
                        // one intent. For example, rows in states 0, 1, 5, 3 send two tasks.
                        if (state == 1 || state == 5) {
                            task.setState(4);
                            tasks.add(task);
                        }
                    }
                    // The list is refreshed only when something changed; otherwise the user is
                    // told there is nothing to resume.
                    if (tasks.size() > 0){
                        taskAdapter.notifyDataSetChanged();
                        Intent intent = DownloadService.createIntent(TaskActivity.this, tasks);
                        startService(intent);
                    }else{
                        showToast("there is no task");
                    }
                } else {
                    showToast("Please grant permission of WRITE_EXTERNAL_STORAGE");
                }
            }
        });
    }

    private void openChapter(final Task task) {
        // The callback's comic parameter shadows the field, so the origin id is taken from
        // TaskActivity.this.comic, while the chapter position comes from the source comic loaded
        // for this task.
        presenter.loadSourceComic(comic,task.getSourceId(),new Action1<Comic>() {
            @Override
            public void call(Comic comic) {
                final Intent readerIntent = new Intent();
                readerIntent.putExtra("ChapterIndex", comic.positionOfIndex(task.getIndex()));
                readerIntent.putExtra("Comic", comic);
                readerIntent.putExtra("OriginComicId", TaskActivity.this.comic.comicId);
                readerIntent.setClass(TaskActivity.this, BaseReaderActivity.getReaderClass());
                ComicApplication.launchActivity(TaskActivity.this,readerIntent);
            }
        });
    }

    // opens the most recently read chapter if it has been downloaded
    private void readLastChapter() {
        // Picks the single newest history row for this comic by UpdateTime; unique() yields null
        // when none exists.
        SourceHistory sourceHistory = DatabaseMaster.instance().getSourceHistoryDao().queryBuilder().where(SourceHistoryDao.Properties.ComicId.eq(comic.comicId)).orderDesc(new Property[]{SourceHistoryDao.Properties.UpdateTime}).limit(1).unique();
        if (sourceHistory != null) {
            int index = sourceHistory.getIndex();
            Task task = taskAdapter.getTaskByIndex(index);
            // The task must be in the list and finished; otherwise a toast is shown.
            if (task != null && task.isFinish()) {
                openChapter(task);
            } else {
                showToast("Has no downloaded chapters");
            }
        } else {
            showToast(R.string.d0);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        downloadBinder = ComicApplication.instance.getDownloadBinder();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ag;
    }

    @Override
    public void onClick(View v) {
        // Both the title and the cover use this listener.
        readLastChapter();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.i, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.js:
                // The menu item's action is left entirely to the adapter.
                taskAdapter.handleMenuAction();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        Task task = taskAdapter.getItem(position);
        // Click transitions by state: 0 opens the chapter, 2 and 3 stop the service task and
        // become 4, 1 and 5 request a new download, and 4 becomes 1 and stops the service task.
        switch (task.getState()){
            case 0:
                openChapter(task);
                break;
            case 2:
            case 3:
                downloadBinder.getService().stopTask(task.getId());
                task.setState(4);
                taskAdapter.notifyItemChanged(position);
                break;
            case 1:
            case 5:
                downloadTask(task);
                taskAdapter.notifyItemChanged(position);
                break;
            case 4:
                task.setState(1);
                taskAdapter.notifyItemChanged(position);
                downloadBinder.getService().stopTask(task.getId());
                break;
        }
    }
}
