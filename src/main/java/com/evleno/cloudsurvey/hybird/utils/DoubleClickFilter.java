/*
 * Any call within 500 ms of the last accepted click counts as a fast click. Rejected calls leave
 * lastClickTime unchanged, so the window always runs from the last accepted click.
 */
package com.evleno.cloudsurvey.hybird.utils;

public class DoubleClickFilter {
    private static long lastClickTime=0;

    public static boolean isFastClick(){
        long currentTime=System.currentTimeMillis();
        long timeD=currentTime-lastClickTime;
        if(timeD<500){
            return true;
        }
        lastClickTime=currentTime;
        return false;
    }
}
