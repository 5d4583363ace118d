/*
 * Validity Indicator codes 1 to 3, the values that the ValidityIndicator payload field carries as
 * an enumeration.
 */
package com.sc.kmip.kmipenum;

import com.sc.kmip.types.KMIPEnumeration;

/** KMIP Validity Indicator. */
public class EnumValidityIndicator extends KMIPEnumeration {

    public static final int VALID = 1;
    public static final int INVALID = 2;
    public static final int UNKNOWN = 3;

    public EnumValidityIndicator(int value) {
        super(value);
    }
}
