/*
 * Single-value payload field typed ENUMERATION. The int constructor stores its argument as a
 * KMIPEnumeration, and the empty one leaves the slot for the decoder to fill.
 */
package com.sc.kmip.operationparameters;

import com.sc.kmip.kmipenum.EnumTag;
import com.sc.kmip.kmipenum.EnumType;
import com.sc.kmip.objects.base.Attribute;
import com.sc.kmip.types.KMIPEnumeration;

/** Signature Verify response field "Validity Indicator" (see EnumValidityIndicator). */
public class ValidityIndicator extends Attribute {

    public ValidityIndicator() {
        super("Validity Indicator", EnumTag.VALIDITY_INDICATOR, EnumType.ENUMERATION);
    }

    public ValidityIndicator(int value) {
        this();
        values[0] = new KMIPEnumeration(value);
    }
}
