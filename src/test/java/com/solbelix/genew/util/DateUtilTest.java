/*
 * Checks DateUtil's date differences and same-day and same-minute tests on fixed Berlin-zone
 * calendars. The cases cover year ends, a leap February, both 2016 daylight-saving change days and
 * Sunday-started week rows. Each assertion works out one known answer by hand.
 */
package com.solbelix.genew.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Test;

public class DateUtilTest {
    /**
     * A fixed zone makes the results the same on any machine, whatever its default zone.
     */
    private static final TimeZone BERLIN = TimeZone.getTimeZone("Europe/Berlin");

    /**
     * Takes a month from 1 to 12 and stores it 0-based, so cal(2016, 3, 1, 15, 0) is 1 March.
     * clear() zeroes seconds and milliseconds, so only the given fields differ between two calls.
     */
    private static Calendar cal(int year, int month, int day, int hour, int minute) {
        Calendar c = Calendar.getInstance(BERLIN);
        c.clear();
        c.set(year, month - 1, day, hour, minute);
        return c;
    }

    @Test
    public void daysBetweenCountsCalendarDates() {
        // Year edge, time of day ignored, sign by direction.
        assertEquals(1, DateUtil.daysBetween(cal(2015, 12, 31, 23, 0), cal(2016, 1, 1, 1, 0)));
        assertEquals(-1, DateUtil.daysBetween(cal(2016, 1, 1, 1, 0), cal(2015, 12, 31, 23, 0)));
        // Leap February into March; and 27 Mar 2016 has 23 hours in Berlin.
        assertEquals(2, DateUtil.daysBetween(cal(2016, 2, 28, 15, 0), cal(2016, 3, 1, 9, 0)));
        // Midnight 26 March to midnight 28 March is only 47 hours, yet the count is 2, so days are
        // counted by date, not by elapsed 24-hour spans.
        assertEquals(2, DateUtil.daysBetween(cal(2016, 3, 26, 0, 0), cal(2016, 3, 28, 0, 0)));
        // 30 October 2016 is the autumn change day of 25 hours, so 23:59 is still the same date.
        assertEquals(0, DateUtil.daysBetween(cal(2016, 10, 30, 0, 0), cal(2016, 10, 30, 23, 59)));
    }

    @Test
    public void sameDayAndSameMinuteIgnoreOnlyFinerFields() {
        assertTrue(DateUtil.isSameDay(cal(2016, 3, 27, 0, 0), cal(2016, 3, 27, 23, 59)));
        // One minute apart but across a month end, so not the same day.
        assertFalse(DateUtil.isSameDay(cal(2016, 3, 31, 23, 59), cal(2016, 4, 1, 0, 0)));
        Calendar withSeconds = cal(2016, 3, 27, 10, 5);
        withSeconds.set(Calendar.SECOND, 59);
        assertTrue(DateUtil.isSameMinute(cal(2016, 3, 27, 10, 5), withSeconds));
        assertFalse(DateUtil.isSameMinute(cal(2016, 3, 27, 10, 5), cal(2016, 3, 27, 10, 6)));
    }

    @Test
    public void monthsBetweenIgnoresTheDay() {
        // About 40 days back, but January is two month steps before March.
        assertEquals(-2, DateUtil.monthsBetween(cal(2016, 3, 1, 0, 0), cal(2016, 1, 20, 0, 0)));
        // One day apart, yet a month step, since only year and month count.
        assertEquals(1, DateUtil.monthsBetween(cal(2015, 12, 31, 0, 0), cal(2016, 1, 1, 0, 0)));
    }

    @Test
    public void weeksBetweenCountsSundayStartedRows() {
        // March 2016 starts on a Tuesday: its first row runs Sun 28 Feb .. Sat 5 Mar.
        Calendar first = cal(2016, 3, 1, 15, 0);
        assertEquals(0, DateUtil.weeksBetween(first, cal(2016, 2, 28, 9, 0)));
        assertEquals(0, DateUtil.weeksBetween(first, cal(2016, 3, 5, 9, 0)));
        assertEquals(1, DateUtil.weeksBetween(first, cal(2016, 3, 6, 9, 0)));
        assertEquals(-1, DateUtil.weeksBetween(first, cal(2016, 2, 27, 9, 0)));
        // Across the year and the DST change (row of Sun 27 Mar 2016 is the fifth).
        assertEquals(0, DateUtil.weeksBetween(cal(2016, 1, 1, 0, 0), cal(2015, 12, 27, 0, 0)));
        // The rows start on 28 February and on 6, 13, 20 and 27 March, so 27 March is in row index
        // 4.
        assertEquals(4, DateUtil.weeksBetween(first, cal(2016, 3, 27, 12, 0)));
    }
}
