package com.solbelix.genew.util;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Calendar comparisons by date fields, so the time of day and daylight saving changes don't count.
 */
public class DateUtil {

    /**
     * Calendar days from the date of from to the date of to, negative when to is earlier. For
     * example, 31 Dec 23:00 to 1 Jan 01:00 gives 1.
     */
    public static int daysBetween(Calendar from, Calendar to) {
        return (int) (toEpochDay(to) - toEpochDay(from));
    }

    public static boolean isSameDay(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.MONTH) == b.get(Calendar.MONTH)
                && a.get(Calendar.DAY_OF_MONTH) == b.get(Calendar.DAY_OF_MONTH);
    }

    public static boolean isSameMinute(Calendar a, Calendar b) {
        return isSameDay(a, b)
                && a.get(Calendar.HOUR_OF_DAY) == b.get(Calendar.HOUR_OF_DAY)
                && a.get(Calendar.MINUTE) == b.get(Calendar.MINUTE);
    }

    /**
     * Difference of year * 12 + month; the day is ignored, so 1 Mar to 20 Jan gives -2.
     */
    public static int monthsBetween(Calendar from, Calendar to) {
        return (to.get(Calendar.YEAR) * 12 + to.get(Calendar.MONTH))
                - (from.get(Calendar.YEAR) * 12 + from.get(Calendar.MONTH));
    }

    /**
     * Week rows starting on Sunday from the row of from to the row of to; 0 for the same row.
     */
    public static int weeksBetween(Calendar from, Calendar to) {
        return Math.floorDiv(daysBetween(from, to) + (from.get(Calendar.DAY_OF_WEEK) - 1), 7);
    }

    private static long toEpochDay(Calendar date) {
        Calendar utc = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        utc.clear();
        utc.set(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        return Math.floorDiv(utc.getTimeInMillis(), 86400000L);
    }
}
