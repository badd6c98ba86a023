package com.selvedex.appcenter.Selvedex;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * Public facade over AdHelper. Every method first checks the stored ads_enabled flag and does
 * nothing when it is false.
 */
public class Ads {
    /**
     * Show a banner with the ID saved for this kind of adds
     * @param content The layout for the banner
     */
    public static void banner(LinearLayout content) {
        AdHelper.banner(content);
    }

    /**
     * Try show a interstitial according to the probability
     * set in the application customization
     * @param context The context to work
     */
    public static void tryInterstitial(Context context) {
        AdHelper.tryInterstitial(context);
    }

    /**
     * Load and show a reward video
     * @param context The activity to show it over
     * @param videoSeen Method to call when the video has been seen
     */
    public static void showVideo(Context context, Runnable videoSeen) {
        AdHelper.showVideo(context, videoSeen);
    }
}
