/*
 * Wraps an operation code as an enumeration and names it through a lookup table indexed by the
 * code. The int constants cover only some of the codes, while the name table covers every code
 * from 1 to 34.
 */
package com.sc.kmip.kmipenum;

import com.sc.kmip.types.KMIPEnumeration;

/** KMIP Operation (KMIP 1.2 values 1..34). getValueString() gives the operation name. */
public class EnumOperation extends KMIPEnumeration {

    public static final int CREATE = 1;
    public static final int CREATE_KEY_PAIR = 2;
    public static final int REGISTER = 3;
    public static final int RE_KEY = 4;
    public static final int DERIVE_KEY = 5;
    public static final int LOCATE = 8;
    public static final int CHECK = 9;
    public static final int GET = 10;
    public static final int GET_ATTRIBUTES = 11;
    public static final int GET_ATTRIBUTE_LIST = 12;
    public static final int ADD_ATTRIBUTE = 13;
    public static final int MODIFY_ATTRIBUTE = 14;
    public static final int DELETE_ATTRIBUTE = 15;
    public static final int GET_USAGE_ALLOCATION = 17;
    public static final int ACTIVATE = 18;
    public static final int REVOKE = 19;
    public static final int DESTROY = 20;
    public static final int ARCHIVE = 21;
    public static final int RECOVER = 22;
    public static final int PUT = 28;
    public static final int DISCOVER_VERSIONS = 30;
    public static final int ENCRYPT = 31;
    public static final int DECRYPT = 32;
    public static final int SIGN = 33;
    public static final int SIGNATURE_VERIFY = 34;

    /**
     * The table is indexed directly by code. Entry 0 is a blank placeholder, so NAMES[1] is
     * "Create". There are 35 entries for codes 0 to 34, including names for codes with no constant
     * above, such as 16 "ObtainLease" and 24 "Query".
     */
    private static final String[] NAMES = { "", "Create", "CreateKeyPair", "Register", "ReKey", "DeriveKey",
            "Certify", "ReCertify", "Locate", "Check", "Get", "GetAttributes", "GetAttributeList",
            "AddAttribute", "ModifyAttribute", "DeleteAttribute", "ObtainLease", "GetUsageAllocation",
            "Activate", "Revoke", "Destroy", "Archive", "Recover", "Validate", "Query", "Cancel", "Poll",
            "Notify", "Put", "ReKeyKeyPair", "DiscoverVersions", "Encrypt", "Decrypt", "Sign",
            "SignatureVerify" };

    public EnumOperation(int value) {
        super(value);
    }

    @Override
    public String getValueString() {
        // Codes 1 to 34 map to table names. Zero, negative codes and codes of 35 or more fall back
        // to the decimal number, so 0 gives "0" and 40 gives "40". The blank entry is never
        // returned.
        return getValue() > 0 && getValue() < NAMES.length ? NAMES[getValue()] : String.valueOf(getValue());
    }
}
