/*
 * Result Status codes 0 to 3 as int constants, with a readable name for each from getValueString.
 */
package com.sc.kmip.kmipenum;

import com.sc.kmip.types.KMIPEnumeration;

/** KMIP Result Status. getValueString() gives the status name, "success" for 0. */
public class EnumResultStatus extends KMIPEnumeration {

    public static final int SUCCESS = 0;
    public static final int OPERATION_FAILED = 1;
    public static final int OPERATION_PENDING = 2;
    public static final int OPERATION_UNDONE = 3;

    /**
     * Indexed by the status value, so its order must follow the constants above.
     */
    private static final String[] NAMES = { "success", "operation failed", "operation pending", "operation undone" };

    public EnumResultStatus(int value) {
        super(value);
    }

    @Override
    public String getValueString() {
        // Values outside 0 to 3 fall back to the decimal number, e.g. 2 gives "operation pending"
        // and 7 gives "7".
        return getValue() >= 0 && getValue() < NAMES.length ? NAMES[getValue()] : String.valueOf(getValue());
    }
}
