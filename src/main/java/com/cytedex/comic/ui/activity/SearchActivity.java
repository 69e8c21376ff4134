/*
 * Shows search results as a list of comic items mixed with ads, and can switch to a three-column
 * grid. showPage turns each page into ComicItems and inserts server-supplied ads. initData starts
 * at most one extra ad source, either a native Facebook ad or a Google banner. When that ad loads,
 * a background thread counts down a latch shared with showPage and waits until page data has
 * arrived too. It then inserts the ad at position 1 on the UI thread. The banner view is paused,
 * resumed and destroyed with the activity, and the native ad is destroyed with it.
 */
package com.cytedex.comic.ui.activity;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;

import com.acgmonster.manga.R;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.cytedex.comic.ApiKeys;
import com.cytedex.comic.model.Ad;
import com.cytedex.comic.model.Comic;
import com.cytedex.comic.model.ComicPage;
import com.cytedex.comic.network.ConnectivityUtils;
import com.cytedex.comic.ui.adapter.DecoratedMultiItemAdapter;
import com.cytedex.comic.ui.adapter.SubjectItemAdapter;
import com.cytedex.comic.ui.adapter.SwipedComicHorizAdapter;
import com.cytedex.comic.ui.adapter.item.ComicItem;
import com.cytedex.comic.ui.adapter.item.FilterItem;
import com.cytedex.comic.log.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class SearchActivity extends BaseQueryActivity {

    private static final String TAG = SearchActivity.class.getSimpleName();
    // An ad is inserted only after both the page data and the ad itself have arrived.
    private CountDownLatch googleAdLatch = new CountDownLatch(2);
    /**
     * The latches are never reset. Once one reaches zero, later loads insert at once, and extra
     * countDown calls leave it at zero.
     */
    private CountDownLatch facebookAdLatch = new CountDownLatch(2);
    private AdView adView;
    private NativeAd facebookAd;

    private void loadFacebookAd(Context context, String placementId) {
        facebookAd = new NativeAd(context, placementId);
        facebookAd.setAdListener(new com.facebook.ads.AdListener() {
            private com.facebook.ads.Ad loadedAd;
            private AdError adError;

            @Override
            public void onAdLoaded(com.facebook.ads.Ad ad) {
                if (facebookAd != null) {
                    facebookAd.unregisterView();
                }
                // Waiting happens on a new thread so the UI thread is not blocked until the first
                // page arrives. The native ad goes at position 1, after the first item, only if
                // more than one item is listed.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        facebookAdLatch.countDown();
                        try {
                            facebookAdLatch.await();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if(adapter.getItemCount() > 1) {
                                        adapter.addData(1, new ComicItem(4, facebookAd));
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
            public void onError(com.facebook.ads.Ad ad, AdError adError) {
                // Errors are only stored; the latch is not counted down, so a failed native ad is
                // never inserted.
                this.loadedAd = ad;
                this.adError = adError;
            }

            @Override
            public void onAdClicked(com.facebook.ads.Ad ad) {

            }

            @Override
            public void onLoggingImpression(com.facebook.ads.Ad ad) {

            }
        });
        facebookAd.loadAd(NativeAd.MediaCacheFlag.ALL);
    }

    @Override
    protected void showPage(ComicPage comicPage, boolean reset) {
        // Items are built only when a page arrived and ApiKeys.reviewing is false. Otherwise a
        // toast is shown.
        if (comicPage != null && !ApiKeys.reviewing) {
            List<ComicItem> comicItems = new ArrayList<>();
            // The page is kept in this.comicPage only when it has entries. An empty page still
            // adds its ads.
            if (comicPage.entries.size() > 0) {
                this.comicPage = comicPage;
                for (Comic entry : this.comicPage.entries) {
                    comicItems.add(new ComicItem(1, entry));
                }
            }
            if (comicPage.ads != null && !ConnectivityUtils.shouldSkipAds()) {
                // Each ad goes at index 2 once the list has more than three items, otherwise it is
                // appended. For example, with ten comics and ads A then B, B lands at 2 and pushes
                // A to 3. With three comics, A is appended and B then goes to index 2.
                for (Ad ad : comicPage.ads) {
                    ComicItem adItem = new ComicItem(3, ad);
                    if (comicItems.size() > 3) {
                        comicItems.add(2, adItem);
                    } else {
                        comicItems.add(adItem);
                    }
                }
            }
            // reset replaces the whole list; otherwise the items are appended. The same flag is
            // passed to addToShownCopy.
            if (reset) {
                adapter.clearData();
                adapter.addData(0, comicItems);
            } else {
                adapter.addData(comicItems);
            }
            addToShownCopy(comicItems, reset);
            // Every page counts down both latches, so the first page releases whichever ad thread
            // is waiting.
            googleAdLatch.countDown();
            facebookAdLatch.countDown();
            Logger.log(MainActivity.class.getSimpleName(), "body = %s", comicPage.currentPage);
        } else {
            // On a missing page, or while ApiKeys.reviewing is set, the list and its header views
            // are cleared only when ads are not skipped. The toast is shown either way.
            if (!ConnectivityUtils.shouldSkipAds()) {
                onPrepare();
            }
            showToast(getString(R.string.dq));
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        // The banner view is created here even when the native ad source is used, so the lifecycle
        // methods below always have a banner to pause and resume.
        adView = new AdView(this);
        adView.setAdSize(AdSize.LARGE_BANNER);
        adView.setAdUnitId("YOUR_AD_UNIT_ID");
    }

    @Override
    public void switchLayout(int type) {
        // Removes only the first decoration before switching. Any other type value just removes
        // that decoration.
        if (mRecyclerView.getItemDecorationCount() > 0) {
            mRecyclerView.removeItemDecorationAt(0);
        }
        if (type == 1) {
            // The grid uses a new SubjectItemAdapter filled from the current list's comic items.
            // It is not stored, so this.adapter stays the list adapter that type 0 restores along
            // with a new decoration.
            GridLayoutManager manager = new GridLayoutManager(getApplication(), 3);
            SubjectItemAdapter adapter = new SubjectItemAdapter();
            adapter.setOnItemClickListener(this);
            adapter.addData(((SwipedComicHorizAdapter) this.adapter).getComicItems());
            mRecyclerView.setLayoutManager(manager);
            mRecyclerView.setAdapter(adapter);
        } else if (type == 0) {
            mRecyclerView.addItemDecoration(adapter.createItemDecoration());
            mRecyclerView.setLayoutManager(new LinearLayoutManager(getApplication()));
            mRecyclerView.setAdapter(adapter);
        }
    }

    @Override
    protected List<FilterItem> createFilterItems() {
        // Builds two groups, each opened by a title item. The first has three sort choices in
        // group 0 followed by a kind-5 separator. The second has two toggles in group 1, and the
        // last toggle is constructed with an extra true flag.
        List<FilterItem> filterItems = new ArrayList<>();

        filterItems.add(new FilterItem(1, getString(R.string.bg)));
        filterItems.add(new FilterItem(3, 0, new FilterItem.SortItem(0,
                1, getString(R.string.f0))));
        filterItems.add(new FilterItem(3, 0, new FilterItem.SortItem(0,
                2, getString(R.string.f2))));
        filterItems.add(new FilterItem(3, 0, new FilterItem.SortItem(0,
                3, getString(R.string.f1))));
        filterItems.add(new FilterItem(5, null));

        filterItems.add(new FilterItem(1, getString(R.string.b_)));
        filterItems.add(new FilterItem(4, 1,
                new FilterItem.ToggleItem(1, getString(R.string.ba))));
        filterItems.add(new FilterItem(4, 1,
                new FilterItem.ToggleItem(0, getString(R.string.bb), true)));
        return filterItems;
    }

    @Override
    protected DecoratedMultiItemAdapter<ComicItem, BaseViewHolder> createAdapter() {
        // Creates the adapter once. The decoration is added only on that first call, so later
        // calls, such as the one in the banner callback, do not stack decorations.
        if (adapter == null) {
            adapter = new SwipedComicHorizAdapter();
            mRecyclerView.addItemDecoration(adapter.createItemDecoration());
        }
        return adapter;
    }

    @Override
    protected void onPrepare() {
        adapter.clearData();
        adapter.removeAllHeaderView();
    }

    void loadBannerAd() {
        // Loads the banner before its listener is attached. onAdLoaded starts the same latch
        // handoff as the native ad, but puts the banner item at position 1.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build();
        adView.loadAd(adRequest);
        adView.setAdListener(new com.google.android.gms.ads.AdListener() {

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                Logger.log(TAG, "onAdOpened");
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                Logger.log(DetailActivity.class.getSimpleName(), "onAdFailedToLoad = %s", i);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        googleAdLatch.countDown();
                        try {
                            googleAdLatch.await();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // A banner that loads again (a refresh) is already listed.
                                    for (ComicItem item : adapter.getData()) {
                                        if (item.getData() == adView) {
                                            return;
                                        }
                                    }
                                    // Checks shouldSkipAds again at insertion time, and inserts
                                    // only if more than one item is listed.
                                    if(createAdapter().getItemCount() > 1 && !ConnectivityUtils.shouldSkipAds()) {
                                        adapter.addData(1, new ComicItem(2, adView));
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
            public void onAdClosed() {
                super.onAdClosed();
                Logger.log(TAG, "onAdClosed");
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                Logger.log(TAG, "onAdLeftApplication");
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
                Logger.log(TAG, "onAdClicked");
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
                Logger.log(TAG, "onAdImpression");
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        layoutMode = 0;
        // At most one ad source is loaded, and ApiKeys.facebookEnabled chooses between them.
        if(!ConnectivityUtils.shouldSkipAds()) {
            if (ApiKeys.facebookEnabled) {
                loadFacebookAd(this, "YOUR_PLACEMENT_ID");
            } else {
                loadBannerAd();
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.a1;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adView != null) {
            adView.destroy();
        }
        if(facebookAd != null) {
            facebookAd.destroy();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (adView != null) {
            adView.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Relies on initViews having created adView before the first resume.
        adView.resume();
    }
}
