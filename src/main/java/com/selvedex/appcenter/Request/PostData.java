/*
 * Ordered key/value store for a request body. foreach hands each pair to a callback and removes
 * it, so one pass empties the map.
 */
package com.selvedex.appcenter.Request;

import android.util.Pair;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class PostData {
    private LinkedHashMap<String, Object> data = new LinkedHashMap<>();

    public LinkedHashMap getData(){return this.data;}

    public void set(String key, Object value){
        this.data.put(key,value);
    }

    public void foreach(Callback<Pair<String, Object>> callback){
        if(this.data == null) return;
        // Removing through the iterator before the callback runs keeps the iteration valid. A
        // second foreach on the same object sees nothing.
        for (Iterator<Map.Entry<String, Object>> it = this.data.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, Object> entry = it.next();
            it.remove();
            callback.Do(new Pair(entry.getKey(), entry.getValue()));
        }
    }
}
