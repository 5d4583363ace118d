/*
 * Holds the Revocation Reason structure with an enumeration reason code in slot 0 and a text
 * message in slot 1.
 */
package com.sc.kmip.attributes;

import com.sc.kmip.kmipenum.EnumTag;
import com.sc.kmip.kmipenum.EnumType;
import com.sc.kmip.objects.base.Attribute;
import com.sc.kmip.types.KMIPEnumeration;
import com.sc.kmip.types.KMIPTextString;

/** KMIP attribute "Revocation Reason": code (see EnumRevocationReasonCode) and message. */
public class RevocationReason extends Attribute {

    public RevocationReason() {
        super("Revocation Reason", EnumTag.REVOCATION_REASON,
                new int[] { EnumTag.REVOCATION_REASON_CODE, EnumTag.REVOCATION_MESSAGE },
                new int[] { EnumType.ENUMERATION, EnumType.TEXT_STRING });
    }

    /**
     * The reason code is wrapped as a KMIPEnumeration without any range check. The message object
     * is stored as passed in, so the caller builds the KMIPTextString.
     */
    public RevocationReason(int code, KMIPTextString message) {
        this();
        values[0] = new KMIPEnumeration(code);
        values[1] = message;
    }
}
