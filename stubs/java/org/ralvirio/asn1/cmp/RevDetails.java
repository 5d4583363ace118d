package org.ralvirio.asn1.cmp;

import java.io.IOException;

import org.bouncycastle.asn1.crmf.CertTemplate;
import org.bouncycastle.asn1.x509.CRLReason;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.Extensions;
import org.bouncycastle.asn1.x509.ReasonFlags;

/**
 * Stand-in for the cipher-card vendor's BouncyCastle constructor RevDetails(CertTemplate, ReasonFlags),
 * which no BouncyCastle release has: the first reason flag set (ReasonFlags bit n, n = 0..7) is written as
 * the CRLReason n in the reasonCode extension of the real RevDetails' crlEntryDetails.
 */
public class RevDetails extends org.bouncycastle.asn1.cmp.RevDetails {

    public RevDetails(CertTemplate certDetails, ReasonFlags reason) {
        super(certDetails, reasonCode(reason));
    }

    private static Extensions reasonCode(ReasonFlags reason) {
        int bit = Integer.numberOfLeadingZeros(reason.intValue() & 0xff) - 24;
        try {
            return new Extensions(new Extension(Extension.reasonCode, false, CRLReason.lookup(bit).getEncoded()));
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
