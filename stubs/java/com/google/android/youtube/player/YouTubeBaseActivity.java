// A plain stand-in written for this project (not the library's code): the YouTube Android Player's
// base activity for screens holding a YouTubePlayerView.
package com.google.android.youtube.player;

import android.app.Activity;

/**
 * Adds nothing to Activity, unlike YouTube's, which manages the lifecycle of its players.
 */
public class YouTubeBaseActivity extends Activity {
}
