// Stand-in for the YouTube player API's reason of a failed initialization. The stand-in player
// always initializes, so no reason is ever given.
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
}
