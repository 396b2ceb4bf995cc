// Stand-in for the SensorsData runtime aspect CheckBoxOnCheckedChangedAspectj: records a check change.
package com.sensorsdata.analytics.android.runtime;

import org.aspectj.lang.JoinPoint;

public class CheckBoxOnCheckedChangedAspectj {
    private static final CheckBoxOnCheckedChangedAspectj INSTANCE = new CheckBoxOnCheckedChangedAspectj();

    public static CheckBoxOnCheckedChangedAspectj aspectOf() { return INSTANCE; }

    public void onCheckedChangedAOP(JoinPoint joinPoint) { AspectTrack.track("$AppClick", joinPoint); }
}
