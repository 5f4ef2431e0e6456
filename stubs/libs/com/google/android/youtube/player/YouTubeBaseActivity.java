// Stand-in for the YouTube player API's base activity, which hosts YouTubePlayerViews: a plain
// Activity here, as the stand-in player view needs no lifecycle of its own.
package com.google.android.youtube.player;

import android.app.Activity;

public class YouTubeBaseActivity extends Activity {
}
