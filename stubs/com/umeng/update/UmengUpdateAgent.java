// Stand-in for Umeng's UmengUpdateAgent: records the settings and each update request in the log under
// the tag "Umeng"; no update is ever offered.
package com.umeng.update;

import android.content.Context;
import android.util.Log;

public class UmengUpdateAgent {
    public static void setUpdateCheckConfig(boolean check) { Log.i("Umeng", "setUpdateCheckConfig " + check); }

    public static void setUpdateOnlyWifi(boolean onlyWifi) { Log.i("Umeng", "setUpdateOnlyWifi " + onlyWifi); }

    public static void update(Context context) { Log.i("Umeng", "update " + context.getClass().getName()); }
}
