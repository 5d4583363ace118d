package com.selnelix.common.core.utils;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x9.ECNamedCurveTable;
import org.bouncycastle.asn1.x9.X9ObjectIdentifiers;

/**
 * @desc 公钥类型: key-algorithm OID or EC curve OID of a SubjectPublicKeyInfo to the key type name
 */
public class EncryptionAlgorithms
{
    /**
     * rsaEncryption gives "RSA", the sm2p256v1 curve "SM2", other named curves and id-ecPublicKey
     * "ECC", 1.3.101.112 "ED25519"; any other OID comes back unchanged.
     */
    public static String getAlgorithm(String oid)
    {
        if (PKCSObjectIdentifiers.rsaEncryption.getId().equals(oid))
        {
            return "RSA";
        }
        if (GMObjectIdentifiers.sm2p256v1.getId().equals(oid))
        {
            return "SM2";
        }
        if (X9ObjectIdentifiers.id_ecPublicKey.getId().equals(oid)
                || ECNamedCurveTable.getName(new ASN1ObjectIdentifier(oid)) != null)
        {
            return "ECC";
        }
        if ("1.3.101.112".equals(oid))
        {
            return "ED25519";
        }
        return oid;
    }
}
