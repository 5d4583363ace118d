/*
 * Names the two name type codes, 1 and 2. The constructor wraps any int as an enumeration.
 */
package com.sc.kmip.kmipenum;

import com.sc.kmip.types.KMIPEnumeration;

/** KMIP Name Type. */
public class EnumNameType extends KMIPEnumeration {

    public static final int UNINTERPRETED_TEXT_STRING = 1;
    public static final int URI = 2;

    public EnumNameType(int value) {
        super(value);
    }
}
