package com.selnelix.common.core.utils.cron;

/**
 * Parses one field of a cron pattern into its number.
 */
public interface ValueParser {

	/** 定时任务的时间类型 */
	enum TypeTime {
		WEEK, DAY, MINUTES, HOURS
	}

	/**
	 * @param value field text
	 * @return the value; out-of-range or unreadable text throws IllegalArgumentException
	 */
	int parse(String value);
}
