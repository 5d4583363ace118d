/*
 * Parses a day-of-week field, trying the three-letter names case-insensitively before the numeric
 * range 0..7 of the base parser.
 */
package com.selnelix.common.core.utils.cron;

/**
 * Day-of-week field: 0..7 (0 and 7 are Sunday) or the names SUN..SAT.
 */
public class DayOfWeekValueParser extends SimpleValueParser {

	private static final String[] ALIASES = {"sun", "mon", "tue", "wed", "thu", "fri", "sat"};

	public DayOfWeekValueParser() {
		super(0, 7);
	}

	@Override
	public int parse(String value) {
		for (int i = 0; i < ALIASES.length; i++) {
			if (ALIASES[i].equalsIgnoreCase(value.trim())) {
				return i;
			}
		}
		// 7 % 7 = 0, so both numeric forms of Sunday return 0, the same as "sun".
		return super.parse(value) % 7;
	}
}
