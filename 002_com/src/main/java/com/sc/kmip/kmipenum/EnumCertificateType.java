/*
 * Names the certificate type codes 1 and 2. The constructor wraps any int as an enumeration.
 */
package com.sc.kmip.kmipenum;

import com.sc.kmip.types.KMIPEnumeration;

/** KMIP Certificate Type. */
public class EnumCertificateType extends KMIPEnumeration {

    public static final int X_509 = 1;
    public static final int PGP = 2;

    public EnumCertificateType(int value) {
        super(value);
    }
}
