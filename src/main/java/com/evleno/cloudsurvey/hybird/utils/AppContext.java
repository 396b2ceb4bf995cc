/*
 * Keeps the application Context in a static field so that code with no Activity can reach it.
 * setAppContext must run before any getAppContext call, or getAppContext throws
 * NullPointerException.
 */
package com.evleno.cloudsurvey.hybird.utils;

import android.annotation.SuppressLint;
import android.content.Context;

public class AppContext {
    @SuppressLint("StaticFieldLeak")
    private static Context appContext;

    public static Context getAppContext() {
        if (appContext == null) {
            throw new NullPointerException("should be initialized in application");
        }
        return appContext;
    }

    public static void setAppContext(Context context) {
        AppContext.appContext = context.getApplicationContext();
    }

}
