package com.sc.kmip.attributes;

import com.sc.kmip.kmipenum.EnumTag;
import com.sc.kmip.kmipenum.EnumType;
import com.sc.kmip.objects.base.Attribute;
import com.sc.kmip.types.KMIPTextString;

/** Vendor attribute "x-XBigDataParam" (text); it travels only inside Attribute structures. */
public class XBigDataParam extends Attribute {

    public XBigDataParam() {
        super("x-XBigDataParam", EnumTag.ATTRIBUTE_VALUE, EnumType.TEXT_STRING);
    }

    public XBigDataParam(KMIPTextString value) {
        this();
        values[0] = value;
    }
}
