// Stand-in for the YouTube player API (never served by a registry): the activity its views live in.
package com.google.android.youtube.player;

import android.app.Activity;

public class YouTubeBaseActivity extends Activity {
}
