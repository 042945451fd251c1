// Stand-in for the YouTube Android Player API's YouTubeInitializationResult: the stand-in player
// always initializes, so there is no failure to name.
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
}
