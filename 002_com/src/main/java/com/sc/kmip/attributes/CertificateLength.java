/*
 * Builds the Certificate Length attribute; the no-argument constructor passes name, tag and
 * INTEGER type to Attribute, and the int constructor stores a KMIPInteger in slot 0.
 */
package com.sc.kmip.attributes;

import com.sc.kmip.kmipenum.EnumTag;
import com.sc.kmip.kmipenum.EnumType;
import com.sc.kmip.objects.base.Attribute;
import com.sc.kmip.types.KMIPInteger;

/** KMIP attribute "Certificate Length". */
public class CertificateLength extends Attribute {

    public CertificateLength() {
        super("Certificate Length", EnumTag.CERTIFICATE_LENGTH, EnumType.INTEGER);
    }

    public CertificateLength(int value) {
        this();
        values[0] = new KMIPInteger(value);
    }
}
