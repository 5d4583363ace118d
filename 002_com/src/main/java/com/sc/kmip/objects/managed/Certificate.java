/*
 * A managed object with no Key Block: it passes null to the superclass and keeps the certificate
 * bytes and type itself.
 */
package com.sc.kmip.objects.managed;

import com.sc.kmip.kmipenum.EnumCertificateType;
import com.sc.kmip.kmipenum.EnumTag;
import com.sc.kmip.types.KMIPByteString;

/** KMIP managed object "Certificate": Certificate Type and Certificate Value (DER). */
public class Certificate extends ManagedObject {

    /**
     * Null when the decoded item had no Certificate Value.
     */
    private final KMIPByteString certificateValue;
    private final EnumCertificateType certificateType;

    public Certificate(KMIPByteString certificateValue, EnumCertificateType certificateType) {
        // Certificates carry no Key Block, so getKeyBlock returns null for them.
        super(null);
        this.certificateValue = certificateValue;
        this.certificateType = certificateType;
    }

    public KMIPByteString getCertificateValue() {
        return certificateValue;
    }

    public EnumCertificateType getCertificateType() {
        return certificateType;
    }

    @Override
    public int getTag() {
        return EnumTag.CERTIFICATE;
    }
}
