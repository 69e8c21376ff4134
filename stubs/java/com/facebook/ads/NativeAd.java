// A plain stand-in written for this project (not the library's code): Facebook Audience Network's
// NativeAd (4.x API) with the members the project calls. loadAd delivers, on the main looper, a
// placeholder ad (plain texts, a grey placeholder image); a test can make loads fail with
// setLoadFailure(true).
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.util.EnumSet;
import java.util.List;

public class NativeAd implements Ad {

    private static volatile boolean loadFailure;

    private AdListener adListener;

    public enum MediaCacheFlag {
        NONE, ICON, IMAGE, VIDEO;

        public static final EnumSet<MediaCacheFlag> ALL = EnumSet.allOf(MediaCacheFlag.class);
    }

    /** Only a placeholder: the stand-in has no image to download. */
    public static class Image {
        Image() {
        }
    }

    public NativeAd(Context context, String placementId) {
    }

    /** For tests: true makes every later load end in onError(NO_FILL). */
    public static void setLoadFailure(boolean fail) {
        loadFailure = fail;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(EnumSet<MediaCacheFlag> mediaCacheFlags) {
        final boolean fail = loadFailure;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener == null) {
                    return;
                }
                if (fail) {
                    adListener.onError(NativeAd.this, AdError.NO_FILL);
                } else {
                    adListener.onAdLoaded(NativeAd.this);
                }
            }
        });
    }

    public String getAdTitle() {
        return "Placeholder ad";
    }

    public String getAdBody() {
        return "An ad would be shown here.";
    }

    public String getAdSocialContext() {
        return "Sponsored";
    }

    public String getAdCallToAction() {
        return "Learn more";
    }

    public Image getAdIcon() {
        return new Image();
    }

    public static void downloadAndDisplayImage(Image image, ImageView imageView) {
        imageView.setImageDrawable(new ColorDrawable(Color.LTGRAY));
    }

    /**
     * Nothing is registered, so onAdClicked and onLoggingImpression are never called, whereas the
     * library sends clicks on these views to the ad and logs impressions.
     */
    public void registerViewForInteraction(View view, List<View> clickViews) {
    }

    public void unregisterView() {
    }

    @Override
    public void destroy() {
        unregisterView();
        adListener = null;
    }
}
