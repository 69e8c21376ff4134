/*
 * Shows a comic chapter as a scrolling list of pages and mixes ad items into that list; concrete
 * readers supply the page-turn logic. initData reads the comic and chapter index from the intent,
 * starts ad loading, asks the ReaderPresenter to load the chapter, then builds the layout manager
 * and adapter and applies the stored reader settings. The presenter reports back through the
 * ReaderView methods (onChapterChanged, onChapterDataLoaded, append/prepend/insertImage), and each
 * chapter change starts a background thread that waits on two latches before inserting ads on the
 * UI thread. Taps, volume keys and menu actions call the subclass's pageForward/pageBackward, and
 * onPause saves the reading position.
 */
package com.cytedex.comic.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.acgmonster.manga.R;
import com.facebook.ads.NativeAd;
import com.cytedex.comic.ApiKeys;
import com.cytedex.comic.ComicApplication;
import com.cytedex.comic.util.AppPreferences;
import com.cytedex.comic.util.BrightnessUtil;
import com.cytedex.comic.util.DensityUtil;
import com.cytedex.comic.network.ConnectivityUtils;
import com.cytedex.comic.dao.DatabaseMaster;
import com.cytedex.comic.dao.SourceHistory;
import com.cytedex.comic.dao.SourceHistoryDao;
import com.cytedex.comic.image.ImageFetcher;
import com.cytedex.comic.image.ImagePipelineHelper;
import com.cytedex.comic.image.ImageUriBuilder;
import com.cytedex.comic.log.Logger;
import com.cytedex.comic.presenter.BasePresenter;
import com.cytedex.comic.presenter.ReaderPresenter;
import com.cytedex.comic.model.Chapter;
import com.cytedex.comic.model.Comic;
import com.cytedex.comic.model.ImageUrl;
import com.cytedex.comic.ui.adapter.ComicPageAdapter;
import com.cytedex.comic.ui.adapter.item.TypedItem;
import com.cytedex.comic.ui.view.ReaderView;
import com.cytedex.comic.ui.customview.GestureCallback;
import com.cytedex.comic.ui.customview.PreCacheLayoutManager;
import com.cytedex.comic.ui.customview.ReaderMenu;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;

public abstract class BaseReaderActivity extends BaseActivity implements View.OnClickListener,ReaderView,ReaderMenu.ReaderMenuCallback,GestureCallback{

    /**
     * The one background thread that waits for ads and then inserts them; a newer chapter
     * interrupts the previous one before replacing it.
     */
    private Thread loadThread;
    RecyclerView recyclerView;
    TextView loadingView;
    ReaderMenu readerMenu;
    ReaderPresenter readerPresenter;

    GestureDetectorCompat gestureDetector;
    ComicPageAdapter adapter;
    /**
     * Index into comic.chapters taken from the intent; initData finishes the activity when it
     * falls outside the list.
     */
    int chapterIndex;
    private Comic comic;

    /**
     * 1 makes the list vertical, 2 horizontal and reversed, and any other value horizontal left to
     * right (see applyReaderSettings).
     */
    protected int readingDirection;
    protected int screenOrientation;
    PreCacheLayoutManager layoutManager;

    /**
     * Rebuilt on every onChapterDataLoaded and handed to the adapter as controller builders;
     * onDestroy clears their memory caches.
     */
    com.facebook.imagepipeline.core.ImagePipelineFactory normalPipelineFactory;
    com.facebook.imagepipeline.core.ImagePipelineFactory longPipelineFactory;
    /**
     * Volatile because the ad insertion thread reads it and nativeAdLoaded without taking a lock.
     */
    private volatile NativeAd nativeAd;

    private com.google.android.gms.ads.AdView adView;

    private int chapterChangeCount;
    private volatile boolean nativeAdLoaded;
    private Chapter currentChapter;

    /**
     * 1-based page within the current chapter; restored from SourceHistory when data loads and
     * saved by onPause.
     */
    protected int currentPage = 1;
    protected int totalPages = 1;
    protected int lastReadIndex = 0;
    /**
     * Last scroll deltas; insertImage uses their sign to pick a side when the image sits at the
     * current position.
     */
    protected int scrollDx = 0;
    protected int scrollDy = 0;
    protected boolean zoomEnabled = true;
    protected boolean doubleTapEnabled = true;
    protected boolean decorationEnabled = false;

