/*
 * Names key role type codes. The list jumps from 4 to 15, and the constructor wraps any int as
 * given.
 */
package com.sc.kmip.kmipenum;

import com.sc.kmip.types.KMIPEnumeration;

/** KMIP Key Role Type. */
public class EnumKeyRoleType extends KMIPEnumeration {

    public static final int BDK = 1;
    public static final int CVK = 2;
    public static final int DEK = 3;
    public static final int MKAC = 4;
    public static final int KEK = 15;

    public EnumKeyRoleType(int value) {
        super(value);
    }
}
