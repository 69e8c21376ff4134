/*
 * Checks WebViewActivity through the WebView's Robolectric shadow. The activity loads the Url
 * extra, drives the ProgressBar from its chrome client, and loads followed links itself from its
 * view client. It turns the back key into WebView history navigation and hands http downloads to
 * the DownloadManager. The test calls the registered clients directly instead of loading real
 * pages, so only the activity's own handlers run.
 */
package com.cytedex.comic.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.acgmonster.manga.R;
import com.cytedex.comic.Screens;
import com.cytedex.comic.ui.activity.WebViewActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebViewScreenTest {

    @Rule
    public final Screens.ServerRule rule = new Screens.ServerRule();

    @Test
    public void opensItsUrlWithProgressAndGoesBackInItsHistory() {
        String url = rule.server.getUrl() + "store";
        WebViewActivity activity = Screens.open(WebViewActivity.class, new Intent().putExtra("Url", url)).get();
        WebView webView = activity.findViewById(R.id.fa);
        ShadowWebView shadow = shadowOf(webView);
        assertEquals(url, shadow.getLastLoadedUrl());

        ProgressBar progressBar = activity.findViewById(R.id.ea);
        shadow.getWebChromeClient().onProgressChanged(webView, 40);
        assertEquals(View.VISIBLE, progressBar.getVisibility());
        // Progress below 100 keeps the bar visible with the value passed in; at 100 it goes GONE.
        assertEquals(40, progressBar.getProgress());
        shadow.getWebChromeClient().onProgressChanged(webView, 100);
        assertEquals(View.GONE, progressBar.getVisibility());

        // a link followed inside the page (the engine records both pages), then the back key
        String link = rule.server.getUrl() + "comics/1";
        shadow.getWebViewClient().shouldOverrideUrlLoading(webView, link);
        // The link ends up as the last loaded URL, so the view client loads it into the same
        // WebView.
        assertEquals(link, shadow.getLastLoadedUrl());
        // The shadow keeps no history from these calls, so both pages are pushed to give the back
        // key a page to return to.
        shadow.pushEntryToHistory(url);
        shadow.pushEntryToHistory(link);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadow.getGoBackInvocations());
        // With a page to go back to, the key calls goBack once and the activity keeps running.
        assertFalse(activity.isFinishing());

        // a download starts for an http link; a blob link is none the download manager takes
        shadow.getDownloadListener().onDownloadStart("blob:" + url, "agent", "", "application/octet-stream", 10);
        shadow.getDownloadListener().onDownloadStart(url + "?ad=1", "agent", "", "application/octet-stream", 10);
        // Two downloads were offered but only one request was queued, so the blob link was
        // skipped.
        assertEquals(1, shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
    }
}