    /**
     * Single-count gate for the ad thread: opened by the Facebook result, success or error, or by
     * the banner load when Facebook ads are off.
     */
    private CountDownLatch adReadyLatch = new CountDownLatch(1);

    /**
     * Needs two counts, the Facebook error and the banner load, before the fallback path may
     * insert banners; e.g. Facebook fails (1 left), banner loads (0), and the waiting thread
     * continues. After a Facebook success it stays at 1, but that path never waits on it.
     */
    private CountDownLatch bannerFallbackLatch = new CountDownLatch(2);

    /**
     * Used as a set of chapter indexes that already received ads, so a chapter loaded again gets
     * no second round.
     */
    private android.util.SparseArray<Integer> adsPositions = new android.util.SparseArray<>();
    /**
     * Inserts the Facebook ad as item type 2 just after position, unless the item there or the
     * next one already holds a NativeAd, so two ads never sit side by side. Position 0 or below is
     * ignored, and a next index past the end adds nothing; with 10 items and position 9, the ad is
     * appended at 10.
     */
    private void addFacebookAd(int position,NativeAd ad){
        Logger.log("ReaderActivity", "add Facebook ad = %s", position);
        if(position > 0){
            TypedItem item = adapter.getItem(position);
            Object data = item.getData();
            int nextIndex = position + 1;
            final int total = adapter.getItemCount();
            if(!(data instanceof NativeAd)){
                if(nextIndex == total){
                    adapter.addData(nextIndex,new TypedItem(2,ad));
                }else if(nextIndex < total){
                    item = adapter.getItem(nextIndex);
                    data = item.getData();
                    if(!(data instanceof NativeAd)){
                        adapter.addData(nextIndex,new TypedItem(2,ad));
                    }
                }
            }
        }
    }

    /**
     * Same rule as addFacebookAd for the banner, using item type 3 and checking neighbours for an
     * AdView instead.
     */
    private void addGoogleAd(int position,com.google.android.gms.ads.AdView adView){
        if(position > 0){
            TypedItem item = adapter.getItem(position);
            Object data = item.getData();
            int nextIndex = position + 1;
            final int total = adapter.getItemCount();
            if(!(data instanceof com.google.android.gms.ads.AdView)){
                if(nextIndex == total){
                    adapter.addData(nextIndex,new TypedItem(3,adView));
                }else if(nextIndex < total){
                    item = adapter.getItem(nextIndex);
                    data = item.getData();
                    if(!(data instanceof com.google.android.gms.ads.AdView)){
                        adapter.addData(nextIndex,new TypedItem(3,adView));
                    }
                }
            }
        }
    }

