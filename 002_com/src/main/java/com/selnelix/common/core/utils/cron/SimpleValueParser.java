/*
 * Parses a trimmed integer and rejects values outside min..max, so subclasses only set the bounds.
 */
package com.selnelix.common.core.utils.cron;

/**
 * A number field with an inclusive range min..max.
 */
public class SimpleValueParser implements ValueParser {

	protected int min;
	protected int max;

	public SimpleValueParser(int min, int max) {
		this.min = min;
		this.max = max;
	}

	@Override
	public int parse(String value) {
		int i;
		try {
			i = Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("Invalid integer value: '" + value + "'", e);
		}
		// Both bounds are inclusive: with 0..23, "23" passes and "24" throws; text that is not a
		// number throws before this check.
		if (i < min || i > max) {
			throw new IllegalArgumentException("Value " + i + " out of range: [" + min + " , " + max + "]");
		}
		return i;
	}
}
