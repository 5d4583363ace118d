/*
 * Checks the cron strings CronUtilsHoursOrWeek builds in six-field, seconds-first form: weekly or
 * daily times from "HH:mm", and repeating hour or minute intervals. It also checks that a type the
 * method does not handle gives an empty string, and that out-of-range or non-numeric fields throw
 * IllegalArgumentException.
 */
package com.selnelix.common.core.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.selnelix.common.core.utils.cron.ValueParser.TypeTime;

import org.junit.jupiter.api.Test;

class CronUtilsHoursOrWeekTest {

    @Test
    void patternForEachTypeTime() throws Exception {
        // "08:30" on weekday "2" gives seconds 0, minute 30, hour 8 without its leading zero, and
        // ? for day of month.
        assertEquals("0 30 8 ? * 2", CronUtilsHoursOrWeek.generateCronPatternByDayOrWeek(TypeTime.WEEK, "08:30", "2"));
        assertEquals("0 5 23 * * ?", CronUtilsHoursOrWeek.generateCronPatternByDayOrWeek(TypeTime.DAY, "23:05", null));
        // The minute interval is the third argument and the hour interval the second; "15" becomes
        // 0/15 in the minute field.
        assertEquals("0 0/15 * * * ?", CronUtilsHoursOrWeek.generateCronPatternByHoursOrMinutes(TypeTime.MINUTES, null, "15"));
        assertEquals("0 0 0/6 * * ?", CronUtilsHoursOrWeek.generateCronPatternByHoursOrMinutes(TypeTime.HOURS, "6", null));
        // a type the method does not handle gives no pattern
        assertEquals("", CronUtilsHoursOrWeek.generateCronPatternByDayOrWeek(TypeTime.HOURS, "01:00", null));
    }

    @Test
    void outOfRangeOrUnreadableFieldsAreRejected() {
        // Hour 24, hour -1, minute 61 and the non-number "x" must each throw.
        assertThrows(IllegalArgumentException.class,
                () -> CronUtilsHoursOrWeek.generateCronPatternByDayOrWeek(TypeTime.DAY, "24:00", null));
        assertThrows(IllegalArgumentException.class,
                () -> CronUtilsHoursOrWeek.generateCronPatternByHoursOrMinutes(TypeTime.HOURS, "-1", null));
        assertThrows(IllegalArgumentException.class,
                () -> CronUtilsHoursOrWeek.generateCronPatternByHoursOrMinutes(TypeTime.MINUTES, null, "61"));
        assertThrows(IllegalArgumentException.class,
                () -> CronUtilsHoursOrWeek.generateCronPatternByHoursOrMinutes(TypeTime.MINUTES, null, "x"));
    }
}
