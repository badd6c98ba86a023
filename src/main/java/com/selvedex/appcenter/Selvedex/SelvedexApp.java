package com.selvedex.appcenter.Selvedex;

import android.content.Context;

import com.selvedex.appcenter.Request.Callback;

import de.adorsys.android.securestoragelibrary.SecurePreferences;
import de.adorsys.android.securestoragelibrary.SecureStorageException;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Public entry point. Server settings are cached in SecurePreferences, so the getters work without
 * a network call.
 */
public class SelvedexApp {
    /**
     * Init the connection and the advertising library
     * @param ctx The context where to run
     * @param testMode If use test adds or not
     * @param testDevice Device ID to display test adds
     * @param onLoaded Code to run when the library is loaded
     */
    public static void init(final Context ctx, boolean testMode, final String testDevice, final Callback<Void> onLoaded) {
        // Stored first so that AdHelper picks the test ad units. A storage failure is ignored and
        // leaves the earlier value, or false.
        try { SecurePreferences.setValue(ctx, "testMode", testMode);
        } catch (SecureStorageException e) { }

        Api.appSettings(ctx, new Callback<JSONObject>() {
            @Override
            public void Do(JSONObject settings) {
                // This runs even when settings is null. Any exception is swallowed, so custom data
                // and onLoaded still run.
                initAds(ctx, settings, testDevice);
                try {
                    // Each entry is stored under "custom_" plus its key, the same prefix
                    // getCustomData reads.
                    if (settings != null && settings.has("custom_data")) {
                        JSONObject data = settings.getJSONObject("custom_data");
                        Iterator<String> keys = data.keys();
                        // A JSONException ends the loop, and entries stored before it remain.
                        while (keys.hasNext()){
                            String key = keys.next();
                            String val = data.getString(key);
                            try {
                                SecurePreferences.setValue(ctx, "custom_" + key, val);
                            } catch (SecureStorageException e) {}
                        }
                    }
                } catch (JSONException e) {}
                // This runs whether or not settings arrived, but only once appSettings has called
                // back.
                if (onLoaded != null) onLoaded.Do(null);
            }
        });
    }

    /**
     * Same as the full init but with no completion callback.
     */
    public static void init(Context context, boolean testMode, String testDevice) { init(context, testMode, testDevice, null); }

    private static void initAds(Context context, JSONObject settings, String testDevice) {
        try { AdHelper.init(context, settings, testDevice);
        } catch (Exception ignored) { }
    }

    /**
     * Check if the app is running in developer mode
     * @param context The context to work
     * @return Developer mode enabled or not
     */
    public static boolean isTest(Context context) {
        return SecurePreferences.getBooleanValue(context, "testMode", false);
    }

    /**
     * Get the app developer other apps
     * @param ctx The context to work
     * @param cb Code to run when finish
     */
    public static void getOtherApps(Context ctx, Callback<ArrayList<OtherApp>> cb) {
        Api.otherApps(ctx, cb);
    }

    /**
     * Get privacy policy content
     * @param ctx The context to work
     * @param onLoaded Code to run when finish
     */
    public static void privacyPolicy(Context ctx, Callback<String> onLoaded) {
        Api.privacyPolicy(ctx, onLoaded);
    }

    /**
     * Save a log to the app center
     * @param ctx The context to work
     * @param key The log key
     * @param log Content to write
     */
    public static void log(Context ctx, String key, String log) {
        Api.log(ctx, key, log);
    }

    /**
     * Save a FireBase Cloud Msg Token
     * @param ctx The context to work
     * @param token The FCM token
     */
    public static void FCMToken(Context ctx, String token) {
        Api.fcm(ctx, token);
    }

    /**
     * Save some user value
     * @param ctx The context to work
     * @param key The user option key
     * @param value The option value
     */
    public static void setUserOption(Context ctx, String key, String value) {
        Api.userOption(ctx, key, value);
    }

    /**
     * Retrieve some custom data
     * @param ctx The context to work
     * @param key Custom value name
     * @param defaultValue Custom default value
     * @return The value set on custom data in the app center, default value if doesn't exist
     */
    public static String getCustomData(Context ctx, String key, String defaultValue) {
        // Returns defaultValue until init has stored this key from a settings response.
        return SecurePreferences.getStringValue(ctx, "custom_" + key, defaultValue);
    }
}
