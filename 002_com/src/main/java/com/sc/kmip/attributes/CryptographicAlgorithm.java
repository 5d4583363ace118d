/*
 * Builds the Cryptographic Algorithm attribute; the no-argument constructor passes its name, tag
 * and ENUMERATION type to Attribute, and the int constructor stores a KMIPEnumeration in slot 0.
 */
package com.sc.kmip.attributes;

import com.sc.kmip.kmipenum.EnumTag;
import com.sc.kmip.kmipenum.EnumType;
import com.sc.kmip.objects.base.Attribute;
import com.sc.kmip.types.KMIPEnumeration;

/** KMIP attribute "Cryptographic Algorithm". */
public class CryptographicAlgorithm extends Attribute {

    public CryptographicAlgorithm() {
        super("Cryptographic Algorithm", EnumTag.CRYPTOGRAPHIC_ALGORITHM, EnumType.ENUMERATION);
    }

    public CryptographicAlgorithm(int value) {
        this();
        values[0] = new KMIPEnumeration(value);
    }
}
