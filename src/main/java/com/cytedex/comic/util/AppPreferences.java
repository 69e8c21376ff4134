/*
 * Reads and writes app settings in the default SharedPreferences, one key each. A single instance
 * is cached for the application context and rebuilt when a different one arrives. Every write goes
 * through a put overload that opens its own editor and calls apply(). The new value is visible in
 * memory at once and reaches disk in the background. Most getters pass a built-in default to
 * getString, getInt or getBoolean. The reader-mode, direction and tap-action settings come from
 * list preferences that store numbers as text, so getListValue parses them.
 */
package com.cytedex.comic.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.preference.PreferenceManager;

/**
 * The app's settings, in the default SharedPreferences (which the settings screen's preferences
 * also use, e.g. PREF_LANGUAGE). One key per value.
 */
public class AppPreferences {

    /**
     * These key strings are what is stored on the device; renaming one loses the values already
     * saved under it.
     */
    private static final String KEY_SERVER_URL = "SERVER_URL";
    private static final String KEY_YOUTUBE_ROOT_URL = "YOUTUBE_ROOT_URL";
    private static final String KEY_STORAGE_URI = "STORAGE_URI";
    private static final String KEY_THEME_COLOR = "THEME_COLOR";
    /**
     * This key is shared with the settings screen; this class has no setter for it, so it is only
     * read here.
     */
    private static final String KEY_LANGUAGE = "PREF_LANGUAGE";
    private static final String KEY_LANGUAGES = "LANGUAGES";
    private static final String KEY_HEADER_IMAGE_PATH = "HEADER_IMAGE_PATH";
    private static final String KEY_PREMIUM_CODE = "PREMIUM_CODE";
    private static final String KEY_AUDIT_PASSED = "AUDIT_PASSED";
    private static final String KEY_REVIEWING = "REVIEWING";
    private static final String KEY_FACEBOOK_ENABLED = "FACEBOOK_ENABLED";
    private static final String KEY_STORE_URL = "STORE_URL";
    private static final String KEY_RATE_DIALOG_SHOWN = "RATE_DIALOG_SHOWN";
    private static final String KEY_LAUNCH_COUNT = "LAUNCH_COUNT";
    private static final String KEY_FAVORITE_SYNC = "FAVORITE_SYNC";
    private static final String KEY_HISTORY_SYNC = "HISTORY_SYNC";
    private static final String KEY_SOURCE_GUIDE_SHOWN = "SOURCE_GUIDE_SHOWN";
    /**
     * The reader-mode, direction and tap-action keys hold numbers as strings, read through
     * getListValue. SCREEN_ORIENTATION holds an int. Reading a key with the other type's getter
     * makes SharedPreferences throw ClassCastException.
     */
    private static final String KEY_READER_MODE = "READER_MODE";
    private static final String KEY_READING_DIRECTION = "READING_DIRECTION";
    private static final String KEY_SCREEN_ORIENTATION = "SCREEN_ORIENTATION";
    private static final String KEY_PRIMARY_TAP_ACTION = "PRIMARY_TAP_ACTION";
    private static final String KEY_SECONDARY_TAP_ACTION = "SECONDARY_TAP_ACTION";
    private static final String KEY_ZOOM = "ZOOM";
    private static final String KEY_DOUBLE_TAP = "DOUBLE_TAP";
    private static final String KEY_DECORATION = "DECORATION";
    private static final String KEY_PROGRESSIVE = "PROGRESSIVE";
    private static final String KEY_VOLUME_KEY_PAGING = "VOLUME_KEY_PAGING";

    /**
     * Cached singleton, read and replaced only inside the synchronized getInstance.
     */
    private static AppPreferences instance;

    /**
     * Always an application context, because getInstance passes one in, so no activity is kept
     * alive by this object.
     */
    private final Context context;
    private final SharedPreferences prefs;

