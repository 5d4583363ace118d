package com.selnelix.cert.maker.carequest;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.selnelix.cert.maker.common.EntName;

import java.math.BigInteger;
import java.security.KeyPairGenerator;
import java.security.spec.ECGenParameterSpec;
import java.util.Date;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1GeneralizedTime;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERUTF8String;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.jupiter.api.Test;

class CARequestTest {

    @Test
    void requestParsesBackWithSameEntries() throws Exception {
        KeyPairGenerator g = KeyPairGenerator.getInstance("EC", new BouncyCastleProvider());
        g.initialize(new ECGenParameterSpec("sm2p256v1"));
        SubjectPublicKeyInfo userKey = SubjectPublicKeyInfo.getInstance(g.generateKeyPair().getPublic().getEncoded());
        AlgorithmIdentifier sm2 = new AlgorithmIdentifier(GMObjectIdentifiers.sm2p256v1);
        AlgorithmIdentifier sm4 = new AlgorithmIdentifier(GMObjectIdentifiers.sms4_ecb);
        AlgorithmIdentifier sm3 = new AlgorithmIdentifier(GMObjectIdentifiers.sm3, DERNull.INSTANCE);
        Date nb = new Date(1_700_000_000_000L);
        Date na = new Date(1_800_000_000_000L);
        // user info with the optional tagged fields, as a KM peer may send them
        AppUserInfo info = new AppUserInfo(new ASN1Integer(11), userKey, new ASN1GeneralizedTime(nb),
                new ASN1GeneralizedTime(na), new DEROctetString("alice".getBytes()), new DERUTF8String("DS01"), null);

        ASN1EncodableVector list = new ASN1EncodableVector();
        list.add(new Request(new ApplyKeyReq(sm2, 256, sm2, sm4, sm3, info)));
        list.add(new Request(new RestoreKeyReq(sm2, sm4, sm3, 12, userKey)));
        list.add(new Request(new RevokeKeyReq(13)));
        EntName ca = new EntName(sm3, "CN=Test CA,O=Org", new byte[32], 7);
        KSRequest ks = new KSRequest(1, ca, list, new Date(), 99);
        byte[] der = new CARequest(ks, new AlgorithmIdentifier(GMObjectIdentifiers.sm2sign_with_sm3),
                new DEROctetString(new byte[64])).getEncoded();

        // independent reader: plain BC ASN.1 structure
        ASN1Sequence outer = ASN1Sequence.getInstance(der);
        ASN1Sequence reqs = ASN1Sequence.getInstance(ASN1Sequence.getInstance(outer.getObjectAt(0)).getObjectAt(2));
        assertEquals(3, reqs.size());
        for (int i = 0; i < 3; i++) {
            assertEquals(i, ((ASN1TaggedObject) reqs.getObjectAt(i)).getTagNo());
        }

        CARequest back = CARequest.getInstance(der);
        KSRequest ksBack = back.getKsRequest();
        assertEquals(BigInteger.valueOf(99), ksBack.getTaskNo().getValue());
        assertEquals(new GeneralName(new X500Name("CN=Test CA,O=Org")), ksBack.getCaName().getEntName());
        assertEquals(BigInteger.valueOf(7), ksBack.getCaName().getSerialNumber().getValue());

        ApplyKeyReq apply = (ApplyKeyReq) Request.getInstance(ksBack.getRequestList().getObjectAt(0)).getRequest();
        assertEquals(BigInteger.valueOf(256), apply.getAppKeyLen().getValue());
        assertEquals(sm4, apply.getRetSymAlg());
        AppUserInfo infoBack = apply.getAppUserInfo();
        assertEquals(BigInteger.valueOf(11), infoBack.getUserCertNo().getValue());
        assertArrayEquals("alice".getBytes(), infoBack.getUserName().getOctets());
        assertEquals("DS01", infoBack.getDsCode().getString());
        assertEquals(userKey, infoBack.getUserPubKey());

        RestoreKeyReq restore = (RestoreKeyReq) Request.getInstance(ksBack.getRequestList().getObjectAt(1)).getRequest();
        assertEquals(BigInteger.valueOf(12), restore.getUserCertNo().getValue());
        RevokeKeyReq revoke = (RevokeKeyReq) Request.getInstance(ksBack.getRequestList().getObjectAt(2)).getRequest();
        assertEquals(BigInteger.valueOf(13), revoke.getUserCertNo().getValue());
    }

    @Test
    void unknownRequestTagIsRejected() {
        assertThrows(IllegalArgumentException.class,
                () -> Request.getInstance(new DERTaggedObject(true, 3, new RevokeKeyReq(1))));
    }
}
