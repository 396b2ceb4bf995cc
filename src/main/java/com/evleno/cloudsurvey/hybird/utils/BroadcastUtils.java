/*
 * Sends implicit broadcasts under an action the caller chooses, each carrying a "sid" string
 * extra. The ratio variants also carry an int "ratio" extra. All three ratio methods build
 * identical intents, so receivers cannot tell which one sent the broadcast.
 */
package com.evleno.cloudsurvey.hybird.utils;

import android.content.Context;
import android.content.Intent;

public class BroadcastUtils {

    public static void sendSidBroadcast(Context ctx,String action,String sid){
        Intent intent = new Intent();
        intent.setAction(action);
        intent.putExtra("sid", sid);
        ctx.sendBroadcast(intent);
    }

    public static void sendRatioBroadcast(Context ctx,String action, String sid, int total){
        Intent intent = new Intent();
        intent.setAction(action);
        intent.putExtra("sid", sid);
        // The total argument is stored under the key "ratio", and receivers must read it from that
        // key.
        intent.putExtra("ratio", total);

        ctx.sendBroadcast(intent);
    }

    public static void sendRatioBroadcastAlt(Context ctx,String action, String sid, int total){
        Intent intent = new Intent();
        intent.setAction(action);
        intent.putExtra("sid", sid);
        intent.putExtra("ratio", total);

        ctx.sendBroadcast(intent);
    }

    public static void sendRatioBroadcastSecond(Context ctx,String action, String sid, int total) {
        Intent intent = new Intent();
        intent.setAction(action);
        intent.putExtra("sid", sid);
        intent.putExtra("ratio", total);

        ctx.sendBroadcast(intent);
    }
}
