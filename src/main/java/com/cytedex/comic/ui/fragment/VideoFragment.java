/*
 * Lists YouTube videos for a comic. searchVideos queries the YouTube Data API on an io thread and
 * replaces the list on the main thread. The event subscription lasts from onStart to onStop, while
 * searches last until onDestroyView, so a result that arrives after the view is gone is dropped. A
 * tapped row passes its video id to YoutubePlayerActivity.
 */
package com.cytedex.comic.ui.fragment;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.acgmonster.manga.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cytedex.comic.ApiKeys;
import com.cytedex.comic.ComicApplication;
import com.cytedex.comic.event.BusEvent;
import com.cytedex.comic.event.EventBus;
import com.cytedex.comic.model.Comic;
import com.cytedex.comic.model.SearchItem;
import com.cytedex.comic.presenter.BasePresenter;
import com.cytedex.comic.ui.activity.YoutubePlayerActivity;
import com.cytedex.comic.ui.adapter.SearchAdapterCompact;
import com.cytedex.comic.util.AppPreferences;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.SearchResult;

import java.util.List;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * The videos tab of the detail screen. Choosing the tab (BusEvent 131 with the comic) searches the
 * YouTube Data API for the comic's name; a video opens in YoutubePlayerActivity. The tab listens
 * while its screen is started, so another open detail screen's tab choice passes it by.
 */
public class VideoFragment extends BaseFragment implements BaseQuickAdapter.OnItemClickListener {

    /**
     * Holds the running searches, which onDestroyView cancels.
     */
    private final CompositeSubscription subscriptions = new CompositeSubscription();
    private SearchAdapterCompact adapter;
    /**
     * Replaced on every onStart and unsubscribed in onStop.
     */
    private Subscription events;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_video;
    }

    @Override
    protected void initViews() {
        RecyclerView recyclerView = $(R.id.video_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new SearchAdapterCompact();
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void loadData() {
    }

    @Override
    public void onStart() {
        super.onStart();
        events = EventBus.getInstance().toObservable().subscribe(new Action1<BusEvent>() {
            @Override
            public void call(BusEvent event) {
                // Other codes are ignored; the cast requires the event data to be a Comic.
                if (event.getCode() == 131) {
                    searchVideos((Comic) event.getData());
                }
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        events.unsubscribe();
    }

    private void searchVideos(final Comic comic) {
        // Read before the callable runs and captured by it.
        final String rootUrl = AppPreferences.getInstance(ComicApplication.instance).getYoutubeRootUrl();
        subscriptions.add(Observable.fromCallable(new Callable<List<SearchResult>>() {
            @Override
            public List<SearchResult> call() throws Exception {
                // The null request initializer adds nothing to requests; the API key goes through
                // setKey instead.
                YouTube youTube = new YouTube.Builder(new NetHttpTransport(), JacksonFactory.getDefaultInstance(), null)
                        .setRootUrl(rootUrl)
                        .build();
                // Asks for the id and snippet parts of up to 10 video results matching the comic's
                // name.
                return youTube.search().list("id,snippet")
                        .setKey(ApiKeys.KeyHolder.developerKey)
                        .setQ(comic.name)
                        .setType("video")
                        .setMaxResults(10L)
                        .execute()
                        .getItems();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<SearchResult>>() {
                    @Override
                    public void call(List<SearchResult> videos) {
                        // Each search replaces earlier results; each row has type 1 and holds its
                        // SearchResult.
                        adapter.getData().clear();
                        for (SearchResult video : videos) {
                            adapter.getData().add(new SearchItem(1, video));
                        }
                        adapter.notifyDataSetChanged();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Any failure, network or API, ends with a short toast and leaves the list
                        // unchanged.
                        showToast(getString(R.string.load_error));
                    }
                }));
    }

    @Override
    protected BasePresenter createPresenter() {
        // No presenter, so BaseFragment skips destroying one.
        return null;
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Rows hold SearchResult data from searchVideos, so both casts succeed.
        SearchResult video = (SearchResult) ((SearchItem) adapter.getItem(position)).getData();
        Intent intent = new Intent(getActivity(), YoutubePlayerActivity.class);
        // Passes the YouTube video id under the extra key VIDEO_ID.
        intent.putExtra("VIDEO_ID", video.getId().getVideoId());
        startActivity(intent);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // clear() rather than unsubscribe(), so the composite stays usable and searches can run
        // again if the view is recreated.
        subscriptions.clear();
    }
}
