/*
 * Builds the Compromise Date attribute; the no-argument constructor passes name, tag and DATE_TIME
 * type to Attribute, and the long constructor stores a KMIPDateTime in slot 0.
 */
package com.sc.kmip.attributes;

import com.sc.kmip.kmipenum.EnumTag;
import com.sc.kmip.kmipenum.EnumType;
import com.sc.kmip.objects.base.Attribute;
import com.sc.kmip.types.KMIPDateTime;

/** KMIP attribute "Compromise Date". */
public class CompromiseDate extends Attribute {

    public CompromiseDate() {
        super("Compromise Date", EnumTag.COMPROMISE_DATE, EnumType.DATE_TIME);
    }

    public CompromiseDate(long value) {
        this();
        values[0] = new KMIPDateTime(value);
    }
}
