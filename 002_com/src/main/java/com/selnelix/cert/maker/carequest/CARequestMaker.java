/*
 * Collects key requests (apply, restore, revoke) for one entity, wraps them in a KSRequest, signs
 * that through a hardware signing service and returns the DER-encoded CARequest. A caller first
 * builds the maker with the entity name, public key, serial number and task number. It then calls
 * the add methods, each appending a Request to requestList, and finally calls makerRequest. The
 * signature covers the DER encoding of the KSRequest, so any change to its field layout changes
 * the signed bytes.
 */
package com.selnelix.cert.maker.carequest;

import com.selnelix.cert.maker.common.EntName;
import com.selnelix.cert.provider.sinocipher.ECCSignature;
import com.selnelix.cert.provider.sinocipher.ZAYKSDFLibrary;
import com.selnelix.cert.service.SDFService;
import com.selnelix.cert.service.SDFStrategy;

import java.security.MessageDigest;
import java.security.Security;
import java.util.Date;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.DefaultSignatureAlgorithmIdentifierFinder;

public class CARequestMaker {
    public static final String BC = "BC";


    /**
     * SM3 identifier with NULL parameters, passed into EntName alongside the SM3 digest of the
     * entity public key.
     */
    AlgorithmIdentifier hashAlgorithm = new AlgorithmIdentifier(GMObjectIdentifiers.sm3, DERNull.INSTANCE);

    String entName;
    byte[] entPubKeyHash;
    long serialNumber;
    int version = 1;
    /**
     * Stays null until an add method runs, so makerRequest needs at least one request added first;
     * requests keep the order in which they were added.
     */
    ASN1EncodableVector requestList;
    long taskNo;



    static {
        Security.addProvider(new BouncyCastleProvider());
    }

    public CARequestMaker() {
    }

    public CARequestMaker(String entName, byte[] entPubKey, long serialNumber, long taskNo) throws Exception {
        this.entName = entName;
        MessageDigest md = MessageDigest.getInstance("SM3", BC);
        // SM3 yields a 32-byte digest whatever the length of the key bytes.
        entPubKeyHash = md.digest(entPubKey);
        this.serialNumber = serialNumber;
        this.taskNo = taskNo;
    }

    public void addApplyKeyReq(long userCertNo, SubjectPublicKeyInfo userPubKey, Date notBefore, Date notAfter, AlgorithmIdentifier appKeyType, int appKeyLen, AlgorithmIdentifier retAsymAlg, AlgorithmIdentifier retSymAlg, AlgorithmIdentifier retHashAlg) {

        AppUserInfo appUserInfo = new AppUserInfo(userCertNo, userPubKey, notBefore, notAfter);
        ApplyKeyReq akr = new ApplyKeyReq(appKeyType, appKeyLen, retAsymAlg, retSymAlg, retHashAlg, appUserInfo);
        if (requestList == null) {
            requestList = new ASN1EncodableVector();
        }
        requestList.add(new Request(akr));
    }

    public void addRestoreKeyReq(long userCertNo, SubjectPublicKeyInfo userPubKey, AlgorithmIdentifier retAsymAlg, AlgorithmIdentifier retSymAlg, AlgorithmIdentifier retHashAlg) {

        RestoreKeyReq rkr = new RestoreKeyReq(retAsymAlg, retSymAlg, retHashAlg, userCertNo, userPubKey);
        if (requestList == null) {
            requestList = new ASN1EncodableVector();
        }
        requestList.add(new Request(rkr));
    }

    public void addRevokeKeyReq(long userCertNo) {
        RevokeKeyReq rkr = new RevokeKeyReq(userCertNo);
        if (requestList == null) {
            requestList = new ASN1EncodableVector();
        }
        requestList.add(new Request(rkr));
    }

    public byte[] makerRequest() throws Exception {
        // Loads the device service implementation reflectively by class name, so a missing class
        // or a failing no-argument constructor surfaces as an exception here.
        SDFStrategy sdfStrategy = new SDFStrategy((SDFService) Class.forName("com.selnelix.cert.impl.ZAYKSDFDEVICEServiceImpl").newInstance());
        EntName caName = new EntName(hashAlgorithm, entName, entPubKeyHash, serialNumber);
        // The request time is taken at the moment of the call.
        KSRequest ksRequest = new KSRequest(version, caName, requestList, new Date(), taskNo);
        // The device hashes the DER bytes of the KSRequest with SM3, and that hash is what gets
        // signed.
        byte[] pucHash = sdfStrategy.pucHash(null, ZAYKSDFLibrary.SGD_SM3, null, ksRequest.getEncoded());

        ECCSignature pucSignature = new ECCSignature();

        sdfStrategy.SDF_InternalSign_ECC(1, pucHash, pucSignature);

        // r and s are 64-byte buffers; the 32-byte values sit in the upper half
        byte[] signData = new byte[64];
        System.arraycopy(pucSignature.r, 32, signData, 0, 32);
        System.arraycopy(pucSignature.s, 32, signData, 32, 32);
        /** 签名值 */
        DEROctetString signatureValue = new DEROctetString(signData);

        AlgorithmIdentifier signatureAlgorithm = new DefaultSignatureAlgorithmIdentifierFinder().find("SM3WITHSM2");
        CARequest caRequest = new CARequest(ksRequest, signatureAlgorithm, signatureValue);
        return caRequest.getEncoded();
    }

    public CARequest parseReq(byte[] req) throws Exception {
        new SDFStrategy((SDFService) Class.forName("com.selnelix.cert.impl.ZAYKSDFDEVICEServiceImpl").newInstance());
        CARequest caRequest = CARequest.getInstance(req);
        caRequest.getKsRequest();

        return caRequest;
    }


}
