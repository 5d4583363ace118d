/*
 * Holds the Protect Stop Date as one date-time attribute. The long constructor registers name, tag
 * and type first, then wraps the value in a KMIPDateTime in slot 0.
 */
package com.sc.kmip.attributes;

import com.sc.kmip.kmipenum.EnumTag;
import com.sc.kmip.kmipenum.EnumType;
import com.sc.kmip.objects.base.Attribute;
import com.sc.kmip.types.KMIPDateTime;

/** KMIP attribute "Protect Stop Date". */
public class ProtectStopDate extends Attribute {

    public ProtectStopDate() {
        super("Protect Stop Date", EnumTag.PROTECT_STOP_DATE, EnumType.DATE_TIME);
    }

    public ProtectStopDate(long value) {
        this();
        values[0] = new KMIPDateTime(value);
    }
}
