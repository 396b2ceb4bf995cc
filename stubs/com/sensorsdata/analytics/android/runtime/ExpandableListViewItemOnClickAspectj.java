// Stand-in for the SensorsData runtime aspect ExpandableListViewItemOnClickAspectj: records a group click.
package com.sensorsdata.analytics.android.runtime;

import org.aspectj.lang.JoinPoint;

public class ExpandableListViewItemOnClickAspectj {
    private static final ExpandableListViewItemOnClickAspectj INSTANCE = new ExpandableListViewItemOnClickAspectj();

    public static ExpandableListViewItemOnClickAspectj aspectOf() { return INSTANCE; }

    public void onGroupClickAOP(JoinPoint joinPoint) { AspectTrack.track("$AppClick", joinPoint); }
}
