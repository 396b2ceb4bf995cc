// Stand-in for the SensorsData runtime aspect AdapterViewOnItemClickListenerAspectj: records an item click or long click.
package com.sensorsdata.analytics.android.runtime;

import org.aspectj.lang.JoinPoint;

public class AdapterViewOnItemClickListenerAspectj {
    private static final AdapterViewOnItemClickListenerAspectj INSTANCE = new AdapterViewOnItemClickListenerAspectj();

    public static AdapterViewOnItemClickListenerAspectj aspectOf() { return INSTANCE; }

    public void onItemClickAOP(JoinPoint joinPoint) { AspectTrack.track("$AppClick", joinPoint); }

    public void onItemLongClickMethod(JoinPoint joinPoint) { AspectTrack.track("$AppClick", joinPoint); }
}
