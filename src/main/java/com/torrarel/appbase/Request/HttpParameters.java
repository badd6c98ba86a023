package com.torrarel.appbase.Request;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class HttpParameters implements java.lang.Iterable<Map.Entry<String, Object>> {
    /**
     * LinkedHashMap keeps parameters in the order first set. Setting an existing key replaces its
     * value but keeps its position.
     */
    private LinkedHashMap<String, Object> data = new LinkedHashMap<>();

    public HttpParameters set(String key, Object data) {
        this.data.put(key, data);
        return this;
    }

    @Override
    public Iterator<Map.Entry<String, Object>> iterator() {
        return data.entrySet().iterator();
    }
}
