// A plain stand-in written for this project (not the library's code): the YouTube Android Player's
// initialization result (the stand-in player always initializes).
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
    SUCCESS, SERVICE_MISSING
}
