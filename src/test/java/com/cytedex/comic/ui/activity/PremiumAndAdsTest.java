/*
 * Checks how premium status and ad-load failures shape three screens: the favorites list's rows,
 * the home screen's premium button and feature rows, and the video screen's ad container. Premium
 * is granted by purchaseListenerStoresThePremiumCode, which stores the premium code and posts a
 * bus event for screens already open. Ad loads are steered through static switches on NativeAd and
 * AdView and through ApiKeys.facebookEnabled. tearDown resets all of these because they outlive a
 * single test. Row kinds are compared as lists of item types read from each list's adapter.
 */
package com.cytedex.comic.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.acgmonster.manga.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cytedex.comic.ApiKeys;
import com.cytedex.comic.Screens;
import com.cytedex.comic.billing.PremiumChecker;
import com.cytedex.comic.dao.DatabaseMaster;
import com.cytedex.comic.dao.Favorite;
import com.cytedex.comic.event.BusEvent;
import com.cytedex.comic.event.EventBus;
import com.cytedex.comic.ui.adapter.item.TypedItem;
import com.cytedex.comic.util.AppPreferences;
import com.cytedex.comic.util.AppUtils;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PremiumAndAdsTest {

    @Rule
    public final Screens.ServerRule rule = new Screens.ServerRule();
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * These switches are static and persist across tests in the same JVM. Each test therefore
     * starts with loads succeeding and the Facebook network off.
     */
    @After
    public void tearDown() {
        NativeAd.setLoadFailure(false);
        AdView.setLoadFailure(false);
        ApiKeys.facebookEnabled = false;
    }

    /** The calls of MainActivity's purchase listener (in onCreate after the signature check) for a paid order. */
    private void purchaseListenerStoresThePremiumCode() {
        // The code is stored before the event is posted, so anything reacting to the event sees
        // the new code. Screens.idle then lets the work they queued run before the caller checks
        // them.
        AppPreferences.getInstance(app).setPremiumCode(AppUtils.getPremiumCode(app));
        EventBus.getInstance().post(new BusEvent(133));
        Screens.idle();
    }

    private static List<Integer> types(RecyclerView list) {
        List<Integer> types = new ArrayList<>();
        // Every adapter item is cast to TypedItem, so a list holding any other item fails here
        // with a ClassCastException.
        for (Object item : ((BaseQuickAdapter) list.getAdapter()).getData()) {
            types.add(((TypedItem) item).getItemType());
        }
        return types;
    }

    /** The rows of the favorites list once its comics are in; type 4 is the ad row. */
    private static RecyclerView favorites(int comics, boolean adExpected) throws Exception {
        final RecyclerView list = Screens.open(FavoriteActivity.class, null).get().findViewById(R.id.ei);
        // Waits up to 5000 ms for the expected count; for example, 2 comics plus an ad gives 3
        // rows. The following until can never succeed, so it is a plain 300 ms pause that lets a
        // late ad row arrive before the caller reads the types.
        assertTrue(Screens.until(() -> list.getAdapter().getItemCount() == comics + (adExpected ? 1 : 0), 5000));
        Screens.until(() -> false, 300);
        return list;
    }

    /**
     * Favorites are inserted straight into the database, so they must exist before favorites opens
     * the screen that reads them.
     */
    private static void favorite(int comicId) {
        Favorite favorite = new Favorite();
        favorite.setComicId(comicId);
        DatabaseMaster.instance().getFavoriteDao().insert(favorite);
    }

    @Test
    public void becomingPremiumHidesThePremiumButtonAndDropsTheAdRows() throws Exception {
        favorite(3);
        favorite(6);
        RecyclerView records = favorites(2, true);
        // The ad row is second, between the two comics, as in the free-user layout [1, 4, 1].
        assertEquals(4, (int) types(records).get(1));
        ActivityController<MainActivity> main = Screens.open(MainActivity.class, new Intent());
        final RecyclerView feature = main.get().findViewById(R.id.gy);
        // Waits for a type-3 row in the feature list; after the purchase, types 3, 4 and 5 must
        // all be gone.
        assertTrue(Screens.until(() -> feature.getAdapter() != null && types(feature).contains(3), 5000));
        View premiumButton = main.get().findViewById(R.id.hg);
        assertEquals(View.VISIBLE, premiumButton.getVisibility());

        purchaseListenerStoresThePremiumCode();
        // Pausing and resuming runs the activity's resume path with the premium code already
        // stored.
        main.pause().resume();

        assertTrue(PremiumChecker.isPremium());
        // the home screen opened next hides the premium button
        assertEquals(View.GONE, Screens.open(MainActivity.class, new Intent()).get().findViewById(R.id.hg).getVisibility());
        // The favorites list was opened before the purchase and is not reopened, yet it loses its
        // ad row.
        assertEquals("[1, 1]", types(records).toString());
        assertFalse(types(feature).toString(), types(feature).contains(3) || types(feature).contains(4)
                || types(feature).contains(5));
    }

    @Test
    public void theRecordsListShowsItsAdOnlyToAFreeUserAndOnlyWhenItLoads() throws Exception {
        favorite(3);
        favorite(6);
        assertEquals("[1, 4, 1]", types(favorites(2, true)).toString());

        // With native ads failing, the list settles at its comics only. The extra 300 ms pause in
        // favorites means a late ad row would still fail this check.
        NativeAd.setLoadFailure(true);
        assertEquals("[1, 1]", types(favorites(2, false)).toString());

        NativeAd.setLoadFailure(false);
        // With ads loading again, premium alone keeps the ad row out.
        purchaseListenerStoresThePremiumCode();
        assertEquals("[1, 1]", types(favorites(2, false)).toString());
    }

    private static ViewGroup youtubeAd() {
        // A new player is built on each call, so each check reflects the switches as they are set
        // at that moment.
        YoutubePlayerActivity player = Robolectric.buildActivity(YoutubePlayerActivity.class,
                new Intent().putExtra("VIDEO_ID", "c2e1")).setup().get();
        Screens.idle();
        return player.findViewById(R.id.fc);
    }

    @Test
    public void theVideoScreenShowsABannerOrANativeAdToAFreeUserWhenOneLoads() {
        // With Facebook off, the container gets an AdView banner as its single child.
        ViewGroup banner = youtubeAd();
        assertEquals(1, banner.getChildCount());
        assertTrue(banner.getChildAt(0) instanceof AdView);

        ApiKeys.facebookEnabled = true;
        ViewGroup nativeAd = youtubeAd();
        // With Facebook on, the container shows the native ad's text. When that load fails the
        // container stays empty even though banners still load, so there is no fallback.
        assertEquals("Placeholder ad", ((TextView) nativeAd.findViewById(R.id.gq)).getText().toString());
        NativeAd.setLoadFailure(true);
        assertEquals(0, youtubeAd().getChildCount());

        ApiKeys.facebookEnabled = false;
        // A failed banner load leaves the container empty, and so does premium with loads working.
        AdView.setLoadFailure(true);
        assertEquals(0, youtubeAd().getChildCount());
        AdView.setLoadFailure(false);
        purchaseListenerStoresThePremiumCode();
        assertEquals(0, youtubeAd().getChildCount());
    }
}
