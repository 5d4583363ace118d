/*
 * Builds Quartz-style six-field cron strings (second minute hour day-of-month month day-of-week)
 * from a schedule type and user values. The value parsers turn text into ints before formatting,
 * and their exceptions propagate to the caller. A type that does not match a branch yields "".
 */
package com.selnelix.common.core.utils;

import com.selnelix.common.core.utils.cron.DayOfWeekValueParser;
import com.selnelix.common.core.utils.cron.HourValueParser;
import com.selnelix.common.core.utils.cron.SimpleValueParser;
import com.selnelix.common.core.utils.cron.ValueParser;

public class CronUtilsHoursOrWeek {
    /**
     * 根据时间类型生成cron表达式
     *
     * @return cron表达式
     */
 
    public static String generateCronPatternByDayOrWeek(ValueParser.TypeTime type, String hour, String week) throws Exception {
        new DayOfWeekValueParser();
        ValueParser hourValueParser= new HourValueParser();
		// hour is expected as "HH:mm". Without a colon, split[1] throws
		// ArrayIndexOutOfBoundsException. Only the hour part goes through HourValueParser. For
		// "08:30" the minute is 30, and with WEEK and "MON" the result has the form "0 30 <hour> ?
		// * MON".
		String[] split = hour.split(":");
		int hours=hourValueParser.parse(split[0]);
		int minute= Integer.valueOf(split[1]);
		if (type == ValueParser.TypeTime.WEEK) {
			// '?' fills day-of-month because day-of-week carries the schedule. The week text is
			// inserted without parsing.
			return String.format("0 %s %s ? * %s", minute, hours, week);
		}
        if (type == ValueParser.TypeTime.DAY) {
			return String.format("0 %s %s * * ?", minute, hours);
        }
		return "";
    }

	public static String generateCronPatternByHoursOrMinutes(ValueParser.TypeTime type, String hour,String minutes) throws Exception {
		if (type==ValueParser.TypeTime.MINUTES){
			 ValueParser simpleValueParser=new SimpleValueParser(0, 60);
			 int minuteValue = simpleValueParser.parse(minutes);
			 // Fires every N minutes from minute 0. For example, 15 gives "0 0/15 * * * ?".
			 return String.format("0 0/%s * * * ?", minuteValue);
		}
		if (type==ValueParser.TypeTime.HOURS){
			ValueParser hourValueParser= new HourValueParser();
			int hourValue = hourValueParser.parse(hour);
			// Fires at minute 0 every N hours from midnight. For example, 6 gives "0 0 0/6 * * ?".
			return String.format("0 0 0/%s * * ?",hourValue);
		}

		return "";
	}
}
