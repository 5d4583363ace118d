/*
 * Revocation Reason Code values as int constants, numbered 1 to 7 with no gaps. Each is passed to
 * the constructor to make a KMIPEnumeration.
 */
package com.sc.kmip.kmipenum;

import com.sc.kmip.types.KMIPEnumeration;

/** KMIP Revocation Reason Code. */
public class EnumRevocationReasonCode extends KMIPEnumeration {

    public static final int UNSPECIFIED = 1;
    public static final int KEY_COMPROMISE = 2;
    public static final int CA_COMPROMISE = 3;
    public static final int AFFILIATION_CHANGED = 4;
    public static final int SUPERSEDED = 5;
    public static final int CESSATION_OF_OPERATION = 6;
    public static final int PRIVILEGE_WITHDRAWN = 7;

    public EnumRevocationReasonCode(int value) {
        super(value);
    }
}
