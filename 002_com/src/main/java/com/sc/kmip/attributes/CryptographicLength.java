/*
 * Builds the Cryptographic Length attribute; the no-argument constructor passes its name, tag and
 * INTEGER type to Attribute, and the int constructor stores a KMIPInteger in slot 0.
 */
package com.sc.kmip.attributes;

import com.sc.kmip.kmipenum.EnumTag;
import com.sc.kmip.kmipenum.EnumType;
import com.sc.kmip.objects.base.Attribute;
import com.sc.kmip.types.KMIPInteger;

/** KMIP attribute "Cryptographic Length". */
public class CryptographicLength extends Attribute {

    public CryptographicLength() {
        super("Cryptographic Length", EnumTag.CRYPTOGRAPHIC_LENGTH, EnumType.INTEGER);
    }

    public CryptographicLength(int value) {
        this();
        values[0] = new KMIPInteger(value);
    }
}
