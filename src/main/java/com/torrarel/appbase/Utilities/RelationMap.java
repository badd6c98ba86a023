/*
 * Stores key/value pairs in a plain list, so one key can relate to many values and the reverse,
 * and duplicates are kept. Each query scans every pair in insertion order.
 */
package com.torrarel.appbase.Utilities;

import android.util.Pair;

import java.util.ArrayList;

public class RelationMap<T, U> {

    private ArrayList<Pair<T, U>> values;

    public RelationMap() {
        values = new ArrayList<>();
    }

    public void put(T key, U value) {
        values.add(new Pair(key, value));
    }

    /**
     * Example: after put(1,"a") and put(1,"b"), whereKey(1,"a") returns ["b"]. A null excludeValue
     * excludes nothing, because equals(null) is false for a non-null value.
     */
    public ArrayList<U> whereKey(T key, U excludeValue) {

        ArrayList<U> l = new ArrayList<>();

        // Calls equals on the stored value and key, so a pair stored with a null value or key
        // throws NullPointerException here.
        for (Pair<T, U> item : values)
            if (!item.second.equals(excludeValue) && item.first.equals(key))
                l.add(item.second);

        return l;

    }

    public ArrayList<T> whereValue(U value, T excludeKey) {
        ArrayList<T> l = new ArrayList<>();

        for (Pair<T, U> item : values)
            if (!item.first.equals(excludeKey) && item.second.equals(value))
                l.add(item.first);

        return l;
    }

    public ArrayList<U> whereKey(T key) {
        return whereKey(key, null);
    }

    public ArrayList<T> whereValue(U value) {
        return whereValue(value, null);
    }
}
