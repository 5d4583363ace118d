/*
 * Builds the Activation Date attribute; the no-argument constructor passes its name, tag and
 * DATE_TIME type to Attribute, and the long constructor then fills slot 0.
 */
package com.sc.kmip.attributes;

import com.sc.kmip.kmipenum.EnumTag;
import com.sc.kmip.kmipenum.EnumType;
import com.sc.kmip.objects.base.Attribute;
import com.sc.kmip.types.KMIPDateTime;

/** KMIP attribute "Activation Date". */
public class ActivationDate extends Attribute {

    public ActivationDate() {
        super("Activation Date", EnumTag.ACTIVATION_DATE, EnumType.DATE_TIME);
    }

    public ActivationDate(long value) {
        this();
        values[0] = new KMIPDateTime(value);
    }
}
