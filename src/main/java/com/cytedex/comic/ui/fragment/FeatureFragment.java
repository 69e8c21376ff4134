/*
 * Shows either a feature page list or video search results in one RecyclerView, acting as the
 * FeatureView that FeaturePresenter calls back into. loadData asks the presenter for the page and
 * starts a native ad and a banner ad; showFeaturePage turns the page into BlockItems in
 * featureAdapter, while showSearchResults swaps searchAdapter in. Two one-shot latches order the
 * ad inserts: the native ad waits for pageLatch, the banner waits for facebookLatch and then
 * pageLatch, and each inserts on the UI thread at getAdPosition(). The latches are created with
 * the fragment and only counted down, so once open they stay open for later loads.
 */
package com.cytedex.comic.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.acgmonster.manga.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.umeng.analytics.MobclickAgent;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdView;
import com.google.api.services.youtube.model.SearchResult;
import com.google.gson.Gson;
import com.cytedex.comic.ApiKeys;
import com.cytedex.comic.ComicApplication;
import com.cytedex.comic.util.AppPreferences;
import com.cytedex.comic.network.ConnectivityUtils;
import com.cytedex.comic.log.Logger;
import com.cytedex.comic.presenter.BasePresenter;
import com.cytedex.comic.presenter.FeaturePresenter;
import com.cytedex.comic.model.FeaturePage;
import com.cytedex.comic.model.SearchItem;
import com.cytedex.comic.model.Subject;
import com.cytedex.comic.ui.adapter.DecoratedMultiItemAdapter;
import com.cytedex.comic.ui.adapter.HomeAdapter;
import com.cytedex.comic.ui.adapter.SearchAdapter;
import com.cytedex.comic.ui.adapter.item.BlockItem;
import com.cytedex.comic.ui.activity.MainActivity;
import com.cytedex.comic.ui.activity.MoreActivity;
import com.cytedex.comic.ui.activity.WebViewActivity;
import com.cytedex.comic.ui.activity.YoutubePlayerActivity;
import com.cytedex.comic.ui.view.FeatureView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class FeatureFragment extends BaseFragment
        implements BaseQuickAdapter.OnItemChildClickListener, BaseQuickAdapter.OnItemClickListener, FeatureView {

    /**
     * Looked up in initViews; it is disabled there, so only showLoading and the result callbacks
     * drive the spinner.
     */
    SwipeRefreshLayout refreshLayout;
    RecyclerView recyclerView;

    /**
     * featureAdapter holds the feature page rows and searchAdapter the search rows; recyclerView
     * shows one of them at a time.
     */
    HomeAdapter featureAdapter;
    SearchAdapter searchAdapter;
    /**
     * Replaced by each loadFacebookAd call; the last one is destroyed in onDestroy.
     */
    NativeAd facebookAd;

    /**
     * Set in createPresenter, which has to run before loadData calls requestFeature.
     */
    private FeaturePresenter presenter;

    private AdView adView;
    /**
     * Last page that got past the isAuditing redirect; getAdPosition reads its adSubjects.
     */
    private FeaturePage featurePage;
    // Released once the Facebook ad has been inserted, failed or is disabled
    private CountDownLatch facebookLatch = new CountDownLatch(1);
    // Released once the feature page has been put into the adapter
    private CountDownLatch pageLatch = new CountDownLatch(1);

    @Override
    public void onIndexChanged(int index) {

    }

    /**
     * A null page only stops the spinner. A non-null page saves its settings, may redirect to
     * another feature, and otherwise rebuilds the list and opens pageLatch.
     */
    @Override
    public void showFeaturePage(FeaturePage page) {
        if (page != null) {
            // Persisting the flag means the next loadData uses this page's value to decide whether
            // to request the native ad.
            ApiKeys.facebookEnabled = page.amoby;
            AppPreferences.getInstance(getContext()).setFacebookEnabled(ApiKeys.facebookEnabled);
            // While under review, show the anime feature instead
            if (AppPreferences.getInstance(getContext()).isReviewing() && page.isAuditing()) {
                // Returning here skips the spinner stop and pageLatch, so both wait for the
                // replacement page to come back through this method.
                presenter.loadFeature("anime");
                ApiKeys.reviewing = true;
                return;
            }

            AppPreferences.getInstance(getContext()).setStoreUrl(page.store);

            try {
                if (page.languages != null && page.languages.size() > 0) {
                    // Stored as a JSON string; any failure is only printed, so building the page
                    // goes on.
                    String languages = new Gson().toJson(page.languages);
                    AppPreferences.getInstance(getContext()).setLanguages(languages);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            // Reaching this point clears the flag both in the static field and in preferences.
            ApiKeys.reviewing = false;
            AppPreferences.getInstance(getContext()).setReviewing(false);

            // The web view opens every time a page with a non-empty notification is shown.
            if (!TextUtils.isEmpty(page.notification)) {
                WebViewActivity.start(getActivity(), page.notification);
            }

            this.featurePage = page;
            List<BlockItem> items = new ArrayList<>();

            // The header always sits at position 0, which is what getAdPosition and the item count
            // check in the ad listener rely on.
            items.add(new BlockItem(1, page.header));

            for (Subject s : page.subjects) {
                items.add(new BlockItem(2, s));
            }

            // Each ad subject goes to its own index when 0 <= index < size, else at the end;
            // inserts run in order, so later indexes count earlier ones. Example: header plus 3
            // subjects (size 4); index 2 puts the ad before the second subject, index 4 or -1
            // appends it.
            if (page.adSubjects != null && !ConnectivityUtils.shouldSkipAds()) {
                for (Subject subject : page.adSubjects) {
                    BlockItem item = new BlockItem(3, subject);
                    if (subject.index >= 0 && subject.index < items.size()) {
                        items.add(subject.index, item);
                    } else {
                        items.add(item);
                    }
                }
            }

            // Clearing first replaces the whole old list, ad rows included.
            featureAdapter.clearData();
            featureAdapter.addData(items);
            // Setting the adapter here also switches back from search results.
            recyclerView.setAdapter(featureAdapter);

            // Lets waiting ad threads insert; later calls leave the latch at zero.
            pageLatch.countDown();
        }
        refreshLayout.setRefreshing(false);
    }

    /**
     * Each call builds a new NativeAd for the given placement and inserts it once loaded and once
     * pageLatch is open.
     */
    private void loadFacebookAd(final Context context, String placementId) {
        facebookAd = new NativeAd(context, placementId);
        facebookAd.setAdListener(new com.facebook.ads.AdListener() {
            @Override
            public void onAdClicked(com.facebook.ads.Ad ad) {

            }

            @Override
            public void onAdLoaded(com.facebook.ads.Ad ad) {
                Logger.log("FeatureFragment", "Facebook onAdLoaded");
                if (facebookAd != null) {
                    facebookAd.unregisterView();
                }

                // A background thread does the waiting because pageLatch.await blocks; the insert
                // itself is posted back to the UI thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            pageLatch.await();
                            Activity activity = getActivity();
                            // With no activity nothing is posted, so facebookLatch is not counted
                            // down here and the banner thread keeps waiting.
                            if (activity != null) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // While search results are shown the ad follows them.
                                        // Otherwise more than 1 means the list holds more than
                                        // the header alone.
                                        if (recyclerView.getAdapter() == searchAdapter && !ConnectivityUtils.shouldSkipAds()) {
                                            searchAdapter.addData(new SearchItem(0, facebookAd));
                                        } else if(featureAdapter.getItemCount() > 1 && !ConnectivityUtils.shouldSkipAds()) {
                                            featureAdapter.addData(getAdPosition(), new BlockItem(5, facebookAd));
                                        }
                                        // Counted down even when no branch inserts, so the banner
                                        // still goes ahead.
                                        facebookLatch.countDown();
                                    }
                                });
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }

            @Override
            public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError error) {
                Logger.log("FeatureFragment", "onError = %s", error.getErrorMessage());
                // A failed load also opens facebookLatch, so the banner is not held back forever.
                facebookLatch.countDown();
            }

            @Override
            public void onLoggingImpression(com.facebook.ads.Ad ad) {

            }
        });
        facebookAd.loadAd(NativeAd.MediaCacheFlag.ALL);
    }

    /**
     * The ad goes just below the header at 1, or at 2 when the page has ad subjects. Example:
     * header, ad subject, subjects gives position 2. A page without ad subjects gives 1.
     */
    private int getAdPosition() {
        int index = 1;
        if(this.featurePage != null) {
            index = this.featurePage.adSubjects != null && this.featurePage.adSubjects.size() > 0 ? 2 : 1;
        }
        return index;
    }

    /**
     * Returns the shared application instance.
     */
    @Override
    public ComicApplication getApp() {
        return ComicApplication.instance;
    }

    @Override
    public void showError(Throwable e) {
        Logger.log(MainActivity.class.getSimpleName(), "error = %s", e.getMessage());
        refreshLayout.setRefreshing(false);
        Toast.makeText(ComicApplication.instance, R.string.b6, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showSearchResults(List<SearchResult> results) {
        List<SearchItem> items = new ArrayList<>(results.size());
        for (SearchResult result : results) {
            items.add(new SearchItem(1, result));
        }

        searchAdapter.addData(items);
        recyclerView.setAdapter(searchAdapter);

        refreshLayout.setRefreshing(false);

        // When loaded, this ad is appended after the results as a SearchItem of type 0, still
        // gated on pageLatch.
        loadFacebookAd(getContext(), "FACEBOOK_SEARCH_PLACEMENT_ID");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.bi;
    }

    @Override
    public void onLoadFailed(Throwable e) {
        refreshLayout.setRefreshing(false);
    }

    /**
     * Sets up a vertical list and both adapters; featureAdapter reports child view clicks and
     * searchAdapter whole-row clicks.
     */
    @Override
    protected void initViews() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        refreshLayout = $(R.id.gj);
        refreshLayout.setEnabled(false);
        recyclerView = $(R.id.gy);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        featureAdapter = new HomeAdapter();
        featureAdapter.setOnItemChildClickListener(this);

        searchAdapter = new SearchAdapter();
        searchAdapter.setOnItemClickListener(this);
    }

    /**
     * The page request always goes out; ad loading is skipped entirely when ads are to be skipped,
     * and any exception while starting ads is only logged.
     */
    @Override
    protected void loadData() {
        presenter.requestFeature();
        if (!ConnectivityUtils.shouldSkipAds()) {
            try {
                // Reads the flag saved by an earlier showFeaturePage, not the one in the page now
                // being fetched.
                if (AppPreferences.getInstance(ComicApplication.instance).isFacebookEnabled()) {
                    loadFacebookAd(getContext(), "FACEBOOK_FEATURE_PLACEMENT_ID");
                    loadAdView();
                } else {
                    // Without the native ad the latch is opened at once, so the banner only waits
                    // for the page.
                    facebookLatch.countDown();
                    loadAdView();
                }
            } catch (Exception e) {
                Logger.log("FeatureFragment", "Exception = %s", e);
            }
        }
    }

    @Override
    protected BasePresenter createPresenter() {
        presenter = new FeaturePresenter();
        presenter.attachView(this);
        return presenter;
    }

    @Override
    public void showLoading() {
        refreshLayout.setRefreshing(true);
    }

    /**
     * Builds a LARGE_BANNER AdView and loads it; on load a thread waits for both latches and then
     * inserts it.
     */
    void loadAdView() {
        adView = new AdView(getActivity());
        adView.setAdSize(com.google.android.gms.ads.AdSize.LARGE_BANNER);
        adView.setAdUnitId("ADMOB_AD_UNIT_ID");
        com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adView.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdOpened() {
                super.onAdOpened();
                Logger.log("FeatureFragment", "onAdOpened");
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                Logger.log("FeatureFragment", "onAdFailedToLoad = %s", i);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Logger.log("FeatureFragment", "Admob onAdLoaded");
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Awaiting facebookLatch first puts the banner after the native ad.
                            // Both use getAdPosition, so with no ad subjects the native ad goes to
                            // 1 and the banner then goes to 1, pushing it to 2.
                            facebookLatch.await();
                            pageLatch.await();
                            Activity activity = getActivity();
                            if (activity != null) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!ConnectivityUtils.shouldSkipAds()) {
                                            // Type 4 row holding the AdView, left out if ads are
                                            // to be skipped by then.
                                            featureAdapter.addData(getAdPosition(), new BlockItem(4, adView));
                                        }
                                    }
                                });
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                Logger.log("FeatureFragment", "onAdClosed");
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                Logger.log("FeatureFragment", "onAdLeftApplication");
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
                Logger.log("FeatureFragment", "onAdClicked");
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
                Logger.log("FeatureFragment", "onAdImpression");
            }
        });
    }

    @Override
    public void refreshAdapter() {
        featureAdapter.removeAdItems();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(adView != null) {
            adView.destroy();
        }

        if(facebookAd != null) {
            facebookAd.destroy();
        }
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        DecoratedMultiItemAdapter decoratedAdapter = (DecoratedMultiItemAdapter) adapter;
        switch (view.getId()) {
            case R.id.fm:
                try {
                    HashMap<String, String> attributes = new HashMap<>(1);
                    Intent intent = new Intent();
                    Subject subject = ((Subject) ((BlockItem) decoratedAdapter.getItem(position)).getData());
                    if(subject.ads == null) {
                        intent.putExtra("query", subject.query);
                        intent.setClass(view.getContext(), MoreActivity.class);
                        attributes.put("title", subject.name);
                        ComicApplication.launchActivity(view.getContext(), intent);

                        MobclickAgent.onEvent(view.getContext(), "Action_More", attributes);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        SearchItem item = (SearchItem) searchAdapter.getItem(position);
        if (item.getData() instanceof SearchResult) {
            SearchResult searchResult = (SearchResult) item.getData();
            Intent playIntent = new Intent();
            playIntent.setClass(getActivity(), YoutubePlayerActivity.class);
            playIntent.putExtra("VIDEO_ID", searchResult.getId().getVideoId());
            startActivity(playIntent);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(adView != null) {
            adView.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(adView != null) {
            adView.resume();
        }
    }

}
