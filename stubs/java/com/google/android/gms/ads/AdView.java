// A plain stand-in written for this project (not the library's code): AdMob's banner AdView with
// the members the project calls. loadAd delivers, on the main looper, a placeholder banner (a grey
// box with a plain text) of the ad size; a test can make loads fail with setLoadFailure(true).
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {

    private static volatile boolean loadFailure;

    private AdSize adSize;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    /** For tests: true makes every later load end in onAdFailedToLoad(ERROR_CODE_NO_FILL). */
    public static void setLoadFailure(boolean fail) {
        loadFailure = fail;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    /**
     * Ignores the id, unlike AdMob, where it picks the ad unit that is served.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Makes no ad request and ignores adRequest: it only posts a placeholder or, while loadFailure
     * is set, a no-fill failure.
     */
    public void loadAd(AdRequest adRequest) {
        final boolean fail = loadFailure;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (fail) {
                    if (adListener != null) {
                        adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                    }
                    return;
                }
                showPlaceholder();
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }
        });
    }

    private void showPlaceholder() {
        removeAllViews();
        TextView text = new TextView(getContext());
        text.setText("Ad placeholder");
        text.setGravity(Gravity.CENTER);
        text.setBackgroundColor(Color.LTGRAY);
        float density = getResources().getDisplayMetrics().density;
        addView(text, new LayoutParams((int) (adSize.getWidth() * density), (int) (adSize.getHeight() * density), Gravity.CENTER));
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        removeAllViews();
        adListener = null;
    }
}
