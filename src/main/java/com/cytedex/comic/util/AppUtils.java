/*
 * Stateless static helpers. Two produce MD5 hex strings: one from the app's first signing
 * certificate, one from the device's ANDROID_ID joined with the package name. Both go through the
 * private md5. Others build intents for a URL, the store page and a feedback email, and pick a
 * Facebook link by whether that app is installed. The rest format a date, join strings and read
 * the screen size in pixels.
 */
package com.cytedex.comic.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;

import com.cytedex.comic.ComicApplication;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AppUtils {

    private static final String FACEBOOK_PAGE_URL = "https://www.facebook.com/comic-portal.example";
    private static final String FEEDBACK_EMAIL = "feedback@comic-portal.example";

    /** MD5 of the APK's first signing certificate, lower-case hex; null when it has none. */
    public static String getSignatureMd5(Context context) {
        try {
            // GET_SIGNATURES asks for the signing certificates; only the first is hashed, so an
            // APK with several is identified by its first.
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (info.signatures == null || info.signatures.length == 0) {
                return null;
            }
            return md5(info.signatures[0].toByteArray());
        } catch (PackageManager.NameNotFoundException e) {
            // A failed package lookup returns null instead of throwing, the same result as having
            // no signatures.
            return null;
        }
    }

    /** The premium code of this device and app: MD5 of the ANDROID_ID and the package name. */
    public static String getPremiumCode(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // The same device and package always give the same code. A null ANDROID_ID is concatenated
        // as the text "null".
        return md5((androidId + context.getPackageName()).getBytes());
    }

    private static String md5(byte[] bytes) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(bytes);
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // The mask turns the signed byte into 0..255, so each byte gives exactly two
                // lower-case digits. For example, -1 becomes 255, which gives "ff", and 10 gives
                // "0a". MD5's 16 bytes always give 32 characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so a missing algorithm is treated as an
            // impossible state rather than a checked error.
            throw new IllegalStateException(e);
        }
    }

    /** Opens the URL in the app that handles it (a browser for web pages). */
    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        ComicApplication.launchActivity(context, intent);
    }

    /** The app's store page. */
    public static void rateApp(Activity activity) {
        // The store's details URL takes the package name as its id parameter.
        openUrl(activity, "https://play.google.com/store/apps/details?id=" + activity.getPackageName());
    }

    /** The app's Facebook page, through the Facebook app when it is installed. */
    public static String getFacebookUrl(Context context) {
        try {
            // getPackageInfo throws NameNotFoundException when that package is not installed,
            // which selects the plain web URL. The fb: link is returned only when the lookup
            // succeeds.
            context.getPackageManager().getPackageInfo("com.facebook.katana", 0);
            return "fb://facewebmodal/f?href=" + FACEBOOK_PAGE_URL;
        } catch (PackageManager.NameNotFoundException e) {
            return FACEBOOK_PAGE_URL;
        }
    }

    /** Writes an email to the developers, naming the app and its version. */
    public static void sendFeedback(Activity activity) {
        String version = "";
        try {
            // If the lookup fails, version stays empty and the subject ends with a trailing space.
            version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // stays empty
        }
        // SENDTO with a mailto: URI limits the choice to email apps. The chooser is given a null
        // title.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + FEEDBACK_EMAIL));
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getApplicationInfo().loadLabel(activity.getPackageManager()) + " " + version);
        activity.startActivity(Intent.createChooser(intent, null));
    }

    /** An epoch-millisecond time as a date, e.g. "2018-05-31". */
    public static String formatTime(long time) {
        // A new formatter each call, since SimpleDateFormat is not thread-safe. Locale.US keeps
        // the digits ASCII, and the device's default time zone decides which day a time falls on.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(time));
    }

    /** The items joined by the separator; "" for no items. */
    public static String join(String separator, String[] items) {
        // Null gives "" instead of failing; for example, separator ", " with {"a", "b"} gives "a,
        // b".
        return items == null ? "" : TextUtils.join(separator, items);
    }

    public static int getScreenWidth(Context context) {
        // From the current display metrics, so width and height swap when the orientation changes.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
