/*
 * Holds the Digital Signature Algorithm as one enumeration attribute. The int constructor runs the
 * no-argument one for name, tag and type, then wraps the code in a KMIPEnumeration in slot 0, and
 * accepts any int unchecked.
 */
package com.sc.kmip.attributes;

import com.sc.kmip.kmipenum.EnumTag;
import com.sc.kmip.kmipenum.EnumType;
import com.sc.kmip.objects.base.Attribute;
import com.sc.kmip.types.KMIPEnumeration;

/** KMIP attribute "Digital Signature Algorithm". */
public class DigitalSignatureAlgorithm extends Attribute {

    public DigitalSignatureAlgorithm() {
        super("Digital Signature Algorithm", EnumTag.DIGITAL_SIGNATURE_ALGORITHM, EnumType.ENUMERATION);
    }

    public DigitalSignatureAlgorithm(int value) {
        this();
        values[0] = new KMIPEnumeration(value);
    }
}
