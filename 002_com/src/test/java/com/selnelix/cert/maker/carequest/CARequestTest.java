/*
 * CA key-service requests built by CARequestMaker are checked here, signed through the device
 * service and read back. One test builds an apply, a restore and a revoke request, then verifies
 * the SM2 signature by hand from the encoded structure and the exported index 1 key before parsing
 * it back with the package's own readers. Further tests round-trip optional AppUserInfo fields and
 * check that an unknown request tag is refused. The shared SM2 user key comes from a one-time
 * setup.
 */
package com.selnelix.cert.maker.carequest;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.selnelix.cert.impl.ZAYKSDFDEVICEServiceImpl;

import java.math.BigInteger;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.spec.ECGenParameterSpec;
import java.util.Arrays;
import java.util.Date;

import org.bouncycastle.asn1.ASN1GeneralizedTime;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.DERUTF8String;
import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.math.ec.ECPoint;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.selnelix.cert.gmhelper.BCECUtil;
import com.selnelix.cert.gmhelper.SM2Util;

class CARequestTest {

    static SubjectPublicKeyInfo userKey;
    /**
     * Algorithm identifiers used as request parameters; only SM3 carries a NULL parameter.
     */
    static final AlgorithmIdentifier SM2 = new AlgorithmIdentifier(GMObjectIdentifiers.sm2p256v1);
    static final AlgorithmIdentifier SM4 = new AlgorithmIdentifier(GMObjectIdentifiers.sms4_ecb);
    static final AlgorithmIdentifier SM3 = new AlgorithmIdentifier(GMObjectIdentifiers.sm3, DERNull.INSTANCE);

    @BeforeAll
    static void key() throws Exception {
        KeyPairGenerator g = KeyPairGenerator.getInstance("EC", new BouncyCastleProvider());
        g.initialize(new ECGenParameterSpec("sm2p256v1"));
        userKey = SubjectPublicKeyInfo.getInstance(g.generateKeyPair().getPublic().getEncoded());
    }

    @Test
    void requestSignedOnDeviceParsesBackWithSameEntries() throws Exception {
        // The CA name and the bytes {1, 2, 3} end up in the request's caName, with the SM3 of
        // those bytes as entPubKeyHash; 99 is read back as the task number.
        CARequestMaker maker = new CARequestMaker("CN=Test CA,O=Org", new byte[]{1, 2, 3}, 7, 99);
        maker.addApplyKeyReq(11, userKey, new Date(1_700_000_000_000L), new Date(1_800_000_000_000L), SM2, 256, SM2, SM4, SM3);
        maker.addRestoreKeyReq(12, userKey, SM2, SM4, SM3);
        maker.addRevokeKeyReq(13);
        byte[] der = maker.makerRequest();

        // independent reader: plain BC ASN.1 and an SM2 check of r‖s over SM3(KSRequest DER)
        ASN1Sequence outer = ASN1Sequence.getInstance(der);
        // Element 2 of the signed body is the request list.
        ASN1Sequence reqs = ASN1Sequence.getInstance(ASN1Sequence.getInstance(outer.getObjectAt(0)).getObjectAt(2));
        assertEquals(3, reqs.size());
        for (int i = 0; i < 3; i++) {
            // Request kinds are told apart by context tags: apply is 0, restore 1 and revoke 2, in
            // the order added.
            assertEquals(i, ((ASN1TaggedObject) reqs.getObjectAt(i)).getTagNo());
        }
        // Element 2 of the outer sequence is an OCTET STRING holding r and s, each 32 bytes.
        byte[] rs = DEROctetString.getInstance(outer.getObjectAt(2)).getOctets();
        // e is SM3 over the DER of the signed body with no identity prefix.
        byte[] e = MessageDigest.getInstance("SM3", new BouncyCastleProvider())
                .digest(outer.getObjectAt(0).toASN1Primitive().getEncoded());
        byte[] pub = new ZAYKSDFDEVICEServiceImpl().SDF_ExportSignPublicKey_ECC(1);
        // The exported key is 64 bytes, x then y.
        ECPublicKeyParameters key = BCECUtil.createECPublicKeyParameters(Arrays.copyOf(pub, 32),
                Arrays.copyOfRange(pub, 32, 64), SM2Util.CURVE, SM2Util.DOMAIN_PARAMS);
        BigInteger r = new BigInteger(1, Arrays.copyOf(rs, 32));
        BigInteger s = new BigInteger(1, Arrays.copyOfRange(rs, 32, 64));
        BigInteger n = SM2Util.DOMAIN_PARAMS.getN();
        // SM2 verification: t = (r + s) mod n, then the point sG + tQ; the signature holds when (e
        // + x1) mod n equals r.
        ECPoint p = SM2Util.DOMAIN_PARAMS.getG().multiply(s).add(key.getQ().multiply(r.add(s).mod(n))).normalize();
        assertEquals(r, new BigInteger(1, e).add(p.getAffineXCoord().toBigInteger()).mod(n));

        KSRequest ks = maker.parseReq(der).getKsRequest();
        assertEquals(BigInteger.valueOf(99), ks.getTaskNo().getValue());
        assertEquals(new GeneralName(new X500Name("CN=Test CA,O=Org")), ks.getCaName().getEntName());
        assertArrayEquals(MessageDigest.getInstance("SM3", new BouncyCastleProvider()).digest(new byte[]{1, 2, 3}),
                ks.getCaName().getEntPubKeyHash().getOctets());
        ApplyKeyReq apply = (ApplyKeyReq) Request.getInstance(ks.getRequestList().getObjectAt(0)).getRequest();
        assertEquals(BigInteger.valueOf(256), apply.getAppKeyLen().getValue());
        assertEquals(SM4, apply.getRetSymAlg());
        assertEquals(BigInteger.valueOf(11), apply.getAppUserInfo().getUserCertNo().getValue());
        assertEquals(userKey, apply.getAppUserInfo().getUserPubKey());
        RestoreKeyReq restore = (RestoreKeyReq) Request.getInstance(ks.getRequestList().getObjectAt(1)).getRequest();
        assertEquals(BigInteger.valueOf(12), restore.getUserCertNo().getValue());
        RevokeKeyReq revoke = (RevokeKeyReq) Request.getInstance(ks.getRequestList().getObjectAt(2)).getRequest();
        assertEquals(BigInteger.valueOf(13), revoke.getUserCertNo().getValue());
    }

    @Test
    void userInfoOptionalFieldsParseBack() throws Exception {
        AppUserInfo info = new AppUserInfo(new ASN1Integer(11), userKey, new ASN1GeneralizedTime(new Date()),
                new ASN1GeneralizedTime(new Date()), new DEROctetString("alice".getBytes()), null, new DERUTF8String("ext"));
        AppUserInfo back = AppUserInfo.getInstance(ASN1Sequence.getInstance(info.getEncoded()));
        assertArrayEquals("alice".getBytes(), back.getUserName().getOctets());
        // dsCode was passed as null and must come back absent while the later extendInfo still
        // decodes, so optional fields are matched by tag, not position.
        assertEquals(null, back.getDsCode());
        assertEquals("ext", back.getExtendInfo().getString());
    }

    @Test
    void unknownRequestTagIsRejected() {
        // Tag 3 is outside the known request kinds and must raise IllegalArgumentException.
        assertThrows(IllegalArgumentException.class,
                () -> Request.getInstance(new DERTaggedObject(true, 3, new RevokeKeyReq(1))));
    }
}
