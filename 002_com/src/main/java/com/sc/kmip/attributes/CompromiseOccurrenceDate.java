/*
 * Builds the Compromise Occurrence Date attribute; the no-argument constructor passes its name,
 * tag and DATE_TIME type to Attribute, and the long constructor then stores a KMIPDateTime in slot
 * 0.
 */
package com.sc.kmip.attributes;

import com.sc.kmip.kmipenum.EnumTag;
import com.sc.kmip.kmipenum.EnumType;
import com.sc.kmip.objects.base.Attribute;
import com.sc.kmip.types.KMIPDateTime;

/** KMIP attribute "Compromise Occurrence Date". */
public class CompromiseOccurrenceDate extends Attribute {

    public CompromiseOccurrenceDate() {
        super("Compromise Occurrence Date", EnumTag.COMPROMISE_OCCURRENCE_DATE, EnumType.DATE_TIME);
    }

    public CompromiseOccurrenceDate(long value) {
        this();
        values[0] = new KMIPDateTime(value);
    }
}
