/*
 * Reads the system and default locale languages; SetAppLanguage changes only the JVM default
 * Locale, which AppLanguage then reports.
 */
package com.torrarel.appbase.Helpers;

import android.content.res.Resources;

import java.util.Locale;

public class LocaleHelper
{
    public static String DeviceLanguage()
    {
        return Resources.getSystem().getConfiguration().locale.getLanguage();
    }

    public static String AppLanguage()
    {
        return Locale.getDefault().getLanguage();
    }

    public static void SetAppLanguage(String lang)
    {
        Locale loc = new Locale(lang);
        Locale.setDefault(loc);
    }
}
