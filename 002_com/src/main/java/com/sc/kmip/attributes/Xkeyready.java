package com.sc.kmip.attributes;

import com.sc.kmip.kmipenum.EnumTag;
import com.sc.kmip.kmipenum.EnumType;
import com.sc.kmip.objects.base.Attribute;
import com.sc.kmip.types.KMIPTextString;

/** Vendor attribute "x-Xkeyready" (text); it travels only inside Attribute structures. */
public class Xkeyready extends Attribute {

    public Xkeyready() {
        super("x-Xkeyready", EnumTag.ATTRIBUTE_VALUE, EnumType.TEXT_STRING);
    }

    public Xkeyready(KMIPTextString value) {
        this();
        values[0] = value;
    }
}
