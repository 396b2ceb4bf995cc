/*
 * Shows short centered messages through one static Toast that is created on the first call and
 * then reused, so a new message replaces the visible text instead of stacking another toast.
 * cancelToast only cancels, keeping the instance, and the next showToast sets text on that same
 * object and shows it.
 */
package com.galsarel.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUtil {
    protected static Toast toast = null;
    private static long lastShowTime = 0;
    private static long currentTime = 0;
    private static String lastMessage;
    public static void cancelToast(){
        if(toast!=null){
            toast.cancel();
        }
    }
    public static void showToast(Context context, String message){
        if(toast == null){
            // The application context keeps the static toast from holding a reference to an
            // Activity.
            toast = Toast.makeText(context.getApplicationContext(),message,Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER,0,0);
            toast.show();
            lastShowTime = System.currentTimeMillis();
        }else{
            currentTime = System.currentTimeMillis();
            if(message.equals(lastMessage)){
                if(currentTime - lastShowTime > 0){
                    toast.show();
                }
            }else{
                lastMessage = message;
                toast.setText(message);
                toast.show();
            }

        }
        lastShowTime = currentTime;
    }
}
