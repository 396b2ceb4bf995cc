/*
 * Hands out one SharedPreferences wrapper per file name and caches each wrapper in a static map,
 * so repeated lookups reuse the same object. Blank names share one default file, and only boolean
 * values are read and written.
 */
package com.evleno.cloudsurvey.hybird.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

public final class PreferencesManager {
    private static Map<String, PreferencesManager> instances = new HashMap<>();
    private SharedPreferences prefs;

    private PreferencesManager(String name) {
        // AppContext must already hold the application context before the first lookup of each
        // name.
        this.prefs = AppContext.getAppContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static PreferencesManager getDefault(){
        return get("");
    }

    public static PreferencesManager get(String name) {
        // Null, empty or whitespace-only names, including the empty string from getDefault, select
        // the file "SharedPreferences".
        if (isBlank(name)) {
            name = "SharedPreferences";
        }
        PreferencesManager instance = instances.get(name);
        if (instance == null) {
            instance = new PreferencesManager(name);
            instances.put(name, instance);
        }
        return instance;
    }

    private static boolean isBlank(String str) {
        int strLen;
        if (str == null || (strLen = str.length()) == 0) {
            return true;
        }
        for (int i = 0; i < strLen; i++) {
            if (!Character.isWhitespace(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public void setBoolean(String key, boolean value) {
        // apply() changes the in-memory value at once and writes it to disk in the background.
        this.prefs.edit().putBoolean(key, value).apply();
    }

    public boolean getBoolean(String key) {
        // A key that was never set reads as false.
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return this.prefs.getBoolean(key, defValue);
    }
}
