/*
 * Builds the Certificate Type attribute; the no-argument constructor passes name, tag and
 * ENUMERATION type to Attribute, and the int constructor stores a KMIPEnumeration in slot 0.
 */
package com.sc.kmip.attributes;

import com.sc.kmip.kmipenum.EnumTag;
import com.sc.kmip.kmipenum.EnumType;
import com.sc.kmip.objects.base.Attribute;
import com.sc.kmip.types.KMIPEnumeration;

/** KMIP attribute "Certificate Type". */
public class CertificateType extends Attribute {

    public CertificateType() {
        super("Certificate Type", EnumTag.CERTIFICATE_TYPE, EnumType.ENUMERATION);
    }

    public CertificateType(int value) {
        this();
        values[0] = new KMIPEnumeration(value);
    }
}
