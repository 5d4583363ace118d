/*
 * Holds the Deactivation Date as one date-time attribute. The long constructor first runs the
 * no-argument one to register name, tag and type, then wraps the value in a KMIPDateTime in slot
 * 0.
 */
package com.sc.kmip.attributes;

import com.sc.kmip.kmipenum.EnumTag;
import com.sc.kmip.kmipenum.EnumType;
import com.sc.kmip.objects.base.Attribute;
import com.sc.kmip.types.KMIPDateTime;

/** KMIP attribute "Deactivation Date". */
public class DeactivationDate extends Attribute {

    public DeactivationDate() {
        super("Deactivation Date", EnumTag.DEACTIVATION_DATE, EnumType.DATE_TIME);
    }

    public DeactivationDate(long value) {
        this();
        values[0] = new KMIPDateTime(value);
    }
}
