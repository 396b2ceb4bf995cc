// Part of the SensorsData runtime stand-in (not an SDK class): turns an advised join point into an event
// for SensorsDataAPI, with the screen, the view's id name and text, and the position or flag argument.
package com.sensorsdata.analytics.android.runtime;

import android.view.View;
import android.widget.TextView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import org.aspectj.lang.JoinPoint;
import org.json.JSONObject;

final class AspectTrack {
    static void track(String event, JoinPoint joinPoint) {
        JSONObject p = new JSONObject();
        try {
            if (joinPoint.getThis() != null) p.put("$screen_name", joinPoint.getThis().getClass().getName());
            for (Object arg : joinPoint.getArgs()) {
                if (arg instanceof View && ((View) arg).getId() != View.NO_ID) {
                    View v = (View) arg;
                    p.put("$element_id", v.getResources().getResourceEntryName(v.getId()));
                    if (v instanceof TextView) p.put("$element_content", ((TextView) v).getText());
                } else if (arg instanceof Integer) {
                    p.put("$element_position", arg);
                } else if (arg instanceof Boolean) {
                    p.put("value", arg);
                }
            }
        } catch (Exception e) {
            // an id without a resource name is left out
        }
        SensorsDataAPI.sharedInstance(null).track(event, p);
    }
}