    /**
     * Both listener outcomes count down adReadyLatch, so the waiting thread is released whether
     * the ad loads or fails; only the error also counts toward the banner fallback.
     */
    private void loadNativeAd(Context context,String placementId){
        nativeAd = new NativeAd(context,placementId);
        nativeAd.setAdListener(new com.facebook.ads.AdListener() {
            @Override
            public void onAdLoaded(com.facebook.ads.Ad ad) {
                if(nativeAd != null){
                    nativeAd.unregisterView();
                }
                nativeAdLoaded = true;
                adReadyLatch.countDown();
            }

            @Override
            public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError adError) {
                Logger.log("ReaderActivity", "onError = %s", adError.getErrorMessage());
                nativeAdLoaded = false;
                adReadyLatch.countDown();
                bannerFallbackLatch.countDown();
            }

            @Override
            public void onAdClicked(com.facebook.ads.Ad ad) {

            }

            @Override
            public void onLoggingImpression(com.facebook.ads.Ad ad) {

            }
        });
        // Requests the ad with all media cached.
        nativeAd.loadAd(NativeAd.MediaCacheFlag.ALL);
    }

    /**
     * Builds a medium-rectangle banner; the listener's onAdLoaded is what feeds both latches.
     */
    void loadBannerAd(){
        adView = new com.google.android.gms.ads.AdView(this);
        adView.setAdSize(com.google.android.gms.ads.AdSize.MEDIUM_RECTANGLE);
        adView.setAdUnitId("YOUR_ADMOB_AD_UNIT_ID");

        com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adView.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdOpened() {
                super.onAdOpened();
                Logger.log("ReaderActivity", "onAdOpened");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                Logger.log(DetailActivity.class.getSimpleName(), "onAdFailedToLoad = %s", errorCode);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // banner is ready: release the fallback wait, and the first wait too unless the
                // Facebook ad decides it
                bannerFallbackLatch.countDown();
                // With Facebook on, adReadyLatch is left to the Facebook callbacks; counting it
                // here too would let the ad thread run before the Facebook result is known.
                if (!ApiKeys.facebookEnabled) {
                    adReadyLatch.countDown();
                }
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                Logger.log("ReaderActivity", "onAdClosed");
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                Logger.log("ReaderActivity", "onAdLeftApplication");
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
                Logger.log("ReaderActivity", "onAdClicked");
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
                Logger.log("ReaderActivity", "onAdImpression");
            }
        });
    }

    /**
     * Runs off the UI thread because it blocks on latches; the adapter is only touched inside
     * runOnUiThread. Interrupting the old thread drops its pending wait, though a runnable it
     * already posted still runs.
     */
    private void scheduleAdInsertion (Chapter chapter){
        if (loadThread != null && loadThread.isAlive()) {
            loadThread.interrupt();
        }
        loadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // If ads were skipped in initData nothing counts adReadyLatch down, so the thread
                // stays parked at the await until a later chapter or onDestroy interrupts it.
                try {
                    // Blocks until adReadyLatch is counted down: by the Facebook success or error
                    // when Facebook ads are on, else by the banner load. Neither latch is ever
                    // reset, so once it is open, later chapters pass straight through.
                    adReadyLatch.await();
                    // A finishing activity gets no ad insertion.
                    if (!isFinishing()) {
                        if (!ApiKeys.facebookEnabled) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Marks the chapter before inserting, so a second pass for the
                                    // same index does nothing.
                                    if (adsPositions.get(chapter.index) == null) {
                                        adsPositions.put(chapter.index, 1);
                                        // One ad every 8 items, or every 10 when the chapter has
                                        // more than 16 pages. The count covers the whole list,
                                        // including other chapters and earlier ads, not just this
                                        // chapter.
                                        int adStep = 8;
                                        int adPosition = adapter.getItemCount() - 1;
                                        if (chapter.pages != null && chapter.pages.size() > 16) {
                                            adStep = 10;
                                        }
                                        addGoogleAd(adPosition, adView);
                                        // Walks from the end toward the start; inserting after a
                                        // position never shifts lower positions, so the remaining
                                        // targets stay valid. With 30 items and step 10: ads after
                                        // 29, 19 and 9, then -1 stops the loop.
                                        while ((adPosition - adStep) > 0) {
                                            adPosition = adPosition - adStep;
                                            addGoogleAd(adPosition, adView);
                                        }
                                    }
                                }
                            });
                        } else {
                            // nativeAdLoaded is only true after onAdLoaded; if the latch opened
                            // through onError, the banner fallback below is used.
                            if (nativeAdLoaded) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (adsPositions.get(chapter.index) == null) {
                                            adsPositions.put(chapter.index, 1);
                                            int adStep = 8;
                                            int adPosition = adapter.getItemCount() - 1;
                                            if (chapter.pages != null && chapter.pages.size() > 16) {
                                                adStep = 10;
                                            }
                                            addFacebookAd(adPosition, nativeAd);
                                            while ((adPosition - adStep) > 0) {
                                                adPosition = adPosition - adStep;
                                                addFacebookAd(adPosition, nativeAd);
                                            }
                                        }
                                    }
                                });
                            } else {
                                // Facebook ad failed: fall back to the banner once it is loaded
                                bannerFallbackLatch.await();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (adsPositions.get(chapter.index) == null) {
                                            adsPositions.put(chapter.index, 1);
                                            int adStep = 8;
                                            int adPosition = adapter.getItemCount() - 1;
                                            if (chapter.pages != null && chapter.pages.size() > 16) {
                                                adStep = 10;
                                            }
                                            addGoogleAd(adPosition, adView);
                                            while ((adPosition - adStep) > 0) {
                                                adPosition = adPosition - adStep;
                                                addGoogleAd(adPosition, adView);
                                            }
                                        }
                                    }
                                });
                            }
                        }
                    }
                }catch (InterruptedException ie) {
                    // Reached when a new chapter or onDestroy interrupts a thread still waiting on
                    // a latch; the insertion is simply dropped.
                    Logger.error("ReaderActivity", "Thread interrupted");
                    ie.printStackTrace();
                }
            }
        });
        loadThread.start();
    }

    /**
     * Pushes currentPage to the menu's page indicator.
     */
    protected void showCurrentPage(){
        readerMenu.setCurrentPage(currentPage);
    }

    /**
     * Reader mode 1 from preferences selects the stream reader; every other value selects the page
     * reader.
     */
    public static Class<? extends BaseReaderActivity> getReaderClass(){
         int mode = AppPreferences.getInstance(ComicApplication.instance).getReaderMode();
        return mode == 1 ? StreamReaderActivity.class : PageReaderActivity.class;
    }

    @Override
    public void onMenuItemClick(int menuItemId) {
        switch (menuItemId){
            case android.R.id.home:
                finish();
                break;
            case R.id.ib:
                // toggle between portrait and landscape
                int oldOrientation = getResources().getConfiguration().orientation;
                setRequestedOrientation(oldOrientation == Configuration.ORIENTATION_LANDSCAPE
                        ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
                        : ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                break;
            case R.id.jm://disable longImage
            case R.id.jn://enable longImage
                adapter.setLongImage(menuItemId != R.id.jm);
                // Rebinds every item so pages already on screen switch to the new long-image
                // setting.
                adapter.notifyDataSetChanged();
                break;
            case R.id.id:
            case R.id.jv:
                // Request code 10000 is matched in onActivityResult to apply the returned
                // orientation and brightness.
                startActivityForResult(new Intent(this, ReaderSettingsActivity.class)
                        .putExtra("section", 0), 10000);
                break;
            case R.id.ju:
                // Re-reads every reader preference and reapplies it to the adapter and layout
                // manager.
                applyReaderSettings();
                break;
        }
    }
    @Override
    protected void initViews() {
        readerMenu = (ReaderMenu) findViewById(R.id.ex);
        readerMenu.setCallback(this);
        loadingView = (TextView) findViewById(R.id.ew);
        recyclerView = (RecyclerView) findViewById(R.id.ev);
        // Only the last scroll delta is kept; insertImage reads it to decide which side of the
        // current item to insert on.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                scrollDx = dx;
                scrollDy = dy;
            }
        });
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Runs the setup in order: ads first, then the comic from the intent, then the chapter load,
     * then the list wiring. The layout manager, adapter and settings are set up whether or not the
     * chapter index check passes, since both branches fall through to them.
     */
    @Override
    protected void initData() {
        super.initData();
        chapterIndex = getIntent().getIntExtra("ChapterIndex",0);
        // When ads are skipped, neither ad is requested and the ad latches are never counted down.
        if(!ConnectivityUtils.shouldSkipAds()){
            if(ApiKeys.facebookEnabled){
                // With Facebook on, the banner is still loaded as the fallback for a failed native
                // ad.
                loadNativeAd(this,"YOUR_FACEBOOK_PLACEMENT_ID");
                loadBannerAd();
            }else{
                loadBannerAd();
            }
        }
        // The id from the intent overwrites comic.comicId; history lookups and pause saves use
        // this value.
        int originComicId = getIntent().getIntExtra("OriginComicId",0);
        comic = (Comic) getIntent().getSerializableExtra("Comic");
        // A missing comic ends the activity and skips all list setup.
        if(comic == null){
            finish();
        }else{
            comic.comicId = originComicId;
            readerMenu.setData(comic);
            gestureDetector = new GestureDetectorCompat(getApplication(), gestureListener);
            if (comic != null && (chapterIndex < 0 || chapterIndex >= comic.chapters.size())) {
                showToast(getString(R.string.d5));
                finish();
            } else {
                readerPresenter.loadChapter(comic, chapterIndex);
                try {
                    // Subscribes to one push topic made from the lowercased name with spaces
                    // removed, e.g. "One Piece" becomes "onepiece", and one from the numeric id;
                    // any exception is only printed so reading still starts.
                    com.google.firebase.messaging.FirebaseMessaging.getInstance().subscribeToTopic(comic.name.toLowerCase().replace(" ",""));
                    com.google.firebase.messaging.FirebaseMessaging.getInstance().subscribeToTopic(String.valueOf(comic.comicId));
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            initLayoutManager();
            initAdapter();
            // No item animator, so ad and image insertions appear without animation.
            recyclerView.setItemAnimator(null);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);
            // Needs both adapter and layoutManager, so it must come after they are created.
            applyReaderSettings();
        }
    }

    @Override
    protected BasePresenter createPresenter() {
        // Keeps a typed reference for the reader-specific calls made elsewhere in this class.
        readerPresenter = new ReaderPresenter();
        readerPresenter.attachView(this);
        return readerPresenter;
    }


    @Override
    protected void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (adView != null) {
            adView.pause();
        }
        // Saves chapter, comic id, chapter index and page on every pause, so leaving the screen
        // keeps the place.
        readerPresenter.saveHistory(currentChapter, comic.comicId, chapterIndex, currentPage);
    }

    @Override
    protected void onDestroy() {
        // Clears both pipelines' memory caches, releases both ads, and interrupts the ad thread so
        // it does not stay blocked on a latch.
        super.onDestroy();
        if(normalPipelineFactory != null){
            normalPipelineFactory.getImagePipeline().clearMemoryCaches();
        }
        if(longPipelineFactory != null){
            longPipelineFactory.getImagePipeline().clearMemoryCaches();
        }
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        if(adView != null){
            adView.destroy();
        }
        if (loadThread != null) {
            loadThread.interrupt();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Gestures are detected only while the menu is hidden; the event is still passed on to the
        // views either way.
        if(!readerMenu.isShowing()){
            gestureDetector.onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * A tap in the menu region toggles the menu, then tap actions are checked. The primary region
     * wins over the secondary one, and action 0 turns a region off. For the primary region, 2
     * pages backward and any other value forward; for the secondary, 1 pages forward and any other
     * value backward. A tap can both toggle the menu and turn a page if the regions overlap.
     */
    private final GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if(DensityUtil.isInRegion(e,readerPresenter.getMenuRegion())){
                if (!readerMenu.isShowing()) {
                    readerMenu.show();
                }else{
                    readerMenu.hide();
                }
            }
            int secondaryAction = AppPreferences.getInstance(ComicApplication.instance).getSecondaryTapAction();
            int primaryAction = AppPreferences.getInstance(ComicApplication.instance).getPrimaryTapAction();
            if (primaryAction != 0 && DensityUtil.isInRegion(e, readerPresenter.getPrimaryTapRegion())) {
                if (primaryAction == 2) {
                    pageBackward(recyclerView);
                } else {
                    pageForward(recyclerView);
                }
            } else if (secondaryAction != 0 && DensityUtil.isInRegion(e, readerPresenter.getSecondaryTapRegion())) {
                if (secondaryAction == 1) {
                    pageForward(recyclerView);
                } else {
                    pageBackward(recyclerView);
                }
            }
            return super.onSingleTapConfirmed(e);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode){
            case 10000:
                if(data != null){
                    // A result without this extra gives SCREEN_ORIENTATION_UNSPECIFIED, which, if
                    // it differs from the current value, releases the orientation lock.
                    int orientation = data.getIntExtra("SCREEN_ORIENTION",ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                    if(orientation != screenOrientation){
                        screenOrientation = orientation;
                        AppPreferences.getInstance(getApplication()).setScreenOrientation(orientation);
                        applyOrientation(screenOrientation);
                    }
                    // -1 is the default when the extra is missing; only then is brightness left
                    // unchanged.
                    float brightness = data.getFloatExtra("SCREEN_BRIGHTNESS", -1);
                    if (brightness != -1) {
                        BrightnessUtil.setBrightness(brightness,this);
                    }
                }
                // The menu is hidden after any return from the settings screen, even when no data
                // came back.
                readerMenu.hide();
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Reads zoom, double tap, direction, decoration and orientation from preferences and applies
     * them to the adapter and layout manager. For example, direction 2 gives a horizontal,
     * reversed list; 1 gives a vertical one, not reversed.
     */
    protected void applyReaderSettings() {
        zoomEnabled = AppPreferences.getInstance(getApplication()).isZoomEnabled();
        doubleTapEnabled = AppPreferences.getInstance(getApplication()).isDoubleTapEnabled();
        readingDirection = AppPreferences.getInstance(getApplication()).getReadingDirection();
        decorationEnabled = AppPreferences.getInstance(getApplication()).isDecorationEnabled();
        screenOrientation = AppPreferences.getInstance(getApplication()).getScreenOrientation();

        recyclerView.removeItemDecoration(adapter.createItemDecoration());
        if (decorationEnabled) {
            recyclerView.addItemDecoration(adapter.createItemDecoration());
        }

        adapter.setVertical(this.readingDirection == 1);
        adapter.setProgressiveEnabled(AppPreferences.getInstance(getApplication()).isProgressiveEnabled());
        adapter.setLowResFirst(false);
        applyOrientation(screenOrientation);

        layoutManager.setOrientation(readingDirection == 1
                ? RecyclerView.VERTICAL
                : RecyclerView.HORIZONTAL);

        this.layoutManager.setReverseLayout(readingDirection == 2);
    }

    /**
     * Subclasses decide how one step forward moves the list; taps and volume-down call this.
     */
    protected abstract void pageForward(final RecyclerView recyclerView);

    protected abstract void pageBackward(final RecyclerView recyclerView);

    public int getReadingDirection(){
        return readingDirection;
    }

    /**
     * Takes an ActivityInfo.SCREEN_ORIENTATION_* value; subclasses may override to react to the
     * change.
     */
    protected void applyOrientation(int screenOrientationCode){
        setRequestedOrientation(screenOrientationCode);
    }

    @Override
    public void showLoadError() {
        Toast.makeText(this, R.string.du, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showNetworkError() {
        Toast.makeText(this, R.string.b6, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showNoPreviousChapter() {
        Toast.makeText(this, R.string.dv, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showNoNextChapter() {
        Toast.makeText(this, R.string.fd, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showEmptyPage() {
        Toast.makeText(this, R.string.fd, Toast.LENGTH_SHORT).show();
    }

    /**
     * Inserting at index 0 shifts every existing item's position by the number of new items.
     */
    @Override
    public void prependItems(List item) {
        adapter.addData(0,item);
    }

    @Override
    public void appendItems(List item) {
        adapter.addData(item);
    }

    @Override
    public void scrollToPosition(int index) {
        recyclerView.scrollToPosition(index);
    }

    @Override
    public void onDoubleTap(float x, float y) {
        Logger.log("ReaderActivity","onDoubleTap");
        if(readerMenu.isShowing()){
            readerMenu.hide();
        }
    }

    @Override
    public void onLongPress(float x, float y) {

    }

    @Override
    public void onSingleTap(float x, float y) {
        Logger.log("ReaderActivity","onSingleTap");
    }

    /**
     * While the menu shows, only layout flags are set so the system bars appear over the content;
     * when it hides, the bars are hidden again in sticky immersive mode.
     */
    @Override
    public void onVisibilityChanged(boolean visible) {
        Logger.log("ReaderActivity", "onVisibilityChanged visible=%s", visible);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            if (visible) {
                getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            } else {
                getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            }
        }
    }

    /**
     * Restores immersive mode each time the window regains focus, for example after a dialog or
     * the settings screen.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        Logger.log("ReaderActivity", "onWindowFocusChanged hasFocus=%s", hasFocus);
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    @Override
    public void onProgressChanged(int currentPage) {
        // The list may also hold the neighbouring chapters and ads: the page is looked up in the
        // chapter now shown, and the reader turns to it as a tap does, which moves the counter.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            Object data = adapter.getItem(i).getData();
            // Relies on currentChapter being set by onChapterChanged; only the first matching item
            // is scrolled to.
            if (data instanceof ImageUrl && ((ImageUrl) data).getChapterIndex() == currentChapter.index
                    && ((ImageUrl) data).getNum() == currentPage) {
                recyclerView.smoothScrollToPosition(i);
                return;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // readerMenu must already be bound here, since it is used right after super.onCreate
        // returns.
        super.onCreate(savedInstanceState);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            readerMenu.setFitsSystemWindows(true);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                Window window = getWindow();
                int color = ContextCompat.getColor(this,R.color.cn);
                window.setStatusBarColor(color);
                window.setNavigationBarColor(color);
            }
        }
    }

    /**
     * When volume-key paging is on, volume down pages forward and volume up pages backward, and
     * the key is consumed so the volume does not change.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean volumeKeyPaging = AppPreferences.getInstance(ComicApplication.instance).isVolumeKeyPagingEnabled();
        if (volumeKeyPaging) {
            if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                pageForward(recyclerView);
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                pageBackward(recyclerView);
                return true;
            } else {
                return super.onKeyDown(keyCode, event);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Consumes the matching key-up events as well, so neither half of a volume key press reaches
     * the default handling.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean volumeKeyPaging = AppPreferences.getInstance(ComicApplication.instance).isVolumeKeyPagingEnabled();
        if (volumeKeyPaging) {
            if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                return true;
            } else {
                return super.onKeyUp(keyCode, event);
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    protected void initAdapter(){
    // Starts empty on a LinkedList; items come in through onChapterDataLoaded, appendItems,
    // prependItems and insertImage.
    adapter =  new ComicPageAdapter(new LinkedList<TypedItem>(), false);
        adapter.setTapListener(this);
    }

    @Override
    public void onChapterChanged(Chapter chapter) {
        Logger.log("ReaderActivity", "onChapterChange %s", chapter.index);
        // Ads are scheduled before currentChapter is replaced; the thread uses the chapter passed
        // in, not the field.
        scheduleAdInsertion (chapter);
        chapterChangeCount++;
        currentChapter = chapter;
        // totalPages is the page count of the new chapter and is passed to the menu with it.
        totalPages = chapter.pages.size();
        readerMenu.setChapter(chapter,totalPages);
    }

    @Override
    public int getCurrentPage() {
        return currentPage;
    }

    /**
     * Adapter position of the item the reader is showing now; insertImage compares against it.
     */
    protected abstract int getCurrentPosition();
    @Override
    public void insertImage(ImageUrl image,Semaphore semaphore) {
        int position = adapter.findPositionById(image.getId());
        int currentPosition = getCurrentPosition();
        if(position > currentPosition){
            image.setState(1);
            adapter.add(position + 1,new TypedItem(1,new ImageUrl(image.getNum(),image.getUrl(),false, 2,image.getChapterIndex())));
        }else if(position < currentPosition){
            image.setState(2);
            adapter.add(position,new TypedItem(1,new ImageUrl(image.getNum(),image.getUrl(),false, 1,image.getChapterIndex())));
        }else{
            if(scrollDx > 0 || scrollDy > 0){
                image.setState(2);
                adapter.add(position,new TypedItem(1,new ImageUrl(image.getNum(),image.getUrl(),false, 1,image.getChapterIndex())));
            }else{
                image.setState(1);
                adapter.add(position + 1,new TypedItem(1,new ImageUrl(image.getNum(),image.getUrl(),false, 2,image.getChapterIndex())));
            }
        }
        semaphore.release();
    }
    @Override
    public void onChapterDataLoaded(List<TypedItem> typedItems) {
        // A chapter with a trackUrl gets pipelines built from that URL; otherwise the default URI
        // is used.
        if(currentChapter != null && !TextUtils.isEmpty(currentChapter.trackUrl)){
            normalPipelineFactory = ImageFetcher.create(getApplication(), ImageUriBuilder.build(currentChapter.trackUrl), true);
            longPipelineFactory = ImageFetcher.create(getApplication(), ImageUriBuilder.build(currentChapter.trackUrl), false);
        }
        else {
            normalPipelineFactory = ImageFetcher.create(getApplication(), ImageUriBuilder.build(), true);
            longPipelineFactory = ImageFetcher.create(getApplication(), ImageUriBuilder.build(), true);
        }
        adapter.setNormalControllerBuilder(ImagePipelineHelper.newControllerBuilder(getApplication(), normalPipelineFactory));
        adapter.setLongControllerBuilder(ImagePipelineHelper.newControllerBuilder(getApplication(), longPipelineFactory));
        // Pipelines must be set before the data is added, so the first bound pages already have
        // controller builders.
        adapter.addData(typedItems);
        // Looks up the saved position for this comic and this chapter's source; the saved page is
        // used only if it belongs to the chapter now loaded.
        SourceHistory history = DatabaseMaster.instance().getSourceHistoryDao().queryBuilder().where(
                SourceHistoryDao.Properties.ComicId.eq(comic.comicId),
                SourceHistoryDao.Properties.SourceId.eq(currentChapter.comicId)).limit(1).unique();
        if(history != null && history.getIndex() == currentChapter.index) {
            currentPage = history.getPage();
        }
        // Page numbers are 1-based and positions 0-based, so page 5 scrolls to position 4; page 1
        // needs no scroll.
        if(currentPage != 1){
            recyclerView.scrollToPosition(currentPage-1);
        }
        loadingView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        // The loading text is hidden and the list shown only once data is in, then the menu's page
        // indicator is updated.
        showCurrentPage();
    }

    private void initLayoutManager(){
        layoutManager = new PreCacheLayoutManager(this);
        // Pre-caches two extra items beyond the visible ones.
        layoutManager.setPreCacheCount(2);
    }
}
