package com.cytedex.comic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;

import com.acgmonster.manga.R;

import com.cytedex.comic.event.BusEvent;
import com.cytedex.comic.event.EventBus;
import com.cytedex.comic.network.ConnectivityUtils;
import com.cytedex.comic.util.AppPreferences;
import com.cytedex.comic.util.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import rx.Subscription;

@RunWith(RobolectricTestRunner.class)
public class AppRulesTest {

    @Test
    public void valuesWrittenUnderOneNameAreReadUnderItsPair() {
        ComicApplication app = (ComicApplication) RuntimeEnvironment.getApplication();
        AppPreferences prefs = AppPreferences.getInstance(app);
        assertFalse(prefs.isAuditPassed());
        prefs.setAuditDone(true);
        assertTrue(prefs.isAuditPassed());
        prefs.setStore("http://store.example/app");
        assertEquals("http://store.example/app", prefs.getStoreUrl());
        prefs.setLanguages("{\"en\":\"English\"}");
        assertEquals("{\"en\":\"English\"}", prefs.getLanguages());
        prefs.setAmoby(true);
        assertTrue(prefs.isFacebookEnabled());
        assertTrue(prefs.isReviewing());
        prefs.setAdsEnabled(false);
        assertFalse(prefs.isReviewing());
        // the settings screen's language list stores under PREF_LANGUAGE in the default preferences
        assertEquals("auto", prefs.getLanguage());
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("PREF_LANGUAGE", "en").commit();
        assertEquals("en", prefs.getLanguage());
        // ComicApplication.onCreate counted this launch
        assertEquals(1, prefs.getLaunchCount());
    }

    @Test
    public void adsAreSkippedOnlyForTheDevicesPremiumCode() {
        ComicApplication app = ComicApplication.instance;
        assertFalse(ConnectivityUtils.shouldSkipAds());
        AppPreferences.getInstance(app).setPremiumCode("0123456789abcdef0123456789abcdef");
        assertFalse(ConnectivityUtils.shouldSkipAds());
        AppPreferences.getInstance(app).setPremiumCode(AppUtils.getPremiumCode(app));
        assertTrue(ConnectivityUtils.shouldSkipAds());
    }

    @Test
    public void anUnsignedBuildHasNoSignatureMd5() {
        assertNull(AppUtils.getSignatureMd5(ComicApplication.instance));
    }

    @Test
    public void rootDocumentIsTheStorageSettingElseTheExternalFilesFolder() {
        ComicApplication app = ComicApplication.instance;
        File defaultRoot = app.getExternalFilesDir(null);
        assertEquals(Uri.fromFile(defaultRoot), app.getRootDocument().getUri());
        assertTrue(app.getRootDocument().isDirectory());

        File chosen = new File(app.getCacheDir(), "comics");
        chosen.mkdirs();
        AppPreferences.getInstance(app).setStorageUri(Uri.fromFile(chosen).toString());
        app.initRootDocument();
        assertEquals(Uri.fromFile(chosen), app.getRootDocument().getUri());
    }

    @Test
    public void postedEventsReachSubscribersOnTheMainThread() throws Exception {
        final List<BusEvent> received = new ArrayList<>();
        final List<Boolean> onMain = new ArrayList<>();
        // other work of the app (a download left running by an earlier test) may post too: this code only
        Subscription subscription = EventBus.getInstance().toObservable().filter(event -> event.getCode() == 122).subscribe(event -> {
            received.add(event);
            onMain.add(Looper.myLooper() == Looper.getMainLooper());
        });
        Thread poster = new Thread(() -> EventBus.getInstance().post(new BusEvent(122, 0xff00ff00)));
        poster.start();
        poster.join();
        for (int i = 0; i < 50 && received.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        subscription.unsubscribe();
        assertEquals(1, received.size());
        assertEquals(122, received.get(0).getCode());
        assertEquals(0xff00ff00, received.get(0).getData());
        assertTrue(onMain.get(0));
    }

    @Test
    public void everyFloatingButtonShowsAShapeAndSaysWhatItDoes() {
        LayoutInflater inflater = Robolectric.buildActivity(AppCompatActivity.class).setup().get().getLayoutInflater();
        for (int layout : new int[]{R.layout.a9, R.layout.activity_detail, R.layout.a4, R.layout.ag, R.layout.a3, R.layout.an}) {
            FloatingActionButton button = inflater.inflate(layout, null).findViewById(layout == R.layout.activity_detail ? R.id.read_continue : R.id.ef);
            assertTrue(button.getDrawable() instanceof GradientDrawable);
            assertNotNull(button.getContentDescription());
        }
    }
}
