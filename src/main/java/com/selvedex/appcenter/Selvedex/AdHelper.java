/*
 * Stores ad settings from a JSON object in SecurePreferences, starts the Mobile Ads SDK, and then
 * serves banners, interstitials and rewarded videos from the stored ad units. init must run first,
 * because the other methods read everything from those preferences. If it has not run, the
 * defaults apply: ads enabled and a probability of 35. The three static fields hold one shared
 * interstitial and its show flags. Its listener reloads the interstitial after each close, and
 * tryInterstitial decides by chance whether to show it.
 */
package com.selvedex.appcenter.Selvedex;

import android.app.Activity;
import android.content.Context;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import de.adorsys.android.securestoragelibrary.SecurePreferences;

import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;

public class AdHelper {
    /**
     * The single shared interstitial. Null means none is loading or loaded; it is cleared when a
     * load fails or the ad closes.
     */
    private static InterstitialAd interstitial = null;
    /**
     * Set only when tryInterstitial shows an already loaded ad, so the next call returns at once
     * and clears it.
     */
    private static boolean lastShowed = false;
    /**
     * Asks for the interstitial to be shown as soon as its pending load finishes; onAdLoaded
     * consumes it.
     */
    private static boolean displayOnLoad = false;

    /**
     * Keys absent from settings are left unwritten, so earlier stored values survive. A value that
     * cannot be read as the requested type throws and skips the remaining steps.
     */
    public static void init(final Context ctx, JSONObject settings, final String testDevice) throws Exception {
        if (settings.has("ad_probability")) SecurePreferences.setValue(ctx, "ad_probability", settings.getInt("ad_probability"));
        boolean ads_enabled = true;
        if (settings.has("ads_enabled")) {
            ads_enabled = settings.getBoolean("ads_enabled");
            SecurePreferences.setValue(ctx, "ads_enabled", ads_enabled);
        }
        String[] datas = new String[]{"admob_banner", "admob_interstitial", "admob_video"};
        for(String data : datas){
            if(settings.has(data)){
                SecurePreferences.setValue(ctx, data, settings.getString(data));
            }
        }
        // With ads disabled, the settings are still stored, but the SDK is not started and nothing
        // is preloaded.
        if (!ads_enabled) return;
        MobileAds.initialize(ctx, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                // The test device is registered only after initialization completes.
                List<String> testDeviceIds = Arrays.asList(testDevice);
                RequestConfiguration configuration =
                        new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
                MobileAds.setRequestConfiguration(configuration);
                // An interstitial is preloaded only when it can be shown at all, that is, when the
                // probability is above 0.
                if (adProbability(ctx)>0) preloadInterstitial(ctx);
            }
        });
    }

    private static boolean isTest(Context context) {
        return SecurePreferences.getBooleanValue(context, "testMode", false);
    }

    private static boolean adsEnabled(Context context) {
        return SecurePreferences.getBooleanValue(context, "ads_enabled", true);
    }

    private static String getBannerUnit(Context context) {
        // In test mode, fixed unit ids replace the stored ones for each ad kind.
        if (isTest(context)) return "ca-app-pub-3940256099942544/6300978111";
        return SecurePreferences.getStringValue(context, "admob_banner", "");
    }

    private static String getInterstitialUnit(Context context) {
        if (isTest(context)) return "ca-app-pub-3940256099942544/1033173712";
        return SecurePreferences.getStringValue(context, "admob_interstitial", "");
    }

    private static String getVideoUnit(Context context) {
        if (isTest(context)) return "ca-app-pub-3940256099942544/8691691433";
        return SecurePreferences.getStringValue(context, "admob_video", "");
    }

    private static int adProbability(Context context) {
        // Example: with the default 35, tryInterstitial shows an ad when nextInt(100) returns 0 to
        // 34, which is 35 of 100 values.
        return SecurePreferences.getIntValue(context, "ad_probability", 35);
    }

    public static void banner(LinearLayout content) {
        // The probability does not act as a chance for banners; only 0 stops them.
        if (!adsEnabled(content.getContext())) return;
        int probability = adProbability(content.getContext());
        if(probability==0) return;

        AdView ad = new AdView(content.getContext());
        ad.setAdSize(AdSize.BANNER);
        ad.setAdUnitId(getBannerUnit(content.getContext()));
        AdRequest adRequest = new AdRequest.Builder().build();
        ad.loadAd(adRequest);
        // Clearing the layout first means repeated calls leave one banner, not a stack.
        content.removeAllViews();
        content.addView(ad);
    }

    private static void preloadInterstitial(final Context ctx) {
        // An existing instance is kept even if it has not loaded, so no second load starts.
        if(interstitial != null) return;
        interstitial = new InterstitialAd(ctx);
        interstitial.setAdUnitId(getInterstitialUnit(ctx));
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
                if(displayOnLoad) {
                    displayOnLoad = false;
                    // Shows the ad that tryInterstitial requested while it was still loading.
                    interstitial.show();
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Code to be executed when an ad request fails.
                interstitial = null;
            }

            @Override
            public void onAdOpened() {
                // Code to be executed when the ad is displayed.
            }

            @Override
            public void onAdClicked() {
                // Code to be executed when the user clicks on an ad.
            }

            @Override
            public void onAdLeftApplication() {
                // Code to be executed when the user has left the app.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the interstitial ad is closed.
                interstitial = null;
                // Starts loading the next interstitial right away, so a later tryInterstitial can
                // show it at once.
                preloadInterstitial(ctx);
            }
        });
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitial.loadAd(adRequest);
    }

    /**
     * Example with a probability of 35: call 1 rolls 20, and a loaded ad is shown, setting
     * lastShowed. Call 2 returns and clears the flag. Call 3 rolls again.
     */
    public static void tryInterstitial(Context context) {
        if (!adsEnabled(context)) return;
        if(lastShowed){
            lastShowed = false;
            return;
        }
        int probability = adProbability(context);
        if(probability==0) return;
        // nextInt(100) gives 0 to 99, so a probability of 100 or more always passes.
        if (new Random().nextInt(100) < probability) {
            if(interstitial != null){
                if(interstitial.isLoaded()){
                    lastShowed = true;
                    interstitial.show();
                }else{
                    displayOnLoad = true;
                }
            }else{
                displayOnLoad = true;
                // This context is captured by the listener and used for every later reload.
                preloadInterstitial(context);
            }
        }
    }

    /**
     * The rewarded ad is shown once it loads, over context, which must be an activity; videoSeen
     * runs when the user has earned the reward. It never runs when loading fails.
     */
    public static void showVideo(final Context context, final Runnable videoSeen) {
        if (!adsEnabled(context)) return;
        // Each call creates and loads its own ad; nothing is kept between calls.
        final RewardedAd rewardedAd = new RewardedAd(context, getVideoUnit(context));
        RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback() {
            @Override
            public void onRewardedAdLoaded() {
                // Ad successfully loaded.
                rewardedAd.show((Activity) context, new RewardedAdCallback() {
                    @Override
                    public void onUserEarnedReward(RewardItem reward) {
                        videoSeen.run();
                    }
                });
            }

            @Override
            public void onRewardedAdFailedToLoad(int errorCode) {
                // Ad failed to load.
            }
        };
        // Loading starts here, and the ad is shown later from onRewardedAdLoaded.
        rewardedAd.loadAd(new AdRequest.Builder().build(), adLoadCallback);
    }
}
