/*
 * Parses an hour field; the base range check rejects 24 and anything negative.
 */
package com.selnelix.common.core.utils.cron;

/**
 * Hour field, 0..23.
 */
public class HourValueParser extends SimpleValueParser {

	public HourValueParser() {
		super(0, 23);
	}
}
