/*
 * Result Reason codes kept as int constants, which the constructor wraps into a KMIPEnumeration.
 * KMIPDecoder reads the Result Reason of a batch item as a plain number, and these constants name
 * those numbers.
 */
package com.sc.kmip.kmipenum;

import com.sc.kmip.types.KMIPEnumeration;

/** KMIP Result Reason. */
public class EnumResultReason extends KMIPEnumeration {

    public static final int ITEM_NOT_FOUND = 1;
    public static final int RESPONSE_TOO_LARGE = 2;
    public static final int AUTHENTICATION_NOT_SUCCESSFUL = 3;
    public static final int INVALID_MESSAGE = 4;
    public static final int OPERATION_NOT_SUPPORTED = 5;
    public static final int MISSING_DATA = 6;
    public static final int INVALID_FIELD = 7;
    public static final int FEATURE_NOT_SUPPORTED = 8;
    public static final int OPERATION_CANCELED_BY_REQUESTER = 9;
    public static final int CRYPTOGRAPHIC_FAILURE = 10;
    public static final int ILLEGAL_OPERATION = 11;
    public static final int PERMISSION_DENIED = 12;
    public static final int OBJECT_ARCHIVED = 13;
    public static final int INDEX_OUT_OF_BOUNDS = 14;
    /**
     * 0x100 is 256 in decimal, well apart from the run 1 to 14 above.
     */
    public static final int GENERAL_FAILURE = 0x100;

    public EnumResultReason(int value) {
        super(value);
    }
}
