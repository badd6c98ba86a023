/*
 * Static helpers for hex colour strings, delayed execution and reflective field access on any
 * object.
 */
package com.torrarel.appbase.Utilities;

import android.os.Handler;

import java.lang.reflect.Field;

public class utils {

    /**
     * Each channel keeps only its low byte and becomes two uppercase digits: toHex(255,10,0) gives
     * "#FF0A00".
     */
    public static String toHex(int r, int g, int b) {
        return "#" + toBrowserHexValue(r) + toBrowserHexValue(g) + toBrowserHexValue(b);
    }

    /**
     * The mask drops the alpha byte, so 0xFF336699 gives "#336699".
     */
    public static String toHex(int colorInt) {
        return String.format("#%06X", 0xFFFFFF & colorInt);
    }

    private static String toBrowserHexValue(int number) {
        // Example: 10 becomes "a", is padded to "0a", and is returned as "0A".
        StringBuilder builder = new StringBuilder(Integer.toHexString(number & 0xff));

        while (builder.length() < 2)
            builder.insert(0, "0");

        return builder.toString().toUpperCase();
    }

    /**
     * The no-argument Handler binds to the calling thread's Looper, so this must run on a thread
     * that has one, such as the main thread. The time is in milliseconds.
     */
    public static void after(int time, Runnable then) {

        final Handler handler = new Handler();
        handler.postDelayed(then, time);

    }

    /**
     * Walks from the object's class up through its superclasses to the first declaring class. An
     * unknown name does nothing, and other reflection errors become IllegalStateException.
     */
    public static void setProperty(Object obj, String property, Object value)
    {
        Class<?> clazz = obj.getClass();

        while (clazz != null) {
            try {
                final Field field = clazz.getDeclaredField(property);
                field.setAccessible(true);
                field.set(obj, value);
                return;
            } catch (NoSuchFieldException e) {
                clazz = clazz.getSuperclass();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Returns null when no class in the hierarchy declares the name.
     */
    public static Object getProperty(Object obj, String property)
    {
        Class<?> clazz = obj.getClass();

        while (clazz != null) {
            try {
                final Field field = clazz.getDeclaredField(property);
                field.setAccessible(true);
                return field.get(obj);
            } catch (NoSuchFieldException e) {
                clazz = clazz.getSuperclass();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        return null;
    }

}
