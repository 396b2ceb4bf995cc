// Stand-in for the SensorsData runtime aspect ViewOnClickListenerAspectj: records a click or long click.
package com.sensorsdata.analytics.android.runtime;

import org.aspectj.lang.JoinPoint;

public class ViewOnClickListenerAspectj {
    private static final ViewOnClickListenerAspectj INSTANCE = new ViewOnClickListenerAspectj();

    public static ViewOnClickListenerAspectj aspectOf() { return INSTANCE; }

    public void onViewClickAOP(JoinPoint joinPoint) { AspectTrack.track("$AppClick", joinPoint); }

    public void onViewLongClickAOP(JoinPoint joinPoint) { AspectTrack.track("$AppClick", joinPoint); }
}