    private AppPreferences(Context context) {
        this.context = context;
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Any context can be passed; it is reduced to its application context first. When that differs
     * from the cached instance's context, as with a new Application object, a fresh instance
     * replaces the cached one.
     */
    public static synchronized AppPreferences getInstance(Context context) {
        Context application = context.getApplicationContext();
        if (instance == null || instance.context != application) {
            instance = new AppPreferences(application);
        }
        return instance;
    }

    /**
     * Each call opens a separate editor, so two puts are two separate writes. apply() gives no
     * success result, unlike commit().
     */
    private void put(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    private void put(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    private void put(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    /** The settings screen's list preferences store the chosen value as a string. */
    private int getListValue(String key, int defaultValue) {
        // The default goes through String.valueOf so parsing is the same whether or not a value is
        // stored, e.g. default 1 gives "1", then 1. Stored text that is not a whole number makes
        // parseInt throw NumberFormatException.
        return Integer.parseInt(prefs.getString(key, String.valueOf(defaultValue)));
    }

    /** Base URL of the comic server, ending in "/". */
    public String getServerUrl() {
        // Returned until setServerUrl stores another value; callers append paths to it.
        return prefs.getString(KEY_SERVER_URL, "http://localhost:8080/");
    }

    public void setServerUrl(String url) {
        put(KEY_SERVER_URL, url);
    }

    /** Root URL of the YouTube Data API, ending in "/". */
    public String getYoutubeRootUrl() {
        return prefs.getString(KEY_YOUTUBE_ROOT_URL, "http://localhost:8080/");
    }

    public void setYoutubeRootUrl(String url) {
        put(KEY_YOUTUBE_ROOT_URL, url);
    }

    /** The download folder (a content: tree URI or a file: URI); null for the default folder. */
    public String getStorageUri() {
        // There is no default path; a null result leaves the choice of folder to the caller.
        return prefs.getString(KEY_STORAGE_URI, null);
    }

    public void setStorageUri(String uri) {
        put(KEY_STORAGE_URI, uri);
    }

    /** The theme colour; Integer.MAX_VALUE when none is chosen. */
    public int getThemeColor() {
        // Integer.MAX_VALUE is the marker for "not chosen", so callers compare against it before
        // using the value as a colour.
        return prefs.getInt(KEY_THEME_COLOR, Integer.MAX_VALUE);
    }

    public void setThemeColor(int color) {
        put(KEY_THEME_COLOR, color);
    }

    /** The chosen content language code, "auto" by default. */
    public String getLanguage() {
        return prefs.getString(KEY_LANGUAGE, "auto");
    }

    /** JSON map of language codes to display names, as the server sent it; null before. */
    public String getLanguages() {
        // Kept as the raw JSON text; parsing is left to the reader.
        return prefs.getString(KEY_LANGUAGES, null);
    }

    public void setLanguages(String languages) {
        put(KEY_LANGUAGES, languages);
    }

    public String getHeaderImagePath() {
        // Null until setHeaderImagePath stores a path.
        return prefs.getString(KEY_HEADER_IMAGE_PATH, null);
    }

    public void setHeaderImagePath(String path) {
        put(KEY_HEADER_IMAGE_PATH, path);
    }

    /** The stored premium code; "" when not premium. */
    public String getPremiumCode() {
        return prefs.getString(KEY_PREMIUM_CODE, "");
    }

    public void setPremiumCode(String code) {
        put(KEY_PREMIUM_CODE, code);
    }

    public boolean isAuditPassed() {
        // False until setAuditPassed(true) is called.
        return prefs.getBoolean(KEY_AUDIT_PASSED, false);
    }

    public void setAuditPassed(boolean passed) {
        put(KEY_AUDIT_PASSED, passed);
    }

    /** Review mode (content hidden while the server audits), on until the server says otherwise. */
    public boolean isReviewing() {
        // Defaults to true, so a first run starts in review mode until setReviewing(false) is
        // stored.
        return prefs.getBoolean(KEY_REVIEWING, true);
    }

    public void setReviewing(boolean reviewing) {
        put(KEY_REVIEWING, reviewing);
    }

    /** The server's "amoby" flag: Facebook native ads rather than AdMob. */
    public boolean isFacebookEnabled() {
        // Off by default, so AdMob is used until the flag is stored.
        return prefs.getBoolean(KEY_FACEBOOK_ENABLED, false);
    }

    public void setFacebookEnabled(boolean enabled) {
        put(KEY_FACEBOOK_ENABLED, enabled);
    }

    public String getStoreUrl() {
        // Null until the server's store URL has been saved.
        return prefs.getString(KEY_STORE_URL, null);
    }

    public void setStoreUrl(String storeUrl) {
        put(KEY_STORE_URL, storeUrl);
    }

    public boolean isRateDialogShown() {
        return prefs.getBoolean(KEY_RATE_DIALOG_SHOWN, false);
    }

    public void setRateDialogShown(boolean shown) {
        put(KEY_RATE_DIALOG_SHOWN, shown);
    }

    public int getLaunchCount() {
        // Zero before the first incrementLaunchCount call.
        return prefs.getInt(KEY_LAUNCH_COUNT, 0);
    }

    public void incrementLaunchCount() {
        // Reads the stored count and writes it back plus one, e.g. 0 becomes 1 on the first call
        // and 1 becomes 2 on the next.
        put(KEY_LAUNCH_COUNT, getLaunchCount() + 1);
    }

    public boolean isFavoriteSync() {
        // Both sync flags default to on and are turned off only through their setters.
        return prefs.getBoolean(KEY_FAVORITE_SYNC, true);
    }

    public void setFavoriteSync(boolean sync) {
        put(KEY_FAVORITE_SYNC, sync);
    }

    public boolean isHistorySync() {
        return prefs.getBoolean(KEY_HISTORY_SYNC, true);
    }

    public void setHistorySync(boolean sync) {
        put(KEY_HISTORY_SYNC, sync);
    }

    public boolean isSourceGuideShown() {
        // False until setSourceGuideShown(true) is stored.
        return prefs.getBoolean(KEY_SOURCE_GUIDE_SHOWN, false);
    }

    public void setSourceGuideShown(boolean shown) {
        put(KEY_SOURCE_GUIDE_SHOWN, shown);
    }

    /** 0 paged reader, 1 stream reader. */
    public int getReaderMode() {
        // Default 0 selects the paged reader.
        return getListValue(KEY_READER_MODE, 0);
    }

    /** 0 horizontal, 1 vertical, 2 horizontal reversed. */
    public int getReadingDirection() {
        // Default 0 selects horizontal reading.
        return getListValue(KEY_READING_DIRECTION, 0);
    }

    /** An ActivityInfo.SCREEN_ORIENTATION_* value. */
    public int getScreenOrientation() {
        // Stored as a plain int, unlike the list settings. The default
        // SCREEN_ORIENTATION_UNSPECIFIED leaves the choice to the system.
        return prefs.getInt(KEY_SCREEN_ORIENTATION, ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    public void setScreenOrientation(int orientation) {
        // Written as an int so getScreenOrientation's getInt can read it back.
        put(KEY_SCREEN_ORIENTATION, orientation);
    }

    /** 0 off, 2 page back, else page forward. */
    public int getPrimaryTapAction() {
        // The default 1 falls under "else", so the primary tap pages forward. Every number other
        // than 0 and 2 behaves the same way.
        return getListValue(KEY_PRIMARY_TAP_ACTION, 1);
    }

    /** 0 off, 1 page forward, else page back. */
    public int getSecondaryTapAction() {
        // The default 2 falls under "else", so the secondary tap pages back. Every number other
        // than 0 and 1 behaves the same way.
        return getListValue(KEY_SECONDARY_TAP_ACTION, 2);
    }

    public boolean isZoomEnabled() {
        // Zoom and double tap default to on; decoration, progressive loading and volume-key paging
        // default to off. None of these has a setter here, so only the settings screen changes
        // them.
        return prefs.getBoolean(KEY_ZOOM, true);
    }

    public boolean isDoubleTapEnabled() {
        return prefs.getBoolean(KEY_DOUBLE_TAP, true);
    }

    public boolean isDecorationEnabled() {
        return prefs.getBoolean(KEY_DECORATION, false);
    }

    public boolean isProgressiveEnabled() {
        return prefs.getBoolean(KEY_PROGRESSIVE, false);
    }

    public boolean isVolumeKeyPagingEnabled() {
        return prefs.getBoolean(KEY_VOLUME_KEY_PAGING, false);
    }
}
