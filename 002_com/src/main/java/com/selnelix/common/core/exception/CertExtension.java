/*
 * Turns parsed X.509 extensions into text: key usage bit names, extended key usage names, CRL
 * distribution URLs and OCSP responder URLs. Each method decodes the extension value with the
 * matching BouncyCastle type and collects strings in a fixed or encoded order, so an extension
 * with nothing matching yields "". The two URL methods share addUris, which keeps only URI-type
 * general names.
 */
package com.selnelix.common.core.exception;

import com.selnelix.common.core.utils.KeyPurposeIdConstant;

import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.asn1.x509.AccessDescription;
import org.bouncycastle.asn1.x509.AuthorityInformationAccess;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.asn1.x509.KeyUsage;

/**
 * Display text of certificate extensions for X509V3CertAnalysis; several values are joined with ",".
 */
public class CertExtension
{
    /**
     * The two arrays run in parallel: the name at index i belongs to the bit at index i, so adding
     * a usage means adding to both arrays at the same position.
     */
    private static final int[] KEY_USAGE_BITS = {KeyUsage.digitalSignature, KeyUsage.nonRepudiation,
            KeyUsage.keyEncipherment, KeyUsage.dataEncipherment, KeyUsage.keyAgreement, KeyUsage.keyCertSign,
            KeyUsage.cRLSign, KeyUsage.encipherOnly, KeyUsage.decipherOnly};
    private static final String[] KEY_USAGE_NAMES = {"digitalSignature", "nonRepudiation", "keyEncipherment",
            "dataEncipherment", "keyAgreement", "keyCertSign", "cRLSign", "encipherOnly", "decipherOnly"};

    /** Names of the key usage bits set, e.g. "digitalSignature,nonRepudiation". */
    public static String parseKeyUsage(Extension extension)
    {
        // Bits are tested in array order, so the output order comes from the arrays, not the
        // certificate. For example, keyCertSign and cRLSign set gives "keyCertSign,cRLSign", and
        // no bits gives "".
        KeyUsage keyUsage = KeyUsage.getInstance(extension.getParsedValue());
        List<String> names = new ArrayList<>();
        for (int i = 0; i < KEY_USAGE_BITS.length; i++)
        {
            if (keyUsage.hasUsages(KEY_USAGE_BITS[i]))
            {
                names.add(KEY_USAGE_NAMES[i]);
            }
        }
        return String.join(",", names);
    }

    /** id-kp names of the extended key usages (unknown OIDs as dotted text). */
    public static String parseExtendedKeyUsage(Extension extension)
    {
        List<String> names = new ArrayList<>();
        // Names come out in the order the usages are encoded in the extension.
        for (KeyPurposeId id : ExtendedKeyUsage.getInstance(extension.getParsedValue()).getUsages())
        {
            names.add(KeyPurposeIdConstant.getKeyPurposeID(id.getId()));
        }
        return String.join(",", names);
    }

    /** URLs of the CRL distribution points. */
    public static String parseCRL(Extension extension)
    {
        List<String> urls = new ArrayList<>();
        for (DistributionPoint point : CRLDistPoint.getInstance(extension.getParsedValue()).getDistributionPoints())
        {
            DistributionPointName name = point.getDistributionPoint();
            // Points that give only a CRL issuer, or a name relative to the issuer, add nothing.
            if (name != null && name.getType() == DistributionPointName.FULL_NAME)
            {
                addUris(urls, GeneralNames.getInstance(name.getName()).getNames());
            }
        }
        return String.join(",", urls);
    }

    /** The OCSP responder URLs of an authorityInfoAccess extension. */
    public static String parseAuthorityInfoAccess(Extension extension)
    {
        List<String> urls = new ArrayList<>();
        for (AccessDescription description : AuthorityInformationAccess.getInstance(extension.getParsedValue()).getAccessDescriptions())
        {
            // caIssuers and any other access methods are skipped; only OCSP locations are added.
            if (AccessDescription.id_ad_ocsp.equals(description.getAccessMethod()))
            {
                addUris(urls, new GeneralName[]{description.getAccessLocation()});
            }
        }
        return String.join(",", urls);
    }

    private static void addUris(List<String> urls, GeneralName[] names)
    {
        for (GeneralName generalName : names)
        {
            // Other name types, such as directoryName or dNSName, are skipped; for a URI, getName
            // is an IA5String whose toString is the URL text.
            if (generalName.getTagNo() == GeneralName.uniformResourceIdentifier)
            {
                urls.add(generalName.getName().toString());
            }
        }
    }
}
