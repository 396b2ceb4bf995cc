// Stand-in for Umeng's MobclickAgent: records each call in the log under the tag "Umeng".
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class MobclickAgent {
    public static void onResume(Context context) { Log.i("Umeng", "onResume " + context.getClass().getName()); }

    public static void onPause(Context context) { Log.i("Umeng", "onPause " + context.getClass().getName()); }

    public static void onEventValue(Context context, String eventId, Map<String, String> map, int value) {
        Log.i("Umeng", "event " + eventId + " " + map + " value=" + value);
    }
}
