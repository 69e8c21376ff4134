/*
 * Sets up process-wide state once, when the process starts. It publishes the application through a
 * static field, opens the database, records the screen size, counts the launch, resolves the
 * download root, starts Fresco and binds to DownloadService. Other classes read these statics and
 * getters, so they are only valid after onCreate has run. The download binder arrives
 * asynchronously through the service connection.
 */
package com.cytedex.comic;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.IBinder;
import android.support.v4.provider.DocumentFile;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.cytedex.comic.dao.DatabaseMaster;
import com.cytedex.comic.image.ImageFetcher;
import com.cytedex.comic.image.ImageUriBuilder;
import com.cytedex.comic.service.DownloadService;
import com.cytedex.comic.util.AppPreferences;
import com.facebook.drawee.backends.pipeline.Fresco;

import java.io.File;

/**
 * The application: a static handle for code without a Context, the screen size, and the root
 * folder of downloads.
 */
public class ComicApplication extends Application {

    /**
     * Assigned first in onCreate, so every later step can reach the application without being
     * handed a Context.
     */
    public static ComicApplication instance;
    public static int screenWidth;
    public static int screenHeight;
    /**
     * Computed once in onCreate from the pixel size at that moment, e.g. 1080 x 1920 gives
     * 2073600.
     */
    public static int screenArea;

    private DocumentFile rootDocument;
    /**
     * Null until onServiceConnected runs, and null again after onServiceDisconnected.
     */
    private DownloadService.DownloadBinder downloadBinder;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        DatabaseMaster.init(this);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        screenArea = screenWidth * screenHeight;
        AppPreferences.getInstance(this).incrementLaunchCount();
        // Calling it again replaces rootDocument with one built from the current storage setting.
        initRootDocument();
        Fresco.initialize(this, ImageFetcher.newConfig(this, ImageUriBuilder.build(), true));
        // Bound for the app's life, so that screens can stop downloads at any time.
        bindService(new Intent(this, DownloadService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                downloadBinder = (DownloadService.DownloadBinder) service;
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                downloadBinder = null;
            }
        }, BIND_AUTO_CREATE);
    }

    /**
     * May return null before the service connects or after it disconnects, so callers must check.
     */
    public DownloadService.DownloadBinder getDownloadBinder() {
        return downloadBinder;
    }

    /** Starts the activity, in a new task when the context is not an activity. */
    public static void launchActivity(Context context, Intent intent) {
        // Android does not allow starting an activity from a non-activity context (the
        // application, a service) without FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public DocumentFile getRootDocument() {
        return rootDocument;
    }

    /**
     * The root is the storage folder set in the settings (a tree URI, or a file: URI), else the
     * app's external files folder, created if missing.
     */
    public void initRootDocument() {
        String storageUri = AppPreferences.getInstance(this).getStorageUri();
        // An empty setting skips straight to the app's external files folder.
        if (!TextUtils.isEmpty(storageUri)) {
            Uri uri = Uri.parse(storageUri);
            if ("content".equals(uri.getScheme())) {
                rootDocument = DocumentFile.fromTreeUri(this, uri);
                return;
            }
            // A URI with any scheme other than content or file also falls through to the default
            // folder.
            if ("file".equals(uri.getScheme())) {
                rootDocument = DocumentFile.fromFile(new File(uri.getPath()));
                return;
            }
        }
        File dir = getExternalFilesDir(null);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        rootDocument = DocumentFile.fromFile(dir);
    }
}
