/*
 * Holds the usage mask as one integer attribute. The int constructor first runs the no-argument
 * one, which hands name, tag and type to the superclass, then stores the value as a KMIPInteger in
 * slot 0.
 */
package com.sc.kmip.attributes;

import com.sc.kmip.kmipenum.EnumTag;
import com.sc.kmip.kmipenum.EnumType;
import com.sc.kmip.objects.base.Attribute;
import com.sc.kmip.types.KMIPInteger;

/** KMIP attribute "Cryptographic Usage Mask". */
public class CryptographicUsageMask extends Attribute {

    public CryptographicUsageMask() {
        super("Cryptographic Usage Mask", EnumTag.CRYPTOGRAPHIC_USAGE_MASK, EnumType.INTEGER);
    }

    public CryptographicUsageMask(int value) {
        this();
        values[0] = new KMIPInteger(value);
    }
}
