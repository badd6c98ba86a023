/*
 * Robolectric tests for the helper classes: config storage, assets, the clipboard, delayed
 * actions, files, permissions, bitmap capping, translations, RelationMap, Seteable reflection and
 * hex colours. Any test that changes the default locale or the translation cache restores it in
 * finally, so the other tests are not affected.
 */
package com.torrarel.appbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;

import com.torrarel.appbase.Helpers.AppHelper;
import com.torrarel.appbase.Helpers.DeviceHelper;
import com.torrarel.appbase.Helpers.FileHelper;
import com.torrarel.appbase.Helpers.LocaleHelper;
import com.torrarel.appbase.Helpers.MediaHelper;
import com.torrarel.appbase.Helpers.PermissionsHelper;
import com.torrarel.appbase.Translation.Translation;
import com.torrarel.appbase.Utilities.RelationMap;
import com.torrarel.appbase.Utilities.Seteable;
import com.torrarel.appbase.Utilities.utils;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void appHelperStoresConfigReadsAssetsAndResourcesAndDelays() throws Exception {
        // An unset key reads as the empty string.
        assertEquals("", AppHelper.getConfig(context, "colour"));
        AppHelper.setConfig(context, "colour", "blue");
        AppHelper.setConfig(context, "size", "2");
        // Setting colour again replaces its value and leaves size untouched.
        AppHelper.setConfig(context, "colour", "red");
        assertEquals("red", AppHelper.getConfig(context, "colour"));
        assertEquals("2", AppHelper.getConfig(context, "size"));

        assertEquals("{\"Hello\": \"Bonjour\", \"Bye\": \"Au revoir\"}", AppHelper.readAsset(context, "translations/fr"));
        // A missing asset yields an empty string.
        assertEquals("", AppHelper.readAsset(context, "missing"));
        assertEquals("Radios", AppHelper.String(context, "app_name"));
        AppHelper.CopyToClipboard(context, "copied");
        assertEquals("copied", ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText());
        assertEquals("portrait", AppHelper.ScreenOrientation(context));

        boolean[] ran = {false};
        AppHelper.Delay(500, (com.torrarel.appbase.Utilities.Action) () -> ran[0] = true);
        // Idling the main looper 499 ms stays short of the 500 ms delay, so the action has not run
        // yet; one more millisecond runs it.
        ShadowLooper.idleMainLooper(499, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertFalse(ran[0]);
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertTrue(ran[0]);
    }

    @Test
    public void filesPermissionsStorageAndBitmaps() throws Exception {
        String path = new File(context.getCacheDir(), "notes.txt").getPath();
        FileHelper.write(path, "a\nb");
        // The contents read back end with a newline that was never written.
        assertEquals("a\nb\n", FileHelper.getContents(path));
        assertEquals("", FileHelper.getContents(path + ".missing"));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Permissions are named in lower case, without the android.permission prefix.
        assertFalse(PermissionsHelper.CheckPermission(activity, "camera"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        assertTrue(PermissionsHelper.CheckPermissions(activity, new String[]{"camera"}));
        assertFalse(PermissionsHelper.CheckPermissions(activity, new String[]{"camera", "record_audio"}));
        Locale before = Locale.getDefault();
        Locale.setDefault(new Locale("tr")); // where "i" upper-cases to a dotted capital I
        try {
            // "record_audio" contains an i, so under this locale the name conversion must not use
            // the default locale, or it would not map to RECORD_AUDIO.
            PermissionsHelper.RequestPermissions(activity, 9, new String[]{"record_audio", "read_contacts"});
        } finally {
            // Restored in finally, so later tests keep the original locale.
            Locale.setDefault(before);
        }
        assertEquals(List.of(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_CONTACTS),
                List.of(shadowOf(activity).getLastRequestedPermission().requestedPermissions));

        assertEquals(-1, DeviceHelper.getAvailableExternalMemory());

        Bitmap large = Bitmap.createBitmap(4000, 3000, Bitmap.Config.ARGB_8888);
        Bitmap capped = MediaHelper.CapBitmapSize(large, 1000, 500);
        // Capping 4000x3000 to 1000x500, the height limit wins at a scale of 500/3000. The width
        // becomes 4000 * 500 / 3000 = 666.67, truncated to 666.
        assertEquals(666, capped.getWidth());
        assertEquals(500, capped.getHeight());
        // A width limit of 0 imposes no cap, and the height already equals 3000, so the same
        // bitmap comes back.
        assertSame(large, MediaHelper.CapBitmapSize(large, 0, 3000));
        // Capping the width to 1000 scales the height to 3000 * 1000 / 4000 = 750.
        assertEquals(750, MediaHelper.CapBitmapWidth(large, 1000).getHeight());
    }

    @Test
    public void translationsComeFromTheAppLanguageFileElseTheDefaultOne() throws Exception {
        // translations is a private static cache. It is cleared by reflection so that each
        // Translation.get reloads for the language just set.
        Field loaded = Translation.class.getDeclaredField("translations");
        loaded.setAccessible(true);
        Locale before = Locale.getDefault();
        try {
            Translation.useTranslations(context, "en");
            LocaleHelper.SetAppLanguage("fr");
            loaded.set(null, null);
            assertEquals("Bonjour", Translation.get(context, "Hello"));
            // A key that is missing from the file comes back unchanged.
            assertEquals("Untranslated", Translation.get(context, "Untranslated"));

            LocaleHelper.SetAppLanguage("de");
            loaded.set(null, null);
            assertEquals("de", LocaleHelper.AppLanguage());
            // With no de file, the en file given to useTranslations answers Hello with Hi.
            assertEquals("Hi", Translation.get(context, "Hello"));
        } finally {
            Locale.setDefault(before);
            loaded.set(null, null);
        }
    }

    /**
     * secret is declared on Base, so setting it through Child tests the field lookup through
     * superclasses.
     */
    static class Base extends Seteable {
        private String secret;
    }

    static class Child extends Base {
    }

    @Test
    public void relationMapExclusionsAndReflectionThroughSuperclasses() {
        RelationMap<String, Integer> map = new RelationMap<>();
        map.put("a", 1);
        map.put("a", 2);
        map.put("b", 1);
        assertEquals(List.of(1, 2), map.whereKey("a"));
        // whereKey with a value leaves that value out, and whereValue with a key leaves that key
        // out.
        assertEquals(List.of(2), map.whereKey("a", 1));
        assertEquals(List.of("b"), map.whereValue(1, "a"));

        Child child = new Child();
        child.set("secret", "s1");
        assertEquals("s1", child.getString("secret"));
        // An unknown name is ignored and reads back as null.
        child.set("unknown", "x");
        assertNull(child.get("unknown"));
        utils.setProperty(child, "secret", "s2");
        assertEquals("s2", utils.getProperty(child, "secret"));

        // The components 5, 10 and 255 become the two-digit upper-case pairs 05, 0A and FF.
        assertEquals("#050AFF", utils.toHex(5, 10, 255));
        // The ARGB int loses its alpha byte FF and keeps 336699.
        assertEquals("#336699", utils.toHex(0xFF336699));
    }
}
