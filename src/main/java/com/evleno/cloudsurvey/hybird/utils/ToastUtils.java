/*
 * Shows short or long toasts through one shared Toast. The Toast is created on the first call, and
 * later calls only replace its text, so repeated calls update a single toast instead of stacking
 * new ones. Its duration and context stay whatever that first call used. A null context makes both
 * methods do nothing.
 */
package com.evleno.cloudsurvey.hybird.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    private static Toast toast;

    public static void showShortToast(Context context, String msg){
        if(context !=null){
            if(toast==null){
                toast=Toast.makeText(context, msg, Toast.LENGTH_SHORT);
            }else{
                toast.setText(msg);
            }
            toast.show();
        }
    }

    public static void showLongToast(Context context, String msg){
        if(context !=null){
            if(toast==null){
                toast=Toast.makeText(context, msg, Toast.LENGTH_LONG);
            }else{
                toast.setText(msg);
            }
             toast.show();
        }
    }

}
