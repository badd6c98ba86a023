/*
 * Translates UI strings from JSON files bundled under the translations/ asset folder.
 * useTranslations only records a flag and a default language in app config. The first get call
 * loads one JSON object into a static map, keyed by the app language current at that moment. Every
 * lookup then returns the translated string, or the key itself when anything is missing. Because
 * loading happens only while the map is null, a later change of app language finds no entry, and
 * keys come back unchanged.
 */
package com.torrarel.appbase.Translation;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.view.View;
import android.widget.TextView;

import com.torrarel.appbase.Helpers.AppHelper;
import com.torrarel.appbase.Helpers.LocaleHelper;

import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Translation {

    /**
     * Stays null until the first get call; afterwards it holds at most one entry, or none if no
     * file matched.
     */
    private static HashMap<String, JSONObject> translations;

    public static void useTranslations(Context context) {
        useTranslations(context, "en");
    }

    public static void useTranslations(Context context, String defaultLanguage) {

        try {
            // Failures while storing the config are swallowed, so the call never throws.
            AppHelper.setConfig(context, "__use_translations", "1");
            AppHelper.setConfig(context, "__default_language", defaultLanguage);
        } catch (Exception e) {
        }

    }

    /**
     * Looks for name in the listing of the translations/ asset folder. Any error counts as not
     * found.
     */
    private static boolean existsTranslationFile(Context context, String name) {
        try {
            AssetManager am = context.getResources().getAssets();

            String[] files = am.list("translations");

            if (files == null)
                return false;

            return Arrays.asList(files).contains(name);

        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The app-language file wins. Otherwise the default-language file is loaded but stored under
     * the app-language key, so lookups by app language still find it. Errors leave the map
     * empty.
     */
    private static void loadTranslations(Context context) {

        try {

            final String defaultLanguage = AppHelper.getConfig(context, "__default_language");
            Translation.translations = new HashMap<>();

            if (existsTranslationFile(context, LocaleHelper.AppLanguage()))
                Translation.translations.put(LocaleHelper.AppLanguage(), new JSONObject(AppHelper.readAsset(context, "translations/" + LocaleHelper.AppLanguage())));
            else if (existsTranslationFile(context, defaultLanguage))
                Translation.translations.put(LocaleHelper.AppLanguage(), new JSONObject(AppHelper.readAsset(context, "translations/" + defaultLanguage)));

        } catch (Exception e) {
        }

    }

    /**
     * Returns the key when no map could be built, when no file matched the app or default
     * language, or when the JSON lacks the key. For example, with {"Hello":"Hola"} loaded, "Hello"
     * yields "Hola" and "Bye" yields "Bye".
     */
    public static String get(Context context, String key) {

        if (Translation.translations == null) {
            loadTranslations(context);

            // Still null only if an exception was thrown before the map was assigned, such as
            // while reading the default-language config.
            if (Translation.translations == null)
                return key;
        }

        if (!Translation.translations.containsKey(LocaleHelper.AppLanguage()))
            return key;

        try {
            // getString throws JSONException for an absent key, which the catch below turns into
            // returning the key.
            return Translation.translations.get(LocaleHelper.AppLanguage()).getString(key);
        } catch (JSONException e) {
            return key;
        }

    }

    /**
     * The view's current text is the lookup key, so a view that is already translated is looked up
     * by its translated text on a second call. IDs not found in the activity are skipped.
     */
    public void textViews(Activity context, Integer... resources) {
        for (int resource : resources) {
            TextView view = context.findViewById(resource);
            if (view != null)
                view.setText(Translation.get(context, view.getText().toString()));
        }
    }

    /**
     * Same as the activity overload, but searches below the given view and uses that view's
     * context for loading.
     */
    public void textViews(View v, Integer... resources) {
        for (int resource : resources) {
            TextView view = v.findViewById(resource);
            if (view != null) {
                String originalText = view.getText().toString();
                view.setText(Translation.get(v.getContext(), originalText));
            }
        }
    }

}
