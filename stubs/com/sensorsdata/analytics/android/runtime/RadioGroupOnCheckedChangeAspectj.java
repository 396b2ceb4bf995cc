// Stand-in for the SensorsData runtime aspect RadioGroupOnCheckedChangeAspectj: records a radio group change.
package com.sensorsdata.analytics.android.runtime;

import org.aspectj.lang.JoinPoint;

public class RadioGroupOnCheckedChangeAspectj {
    private static final RadioGroupOnCheckedChangeAspectj INSTANCE = new RadioGroupOnCheckedChangeAspectj();

    public static RadioGroupOnCheckedChangeAspectj aspectOf() { return INSTANCE; }

    public void onCheckedChangedAOP(JoinPoint joinPoint) { AspectTrack.track("$AppClick", joinPoint); }
}
