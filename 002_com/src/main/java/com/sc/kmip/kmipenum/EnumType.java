package com.sc.kmip.kmipenum;

import com.sc.kmip.types.KMIPEnumeration;

/**
 * KMIP TTLV item types. KMSClient also sends EnumType(1) as the Usage Limits Unit (1 = Byte,
 * 2 = Object in KMIP 1.2).
 */
public class EnumType extends KMIPEnumeration {

    public static final int STRUCTURE = 0x01;
    public static final int INTEGER = 0x02;
    public static final int LONG_INTEGER = 0x03;
    public static final int BIG_INTEGER = 0x04;
    public static final int ENUMERATION = 0x05;
    public static final int BOOLEAN = 0x06;
    public static final int TEXT_STRING = 0x07;
    public static final int BYTE_STRING = 0x08;
    public static final int DATE_TIME = 0x09;
    public static final int INTERVAL = 0x0A;

    public EnumType(int value) {
        super(value);
    }
}
