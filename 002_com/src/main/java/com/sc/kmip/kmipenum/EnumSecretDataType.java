/*
 * Secret Data Type codes 1 and 2, which KMIPDecoder wraps into the type held by a SecretData
 * object.
 */
package com.sc.kmip.kmipenum;

import com.sc.kmip.types.KMIPEnumeration;

/** KMIP Secret Data Type. */
public class EnumSecretDataType extends KMIPEnumeration {

    public static final int PASSWORD = 1;
    public static final int SEED = 2;

    public EnumSecretDataType(int value) {
        super(value);
    }
}
