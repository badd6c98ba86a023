// Stand-in for the secure storage library (not served by any registry): the members the app calls,
// keeping each value in the app's SharedPreferences, unencrypted.
package de.adorsys.android.securestoragelibrary;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps values in one private SharedPreferences file; setValue never throws here, unlike the
 * library, which throws SecureStorageException when storing fails.
 */
public class SecurePreferences {
    private static SharedPreferences store(Context context) {
        return context.getApplicationContext().getSharedPreferences("SecurePreferences", Context.MODE_PRIVATE);
    }

    public static void setValue(Context context, String key, String value) throws SecureStorageException {
        store(context).edit().putString(key, value).apply();
    }

    public static void setValue(Context context, String key, boolean value) throws SecureStorageException {
        store(context).edit().putBoolean(key, value).apply();
    }

    public static void setValue(Context context, String key, int value) throws SecureStorageException {
        store(context).edit().putInt(key, value).apply();
    }

    public static String getStringValue(Context context, String key, String defValue) {
        return store(context).getString(key, defValue);
    }

    public static boolean getBooleanValue(Context context, String key, boolean defValue) {
        return store(context).getBoolean(key, defValue);
    }

    public static int getIntValue(Context context, String key, int defValue) {
        return store(context).getInt(key, defValue);
    }
}
