/*
 * A process-wide key/value store backed by one unsynchronized HashMap. Values are untyped, so
 * readers must cast them, and get returns null for a key that was never put.
 */
package com.evleno.cloudsurvey.hybird.utils;

import java.util.HashMap;
import java.util.Map;

public class GlobalStore{
    private static final GlobalStore INSTANCE = new GlobalStore();

    /** 全局共享数据**/
    Map<String,Object> data = new HashMap<String,Object>();

    public static GlobalStore getInstance(){
        return INSTANCE;
    }

    public Object get(String key){
        return data.get(key);
    }

    public void put(String key, Object value){
        data.put(key, value);
    }
}
