/*
 * Keeps headers in insertion order: set replaces the value of an existing name while keeping its
 * position and returns this for chaining, and iteration walks the entries in that order.
 */
package com.torrarel.appbase.Request;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class HttpHeaders implements java.lang.Iterable<Map.Entry<String, String>> {
    private LinkedHashMap<String, String> data = new LinkedHashMap<>();

    public LinkedHashMap getData() {
        return data;
    }

    public HttpHeaders set(String key, String data) {
        this.data.put(key, data);
        return this;
    }

    @Override
    public Iterator<Map.Entry<String, String>> iterator() {
        return data.entrySet().iterator();
    }
}
