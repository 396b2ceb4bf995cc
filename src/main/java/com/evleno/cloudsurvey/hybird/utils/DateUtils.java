/*
 * Formats and parses timestamps with SimpleDateFormat, creating a new formatter on every call.
 * Only formatFullDateTime fixes the zone to Asia/Shanghai; every other method uses the device's
 * default zone and locale. Parse failures come back as null or as fallback values, not as
 * exceptions.
 */
package com.evleno.cloudsurvey.hybird.utils;

import android.annotation.SuppressLint;
import android.text.format.Time;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class DateUtils {

    public static String currentTimeText() {
        Time t = new Time();
        t.setToNow();
        int year = t.year;
        int month = t.month;
        int day = t.monthDay;
        int hour = t.hour;
        int minute = t.minute;
        int second = t.second;

        // Parts are not zero-padded, so 9:05:03 gives "9时5分3秒".
        return hour + "时" + minute + "分" + second + "秒";

    }

    public static String formatFullDateTime(long dateTime) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date d = new Date(dateTime);
        // Because the zone is fixed, the same millis print the same text on any device.
        f.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));

        return f.format(d);
    }

    public static Date parseDateTime(String datetime) {
        return parseDate(datetime, "yyyy-MM-dd HH:mm:ss");
    }

    public static Date parseDate(String datetime, String form) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(form);
        Date date = null;

        try {
            date = dateFormat.parse(datetime);
        } catch (ParseException e) {
            // On a parse failure the method returns null, so callers must check for null.
            e.printStackTrace();
        }

        return date;
    }

    /**
     * @param startDateTime
     * @param endDateTime
     * @return day hour minute second totalMS
     */
    public static long[] diffTimeParts(long startDateTime, long endDateTime) {
        Date startDate = new Date(startDateTime);
        Date endDate = new Date(endDateTime);

        // Each part subtracts the larger units already counted. For example, diff 90061000 gives 1
        // day (86400000), and the 3661000 left over becomes 1 hour, 1 minute and 1 second. A
        // negative diff gives negative parts.
        long diff = endDate.getTime() - startDate.getTime();
        long day = diff / (24 * 60 * 60 * 1000);
        long hour = (diff / (60 * 60 * 1000) - day * 24);
        long min = ((diff / (60 * 1000)) - day * 24 * 60 - hour * 60);
        long se = (diff / 1000 - day * 24 * 60 * 60 - hour * 60 * 60 - min * 60);

        return new long[]{day, hour, min, se, diff};
    }

    public static String nowMinuteText() {
        String result = "";
        Date now = new Date();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        result = format.format(now);

        return result;
    }

    @SuppressLint("SimpleDateFormat")
    public static String formatMinute(long time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");

        return format.format(new Date(time));
    }

    public static String currentTimeWithPattern(String pattern) {
        String result = "";
        // A pattern shorter than five characters after trimming, such as "HH", falls back to the
        // full date-time pattern.
        if (pattern == null || pattern.trim().length() < 5) {
            pattern = "yyyy-MM-dd HH:mm:ss";
        }

        SimpleDateFormat sdf = new SimpleDateFormat(pattern);

        Date curDate = new Date(System.currentTimeMillis());
        result = sdf.format(curDate);

        return result;
    }

    public static long toMillis(String d) {
        long result = 0;

        // Null or "" returns 0.
        if (d != null && !d.equals("")) {
            // Starting from the current time means an unparsable string yields now. parseDateTime
            // returns null, and the NullPointerException from getTime is swallowed.
            result = System.currentTimeMillis();

            try {
                if (d != null) {
                    result = parseDateTime(d).getTime();
                }
            } catch (Exception e) {
            }
        }

        return result;
    }

    /**
     * @param time
     * @return yyyy-MM-dd
     */
    @SuppressLint("SimpleDateFormat")
    public static String formatDate(long time) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");

        return f.format(new Date(time));
    }

    public static String formatMonthDay(long time){
        SimpleDateFormat f = new SimpleDateFormat("MM-dd");

        return f.format(new Date(time));
    }

    public static String formatChineseDate(long time){
        // "a hh" prints a 12-hour clock with the locale's AM/PM marker.
        SimpleDateFormat f = new SimpleDateFormat("MM月dd号,a hh:mm");

        return f.format(new Date(time));
    }

    /**
     * @param time
     * @return HH:mm
     */
    public static String formatHourMinute(long time){
        SimpleDateFormat f = new SimpleDateFormat("HH:mm");

        return f.format(new Date(time));
    }

    public static String formatPeriod(long time){
        // The output begins with a literal comma, followed by the AM/PM marker and a 12-hour time.
        SimpleDateFormat f = new SimpleDateFormat(",a hh:mm");

        return f.format(new Date(time));
    }


}
