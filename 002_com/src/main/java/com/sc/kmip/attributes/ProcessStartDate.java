/*
 * Holds the Process Start Date as one date-time attribute. The long constructor sets up name, tag
 * and type first, then stores the value as a KMIPDateTime in slot 0.
 */
package com.sc.kmip.attributes;

import com.sc.kmip.kmipenum.EnumTag;
import com.sc.kmip.kmipenum.EnumType;
import com.sc.kmip.objects.base.Attribute;
import com.sc.kmip.types.KMIPDateTime;

/** KMIP attribute "Process Start Date". */
public class ProcessStartDate extends Attribute {

    public ProcessStartDate() {
        super("Process Start Date", EnumTag.PROCESS_START_DATE, EnumType.DATE_TIME);
    }

    public ProcessStartDate(long value) {
        this();
        values[0] = new KMIPDateTime(value);
    }
}
