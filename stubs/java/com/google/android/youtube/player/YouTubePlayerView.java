// A plain stand-in written for this project (not the library's code): the YouTube Android Player's
// view. It plays nothing: initialize succeeds on the main looper with a player that shows the cued
// video id as plain text.
package com.google.android.youtube.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initialize(String developerKey, final YouTubePlayer.OnInitializedListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onInitializationSuccess(YouTubePlayerView.this, new YouTubePlayer() {
                    @Override
                    public void cueVideo(String videoId) {
                        removeAllViews();
                        TextView text = new TextView(getContext());
                        text.setText("Video " + videoId);
                        text.setGravity(Gravity.CENTER);
                        addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                    }
                }, false);
            }
        });
    }
}
