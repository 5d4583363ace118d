/*
 * Names the derivation method codes 1 to 5. The constructor wraps any int as an enumeration value.
 */
package com.sc.kmip.kmipenum;

import com.sc.kmip.types.KMIPEnumeration;

/** KMIP Derivation Method. */
public class EnumDerivationMethod extends KMIPEnumeration {

    public static final int PBKDF2 = 1;
    public static final int HASH = 2;
    public static final int HMAC = 3;
    public static final int ENCRYPT = 4;
    public static final int NIST800_108_C = 5;

    public EnumDerivationMethod(int value) {
        super(value);
    }
}
