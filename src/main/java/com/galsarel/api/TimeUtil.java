package com.galsarel.api;

import android.content.Context;

import com.galsarel.util.PreferenceStore;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtil {


    public static String formatNow() {
        // A new formatter on each call, using the default locale and time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return format.format(new Date());
    }

    // The stored token carries a millisecond timestamp after the comma; expired after 90 minutes,
    // and a missing token counts as expired
    public static boolean isExpired(Context ctx) {
        long now = System.currentTimeMillis();
        String[] stored = PreferenceStore.getToken(ctx).split(",");
        if (stored.length < 2) return true;
        long token = Long.parseLong(stored[1]);

        // Integer division floors to whole minutes: 5,459,999 ms gives 90 minutes, not expired;
        // 5,460,000 gives 91. abs() also treats a stamp in the future as aged.
        double may = Math.abs(now - token) / 1000 / 60;
        if (may > 90) {
            return true;
        }
        return false;
    }


}
