/*
 * Wraps Activity.overridePendingTransition with fixed pairs of enter and exit animations. The "In"
 * helpers animate a screen that has just been started. The "OutFinish" helpers call finish first
 * and then set the exit animation.
 */
package com.evleno.cloudsurvey.hybird.utils;

import android.app.Activity;

import com.evleno.cloudsurvey.hybird.R;

public class ActivityTransition {

    public static void slideIn(Activity ac){
        ac.overridePendingTransition(R.anim.translate_in, R.anim.alpha_out);
    }

    public static void slideOutFinish(Activity ac){
        ac.finish();
        ac.overridePendingTransition(R.anim.alpha_in, R.anim.translate_out);
    }

    public static void fadeIn(Activity ac){
        ac.overridePendingTransition(R.anim.fade_in, R.anim.alpha_out);
    }

    public static void fadeOutFinish(Activity ac){
        ac.finish();
        ac.overridePendingTransition(R.anim.alpha_in, R.anim.fade_out);
    }

}
