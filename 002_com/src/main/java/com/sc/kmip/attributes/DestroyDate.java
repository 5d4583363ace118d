/*
 * Holds the Destroy Date as one date-time attribute. The long constructor sets up name, tag and
 * type first, then stores the value as a KMIPDateTime in slot 0.
 */
package com.sc.kmip.attributes;

import com.sc.kmip.kmipenum.EnumTag;
import com.sc.kmip.kmipenum.EnumType;
import com.sc.kmip.objects.base.Attribute;
import com.sc.kmip.types.KMIPDateTime;

/** KMIP attribute "Destroy Date". */
public class DestroyDate extends Attribute {

    public DestroyDate() {
        super("Destroy Date", EnumTag.DESTROY_DATE, EnumType.DATE_TIME);
    }

    public DestroyDate(long value) {
        this();
        values[0] = new KMIPDateTime(value);
    }
}
