// Stand-in for the SensorsData SDK's SensorsDataAPI: records each event (with the logged-in id) in the
// log under the tag "SensorsData" instead of sending it.
package com.sensorsdata.analytics.android.sdk;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

public class SensorsDataAPI {
    private static SensorsDataAPI instance;
    private String loginId;

    public static synchronized SensorsDataAPI sharedInstance(Context context) {
        if (instance == null) instance = new SensorsDataAPI();
        return instance;
    }

    public void login(String loginId) {
        this.loginId = loginId;
        Log.i("SensorsData", "login " + loginId);
    }

    public void track(String eventName, JSONObject properties) {
        Log.i("SensorsData", eventName + " " + properties + " user=" + loginId);
    }
}
