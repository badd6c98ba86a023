// Stand-in for the YouTube player API (never served by a registry): why initialization failed.
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {

}
