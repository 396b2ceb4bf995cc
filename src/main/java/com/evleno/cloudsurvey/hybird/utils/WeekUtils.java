/*
 * Computes week numbers and week boundaries with Monday as the first day, returning dates as
 * "y-m-d" with no zero padding. Everything else about week numbering follows the default locale's
 * Calendar, including how many days the year's first week needs.
 */
package com.evleno.cloudsurvey.hybird.utils;

import java.util.Calendar;
import java.util.Date;

public class WeekUtils {
    public static int currentWeekOfYear(){
        Calendar time = Calendar.getInstance();
        time.setFirstDayOfWeek(Calendar.MONDAY);
        time.setTime(new Date());
        int result = time.get(Calendar.WEEK_OF_YEAR);

        return result;
    }

    public static String weekStartDate(int year, int week){
        Calendar calendar=calendarForYear(year);
        calendar.set(Calendar.WEEK_OF_YEAR, week);
        int y = calendar.get(Calendar.YEAR);
        // Calendar months are zero-based, hence the +1.
        int m=  calendar.get(Calendar.MONTH)+1;
        int d = calendar.get(Calendar.DATE);

        return y + "-" + m + "-" +d;
    }

    private static Calendar calendarForYear(int year) {
        Calendar calendar = Calendar.getInstance();
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        // Fixing the day to Monday before the week is set makes the resolved date the Monday of
        // that week.
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        calendar.set(Calendar.YEAR, year);
        return calendar;
    }

    public static String weekEndDate(int year, int week){
        Calendar calendar=calendarForYear(year);
        calendar.set(Calendar.WEEK_OF_YEAR, week);
        // Monday plus six days gives the Sunday that closes the week, and that Sunday may fall in
        // the next month or year.
        calendar.add(Calendar.DAY_OF_WEEK, 6);

        int y = calendar.get(Calendar.YEAR);
        int m=  calendar.get(Calendar.MONTH)+1;
        int d = calendar.get(Calendar.DATE);

        return y + "-" + m + "-" +d;
    }
}
