/*
 * Plays one video, given in the "VIDEO_ID" extra, full screen with an ad in a container below. The
 * player starts with a developer key, and this activity receives the result, cueing the video on
 * success. Unless ConnectivityUtils says to skip ads, either a Facebook native ad or an AdMob
 * banner is loaded into the container. The banner pauses and resumes with the activity, and both
 * ads are destroyed in onDestroy. The immersive-mode code repeats BaseActivity's because this
 * class extends YouTubeBaseActivity, and it is reapplied whenever focus returns.
 */
package com.cytedex.comic.ui.activity;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.acgmonster.manga.R;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.MediaView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.cytedex.comic.ApiKeys;
import com.cytedex.comic.log.Logger;
import com.cytedex.comic.network.ConnectivityUtils;

import java.util.ArrayList;
import java.util.List;

public class YoutubePlayerActivity extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener {


    YouTubePlayerView playerView;
    String videoId;
    ViewGroup container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ai);
        container = (ViewGroup) findViewById(R.id.fc);
        playerView = (YouTubePlayerView) findViewById(R.id.fb);
        videoId = getIntent().getStringExtra("VIDEO_ID");
        // Initialisation finishes later; the result arrives in onInitializationSuccess or
        // onInitializationFailure.
        playerView.initialize(ApiKeys.KeyHolder.developerKey, this);
        setupImmersiveMode();
        // Only one ad source is used per screen, chosen by ApiKeys.facebookEnabled.
        if (!ConnectivityUtils.shouldSkipAds()) {
            if (ApiKeys.facebookEnabled) {
                loadFacebookAd(this, "YOUR_FACEBOOK_PLACEMENT_ID");
            } else {
                loadBannerAd();
            }
        }


    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
        // When the player restored its own state, the video is not cued again. cueVideo prepares
        // the video without starting playback.
        if (!wasRestored) {
            player.cueVideo(videoId);
        }
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
        // On failure only a toast is shown; the screen stays open with an empty player.
        Toast.makeText(this, "Failed to initialize.", Toast.LENGTH_LONG).show();
    }

    protected void setupImmersiveMode() {
        sdkVersion = Build.VERSION.SDK_INT;
        if (sdkVersion >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(fullScreenFlags);

            final View decorView = getWindow().getDecorView();
            decorView.setOnSystemUiVisibilityChangeListener(
                    new View.OnSystemUiVisibilityChangeListener() {
                        @Override
                        public void onSystemUiVisibilityChange(int visibility) {
                            // If the system shows the status bar again, the full-screen bit is
                            // cleared, so the flags are applied once more.
                            if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                                decorView.setSystemUiVisibility(fullScreenFlags);
                            }
                        }
                    }
            );
        }
    }

    /**
     * Stays 0 until setupImmersiveMode runs, which gates applyImmersiveMode.
     */
    private int sdkVersion;
    final int fullScreenFlags = 0 | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

    protected void applyImmersiveMode(boolean hasFocus) {
        if (sdkVersion >= Build.VERSION_CODES.KITKAT && hasFocus) {
            getWindow().getDecorView().setSystemUiVisibility(fullScreenFlags);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Hides the bars again after focus returns, for example when a dialog or the notification
        // shade closes.
        applyImmersiveMode(hasFocus);
    }

    /**
     * Empties the container and detaches the ad from any earlier parent by clearing that parent,
     * since a view can have only one parent, then adds it.
     */
    private void attachView(ViewGroup container, View adView) {
        container.removeAllViews();
        if (adView.getParent() != null) {
            ((ViewGroup) adView.getParent()).removeAllViews();
        }

        container.addView(adView);
    }

    private AdView adView;

    void loadBannerAd() {

        adView = new AdView(this);
        // Asks for the medium rectangle banner size.
        adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
        adView.setAdUnitId("YOUR_ADMOB_AD_UNIT_ID");

        final AdRequest adRequest = new AdRequest.Builder().build();


        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // The banner is attached only after it loads, so the container stays empty when
                // loading fails.
                attachView(container, adView);
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
            }
        });

    }

    /**
     * Kept so that onDestroy can release it.
     */
    private com.facebook.ads.NativeAd nativeAd;

    private void loadFacebookAd(Context context, String placeId) {
        nativeAd = new com.facebook.ads.NativeAd(context, placeId);
        nativeAd.setAdListener(new com.facebook.ads.AdListener() {
            private com.facebook.ads.AdError adErrorRef;
            private com.facebook.ads.Ad adRef;

            @Override
            public void onAdLoaded(com.facebook.ads.Ad ad) {
                // Drops any earlier view binding before the ad is drawn again.
                if (nativeAd != null) {
                    nativeAd.unregisterView();
                }
                // Ad views are built only after a successful load.
                inflateNativeAd(container, nativeAd);
            }

            @Override
            public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError error) {
                // An error is only logged and stored; nothing is shown, and the container stays as
                // it was.
                Logger.log("ContentValues", "onError = %s", error.getErrorMessage());
                adRef = ad;
                adErrorRef = error;
            }

            @Override
            public void onLoggingImpression(com.facebook.ads.Ad ad) {

            }

            @Override
            public void onAdClicked(com.facebook.ads.Ad ad) {

            }
        });
        nativeAd.loadAd(com.facebook.ads.NativeAd.MediaCacheFlag.ALL);
    }


    /**
     * Inflates the ad layout into adUnit and fills the title, body, social text and button from
     * the ad. It then sets the icon and media, adds the AdChoices view, and registers the title,
     * the button and the whole unit as click targets.
     */
    public void inflateNativeAd(ViewGroup adUnit, com.facebook.ads.NativeAd nativeAd) {
        // Create native UI using the ad metadata.
        final LayoutInflater inflater = LayoutInflater.from(adUnit.getContext());
        LinearLayout adView = (LinearLayout) inflater.inflate(R.layout.bg, adUnit, false);
        adUnit.addView(adView);
        ImageView nativeAdIcon = (ImageView) adView.findViewById(R.id.gp);
        TextView nativeAdTitle = (TextView) adView.findViewById(R.id.gq);
        MediaView nativeAdMedia = (MediaView) adView.findViewById(R.id.gt);
        TextView nativeAdBody = (TextView) adView.findViewById(R.id.gu);
        TextView nativeAdSocialContext = (TextView) adView.findViewById(R.id.gv);
        Button nativeAdCallToAction = (Button) adView.findViewById(R.id.gw);

        // Setting the Text
        nativeAdTitle.setText(nativeAd.getAdTitle());
        nativeAdBody.setText(nativeAd.getAdBody());
        nativeAdSocialContext.setText(nativeAd.getAdSocialContext());

        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());

        // Downloading and setting the ad icon.
        com.facebook.ads.NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), nativeAdIcon);

        // Setting the media view.
        nativeAdMedia.setNativeAd(nativeAd);

        // Found through adUnit, because the inflated layout has already been added to it.
        LinearLayout adChoicesContainer = (LinearLayout) adUnit.findViewById(R.id.gs);
        AdChoicesView adChoicesView = new AdChoicesView(adUnit.getContext(), nativeAd, true);
        adChoicesContainer.addView(adChoicesView);

        // Wire up the View with the native ad, the whole ad unit will be clickable
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);
        clickableViews.add(adUnit);
        nativeAd.registerViewForInteraction(adUnit, clickableViews);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // adView is null when the Facebook branch ran or ads were skipped; nativeAd is null in the
        // opposite cases.
        if (adView != null) {
            adView.destroy();
        }
        if (nativeAd != null) {
            nativeAd.destroy();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only the banner is paused and resumed here; the native ad has no such calls.
        if(adView!=null){
            adView.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(adView!=null){
            adView.resume();
        }
    }
}
