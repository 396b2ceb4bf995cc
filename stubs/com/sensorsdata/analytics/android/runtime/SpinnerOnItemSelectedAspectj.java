// Stand-in for the SensorsData runtime aspect SpinnerOnItemSelectedAspectj: records a spinner selection.
package com.sensorsdata.analytics.android.runtime;

import org.aspectj.lang.JoinPoint;

public class SpinnerOnItemSelectedAspectj {
    private static final SpinnerOnItemSelectedAspectj INSTANCE = new SpinnerOnItemSelectedAspectj();

    public static SpinnerOnItemSelectedAspectj aspectOf() { return INSTANCE; }

    public void onItemSelectedAOP(JoinPoint joinPoint) { AspectTrack.track("$AppClick", joinPoint); }
}
