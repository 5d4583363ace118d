package com.sc.kmip.operationparameters;

import com.sc.kmip.kmipenum.EnumTag;
import com.sc.kmip.kmipenum.EnumType;
import com.sc.kmip.objects.base.Attribute;
import com.sc.kmip.types.KMIPType;

/** Payload field "Vendor Identification" (text); the client sends its MAC address in it. */
public class VendorIdentification extends Attribute {

    public VendorIdentification() {
        super("Vendor Identification", EnumTag.VENDOR_IDENTIFICATION, EnumType.TEXT_STRING);
    }

    public VendorIdentification(KMIPType value) {
        this();
        values[0] = value;
    }
}
