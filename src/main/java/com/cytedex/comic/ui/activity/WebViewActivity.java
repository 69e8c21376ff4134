/*
 * Shows one web page whose address arrives in the "Url" extra. start builds the launch intent.
 * initViews sets up the WebView without caching, a progress bar, link handling and a download
 * hook. initData loads the page; BaseActivity.onCreate calls it after initViews, so the view
 * already exists. The back key walks the page history before it closes the screen.
 */
package com.cytedex.comic.ui.activity;

import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.acgmonster.manga.R;
import com.cytedex.comic.ComicApplication;
import com.cytedex.comic.log.Logger;

public class WebViewActivity extends BaseActivity {


    public static final void start(Context context, String url) {
        // Any exception while parsing or launching is printed and swallowed, so the caller gets no
        // signal that nothing opened.
        try {

            Uri uri = Uri.parse(url);
            if (uri != null) {

                Intent intent = new Intent();
                intent.setClass(context, WebViewActivity.class);
                // The same "Url" key is read back in initData.
                intent.putExtra("Url", url);

                ComicApplication.launchActivity(context, intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String url;
    private WebView webView;
    private ProgressBar progressBar;

    @Override
    protected void initViews() {
        webView = (WebView) findViewById(R.id.fa);
        // false selects the no-cache branch of configure.
        WebViewSettings.configure(webView, false);
        progressBar = (ProgressBar) findViewById(R.id.ea);


        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // 100 hides the bar; any lower value shows it at that value, so 40 shows the bar
                // at 40.
                if (newProgress == 100) {

                    progressBar.setVisibility(View.GONE);

                } else {

                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }
            }



        });


        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {

                // When loading ends, the page is shown and the bar plays an animation; the bar is
                // hidden only when that animation ends.
                WebViewActivity.this.webView.setVisibility(View.VISIBLE);
                Animation animation = AnimationUtils.loadAnimation(WebViewActivity.this, R.anim.p);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                progressBar.startAnimation(animation);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // A failed load hides the bar, so it does not stay stuck at partial progress.
                progressBar.setVisibility(View.GONE);
                super.onReceivedError(view, errorCode, description, failingUrl);

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                Uri uri = Uri.parse(url);
                // Always returns true, so the WebView never loads on its own. http and https links
                // are loaded again in this same view. Two specific non-web schemes go to an
                // external app through ACTION_VIEW, and a missing handler is ignored. Every other
                // scheme is dropped.
                if (url.startsWith("http:") || url.startsWith("https:")) {

                    view.loadUrl(url);

                } else if ("alipays".equals(uri.getScheme()) || "weixin".equals(uri.getScheme())) {

                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {

                    }
                }

                return true;
            }
        });

        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentlength) {
                Logger.log(WebViewActivity.class.getSimpleName(), "url = %s, agent = %s, contentDisposition=%s, mimetype=%s, contentlength=%s", url, userAgent, contentDisposition, mimetype, contentlength);
                // The download manager takes only http and https links.
                if (!URLUtil.isNetworkUrl(url)) {
                    return;
                }
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));

                // Each network download goes to the system DownloadManager as an APK file named
                // "cat" in the app's external Downloads folder, with a notification shown when it
                // completes.
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

                request.setDestinationInExternalFilesDir(WebViewActivity.this, Environment.DIRECTORY_DOWNLOADS, "cat");

                request.setTitle("应用推荐");

                request.setDescription("点击安装");

                request.setMimeType("application/vnd.android.package-archive");

                DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);

                downloadManager.enqueue(request);
            }
        });
    }

    @Override
    protected void initData() {
        // The address passed through start; it is null when the extra is absent.
        url = getIntent().getStringExtra("Url");
        webView.loadUrl(url);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean result = true;

        // While the page has history, back goes one page back and the key counts as handled
        // (true). Otherwise the default handling closes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {

            webView.goBack();

        } else {
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ah;
    }

    /**
     * Both modes turn on DOM storage, database storage, file access and JavaScript. online uses
     * the app cache and loads from cache before the network; offline turns the cache off and
     * always loads from the network. A null view is ignored. Layout is fixed to a single column,
     * with no wide viewport and no zoom.
     */
    public static class WebViewSettings {
        public static void configure(WebView webView, boolean online) {

            if (webView != null) {
                WebSettings webSettings = webView.getSettings();

                if (online) {
                    webSettings.setDomStorageEnabled(true); // 开启 DOM storage API 功能
                    webSettings.setDatabaseEnabled(true);   //开启 database storage API 功能
                    webSettings.setAllowFileAccess(true); //允许访问文件
                    webSettings.setAppCacheEnabled(true);//开启 Application Caches 功能
                    webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                } else {
                    webSettings.setAppCacheEnabled(false);
                    webSettings.setDomStorageEnabled(true); // 开启 DOM storage API 功能
                    webSettings.setAllowFileAccess(true); //允许访问文件
                    webSettings.setDatabaseEnabled(true);   //开启 database storage API 功能
                    webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
                }
                webSettings.setJavaScriptEnabled(true); // 设置支持Javascript


                webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);// 单列布局


                webSettings.setUseWideViewPort(false);// 不使用宽视口
                webSettings.setSupportZoom(false); // 不支持缩放
                webSettings.setBuiltInZoomControls(false); // 不启用内置缩放控件

                webSettings.setDefaultTextEncodingName("utf-8");//设置编码格式

            }
        }
    }

}
