/*
 * STAND-IN for the TSA (time-stamp) server that the 001_tsa client (com.rentetia.tsa.api.ZaTSAApi)
 * talks to. It is not the real server: a small replacement written from the client's side of the
 * wire format, for runs and tests on this machine.
 *
 *   ./run.sh com.rentetia.tsa.stub.TsaStandInServer PORT      (listens on 127.0.0.1:PORT)
 *
 * Wire format: every request is one DER SEQUENCE { INTEGER version, INTEGER type, [type] IMPLICIT
 * SEQUENCE body, GeneralizedTime }; every reply is SEQUENCE { INTEGER version, INTEGER type,
 * [type] IMPLICIT SEQUENCE { INTEGER errCode, payload... } }, written in one piece (in two, with a
 * pause between, while splitReplies is set). Connections stay open and are served at the same
 * time, one thread each.
 *
 * It computes with BouncyCastle: an SM2 key and an RSA key, each with a self-signed certificate
 * carrying the critical extended key usage id-kp-timeStamping, are made at start; requests and
 * granted responses are made with the tsp classes (SM3withSM2 or SHAxwithRSA), responses are
 * verified and read with them. Nothing is stored between runs.
 */
package com.rentetia.tsa.stub;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org.bouncycastle.asn1.oiw.OIWObjectIdentifiers;
import org.bouncycastle.asn1.tsp.Accuracy;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x500.style.IETFUtils;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.Extensions;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoGeneratorBuilder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.DigestCalculator;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.tsp.TSPAlgorithms;
import org.bouncycastle.tsp.TimeStampRequest;
import org.bouncycastle.tsp.TimeStampRequestGenerator;
import org.bouncycastle.tsp.TimeStampResponse;
import org.bouncycastle.tsp.TimeStampResponseGenerator;
import org.bouncycastle.tsp.TimeStampToken;
import org.bouncycastle.tsp.TimeStampTokenGenerator;
import org.bouncycastle.util.CollectionStore;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.Security;
import java.security.spec.ECGenParameterSpec;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class TsaStandInServer implements Runnable {

    /* error codes of the STF_ interface (ConstTSAErr) */
    static final int MALFORMAT = 0x04000004, INVALID_ITEM = 0x04000005, INVALID_SIGNATURE = 0x04000006,
            INVALID_ALG = 0x04000007, INVALID_REQUEST = 0x04000008, INVALID_DATAFORMAT = 0x04000009,
            TIME_NOT_AVAILABLE = 0x0400000A, SYSTEM_FAILURE = 0x0400000E, NO_SUCH_ITEM = 0x04000012;
    static final int SGD_SM3_SM2 = 0x00020201, SGD_RSA = 0x00010000;
    /** TSA policy: an OID of the "example" arc, as this server belongs to no one. */
    static final ASN1ObjectIdentifier POLICY = new ASN1ObjectIdentifier("2.999.1");

    private final ServerSocket server;
    private final SecureRandom random = new SecureRandom();
    private final AtomicLong serial = new AtomicLong(System.currentTimeMillis());
    private final AtomicLong nextHandle = new AtomicLong(1);
    private final Set<Long> handles = ConcurrentHashMap.newKeySet();
    private final KeyPair sm2Key, rsaKey;
    private final X509CertificateHolder sm2Cert, rsaCert;
    /** When set (by a test), each reply goes out in two writes with a pause between, as a network may split it. */
    public volatile boolean splitReplies;

    /** A reply of only an error code. */
    static final class StfError extends Exception {
        final int code;

        StfError(int code) {
            super(Integer.toHexString(code));
            this.code = code;
        }
    }

    public TsaStandInServer(int port) throws Exception {
        if (Security.getProvider(BouncyCastleProvider.PROVIDER_NAME) == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
        KeyPairGenerator ec = KeyPairGenerator.getInstance("EC", BouncyCastleProvider.PROVIDER_NAME);
        ec.initialize(new ECGenParameterSpec("sm2p256v1"), random);
        sm2Key = ec.generateKeyPair();
        sm2Cert = selfSigned(sm2Key, "SM3withSM2", "TSA Stand-in SM2");
        KeyPairGenerator rsa = KeyPairGenerator.getInstance("RSA", BouncyCastleProvider.PROVIDER_NAME);
        rsa.initialize(2048, random);
        rsaKey = rsa.generateKeyPair();
        rsaCert = selfSigned(rsaKey, "SHA256withRSA", "TSA Stand-in RSA");
        server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 1) {
            System.err.println("usage: TsaStandInServer PORT");
            System.exit(2);
        }
        TsaStandInServer s = new TsaStandInServer(Integer.parseInt(args[0]));
        System.out.println("TSA stand-in listening on 127.0.0.1:" + s.getPort());
        s.run();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    public void close() throws IOException {
        server.close();
    }

    @Override
    public void run() {
        while (!server.isClosed()) {
            try {
                Socket s = server.accept();
                Thread t = new Thread(() -> serve(s), "tsa-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                // closed
            }
        }
    }

    private X509CertificateHolder selfSigned(KeyPair kp, String alg, String cn) throws Exception {
        X500Name name = new X500Name("C=CN,O=Security Stand-in,L=Beijing,CN=" + cn + ",E=tsa@127.0.0.1");
        long now = System.currentTimeMillis();
        JcaX509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(name, BigInteger.valueOf(now), new Date(now - 3600_000L),
                new Date(now + 3650L * 86400_000L), name, kp.getPublic());
        b.addExtension(Extension.extendedKeyUsage, true, new ExtendedKeyUsage(KeyPurposeId.id_kp_timeStamping));
        b.addExtension(Extension.basicConstraints, true, new BasicConstraints(false));
        return b.build(new JcaContentSignerBuilder(alg).setProvider(BouncyCastleProvider.PROVIDER_NAME).build(kp.getPrivate()));
    }

    private void serve(Socket s) {
        try (Socket sock = s) {
            DataInputStream in = new DataInputStream(sock.getInputStream());
            OutputStream out = sock.getOutputStream();
            byte[] req;
            while ((req = readTlv(in)) != null) {
                byte[] reply = answer(req);
                int half = splitReplies ? reply.length / 2 : 0;
                out.write(reply, 0, half);
                out.flush();
                if (half > 0) {
                    Thread.sleep(100);
                }
                out.write(reply, half, reply.length - half);
                out.flush();
            }
        } catch (IOException | InterruptedException e) {
            // connection gone
        }
    }

    /** One DER TLV from the stream, or null at end of stream. */
    static byte[] readTlv(DataInputStream in) throws IOException {
        int tag = in.read();
        if (tag < 0) {
            return null;
        }
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        head.write(tag);
        int first = in.readUnsignedByte();
        head.write(first);
        long len = first;
        if ((first & 0x80) != 0) {
            len = 0;
            for (int i = 0; i < (first & 0x7f); i++) {
                int b = in.readUnsignedByte();
                head.write(b);
                len = (len << 8) | b;
            }
        }
        if (len > 64L * 1024 * 1024) {
            throw new EOFException("request too long");
        }
        byte[] body = new byte[(int) len];
        in.readFully(body);
        head.write(body);
        return head.toByteArray();
    }

    /** The reply to one request. */
    byte[] answer(byte[] der) throws IOException {
        ASN1Integer version = new ASN1Integer(1);
        int type = 0;
        ASN1Encodable[] fields;
        try {
            ASN1Sequence seq = ASN1Sequence.getInstance(der);
            version = ASN1Integer.getInstance(seq.getObjectAt(0));
            type = ASN1Integer.getInstance(seq.getObjectAt(1)).getValue().intValue();
            ASN1Sequence body = ASN1Sequence.getInstance((ASN1TaggedObject) seq.getObjectAt(2), false);
            fields = dispatch(type, body);
        } catch (StfError e) {
            fields = new ASN1Encodable[] { new ASN1Integer(e.code) };
        } catch (RuntimeException e) {
            fields = new ASN1Encodable[] { new ASN1Integer(INVALID_REQUEST) };
        } catch (IOException e) {
            fields = new ASN1Encodable[] { new ASN1Integer(SYSTEM_FAILURE) };
        }
        ASN1EncodableVector body = new ASN1EncodableVector();
        for (ASN1Encodable f : fields) {
            body.add(f);
        }
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(version);
        v.add(new ASN1Integer(type));
        v.add(new DERTaggedObject(false, type, new DERSequence(body)));
        return new DERSequence(v).getEncoded();
    }

    private ASN1Encodable[] dispatch(int type, ASN1Sequence b) throws StfError, IOException {
        long h = num(b, 0);
        if (type == 2) {
            long n = nextHandle.getAndIncrement();
            handles.add(n);
            return ok(new ASN1Integer(n));
        }
        // handle 0 is a call without a session; any other number must be open
        if (h != 0 && !handles.contains(h)) {
            throw new StfError(INVALID_REQUEST);
        }
        switch (type) {
        case 3:
            handles.remove(h);
            return ok();
        case 4:
            return ok(oct(request(oct(b, 1), (int) num(b, 2), oct(b, 3), (int) num(b, 4)).getEncoded()));
        case 5:
            return ok(oct(respond(parseRequest(oct(b, 1)), (int) num(b, 2))));
        case 9:
            return ok(oct(respond(request(oct(b, 1), (int) num(b, 2), oct(b, 3), (int) num(b, 4)), (int) num(b, 5))));
        case 6:
            verify(token(oct(b, 1)), oct(b, 4));
            return ok();
        case 7: {
            TimeStampToken t = token(oct(b, 1));
            GeneralName tsa = t.getTimeStampInfo().getTsa();
            String name = tsa != null ? X500Name.getInstance(tsa.getName()).toString() : signerCert(t).getSubject().toString();
            return ok(oct(text(name)), oct(text(time(t.getTimeStampInfo().getGenTime()))));
        }
        case 8:
            return ok(oct(detail(token(oct(b, 1)), (int) num(b, 2))));
        case 10: {
            int source = (int) num(b, 1);
            if (source != 0 && source != 1) { // only the local clock (DEF_TSATIMESOURCE_NULL / _LOCAL)
                throw new StfError(TIME_NOT_AVAILABLE);
            }
            return ok(oct(text(time(new Date()))));
        }
        case 11:
            return ok(oct(text(time(new Date()))));
        default:
            throw new StfError(INVALID_REQUEST);
        }
    }

    private TimeStampRequest request(byte[] data, int reqType, byte[] ext, int hashAlg) throws StfError {
        ASN1ObjectIdentifier alg = hashOid(hashAlg);
        TimeStampRequestGenerator g = new TimeStampRequestGenerator();
        g.setCertReq(reqType == 0);
        try {
            if (ext.length > 0) {
                Extensions exts = Extensions.getInstance(ext);
                for (ASN1ObjectIdentifier oid : exts.getExtensionOIDs()) {
                    Extension e = exts.getExtension(oid);
                    g.addExtension(oid, e.isCritical(), e.getParsedValue());
                }
            }
            MessageDigest md = MessageDigest.getInstance(alg.getId(), BouncyCastleProvider.PROVIDER_NAME);
            return g.generate(alg, md.digest(data), new BigInteger(64, random));
        } catch (IOException | IllegalArgumentException e) {
            throw new StfError(INVALID_DATAFORMAT);
        } catch (Exception e) {
            throw new StfError(SYSTEM_FAILURE);
        }
    }

    private static TimeStampRequest parseRequest(byte[] der) throws StfError {
        try {
            return new TimeStampRequest(der);
        } catch (IOException | RuntimeException e) {
            throw new StfError(INVALID_REQUEST);
        }
    }

    /** A DER TimeStampResp for the request, signed as signAlg says (granted, or rejected by BC's checks). */
    private byte[] respond(TimeStampRequest req, int signAlg) throws StfError {
        KeyPair key;
        X509CertificateHolder cert;
        String alg;
        if (signAlg == SGD_SM3_SM2) {
            key = sm2Key;
            cert = sm2Cert;
            alg = "SM3withSM2";
        } else if ((signAlg & 0xffff0000) == SGD_RSA) {
            key = rsaKey;
            cert = rsaCert;
            alg = rsaAlg(signAlg & 0xffff);
        } else {
            throw new StfError(INVALID_ALG);
        }
        try {
            DigestCalculator sha1 = new JcaDigestCalculatorProviderBuilder().build()
                    .get(new AlgorithmIdentifier(OIWObjectIdentifiers.idSHA1));
            TimeStampTokenGenerator tg = new TimeStampTokenGenerator(new JcaSimpleSignerInfoGeneratorBuilder()
                    .setProvider(BouncyCastleProvider.PROVIDER_NAME).build(alg, key.getPrivate(), cert), sha1, POLICY);
            tg.addCertificates(new CollectionStore<>(Collections.singletonList(cert)));
            tg.setTSA(new GeneralName(cert.getSubject()));
            tg.setAccuracySeconds(1);
            TimeStampResponseGenerator rg = new TimeStampResponseGenerator(tg, TSPAlgorithms.ALLOWED);
            return rg.generate(req, BigInteger.valueOf(serial.incrementAndGet()), new Date()).getEncoded();
        } catch (Exception e) {
            throw new StfError(SYSTEM_FAILURE);
        }
    }

    private static String rsaAlg(int hash) throws StfError {
        switch (hash) {
        case 0x02: return "SHA1withRSA";
        case 0x04: return "SHA256withRSA";
        case 0x08: return "SHA512withRSA";
        case 0x10: return "SHA224withRSA";
        case 0x20: return "SHA384withRSA";
        default: throw new StfError(INVALID_ALG);
        }
    }

    private static ASN1ObjectIdentifier hashOid(int hashAlg) throws StfError {
        switch (hashAlg) {
        case 0x01: return GMObjectIdentifiers.sm3;
        case 0x02: return TSPAlgorithms.SHA1;
        case 0x04: return TSPAlgorithms.SHA256;
        case 0x08: return TSPAlgorithms.SHA512;
        case 0x10: return TSPAlgorithms.SHA224;
        case 0x20: return TSPAlgorithms.SHA384;
        default: throw new StfError(INVALID_ALG);
        }
    }

    /** The token of a granted DER TimeStampResp. */
    private static TimeStampToken token(byte[] resp) throws StfError {
        try {
            TimeStampToken t = new TimeStampResponse(resp).getTimeStampToken();
            if (t == null) {
                throw new StfError(MALFORMAT);
            }
            return t;
        } catch (StfError e) {
            throw e;
        } catch (Exception e) {
            throw new StfError(MALFORMAT);
        }
    }

    /** Checks the token's signature with the given certificate, or the signer's own when none is given. */
    private void verify(TimeStampToken t, byte[] certDer) throws StfError {
        X509CertificateHolder cert;
        try {
            cert = certDer.length > 0 ? new X509CertificateHolder(certDer) : signerCert(t);
        } catch (IOException | RuntimeException e) {
            throw new StfError(MALFORMAT);
        }
        try {
            t.validate(new JcaSimpleSignerInfoVerifierBuilder().setProvider(BouncyCastleProvider.PROVIDER_NAME).build(cert));
        } catch (Exception e) {
            throw new StfError(INVALID_SIGNATURE);
        }
    }

    /** The signer's certificate: from the token, else one of this server's own. */
    @SuppressWarnings("unchecked")
    private X509CertificateHolder signerCert(TimeStampToken t) throws StfError {
        for (Object c : t.getCertificates().getMatches(t.getSID())) {
            return (X509CertificateHolder) c;
        }
        for (X509CertificateHolder c : new X509CertificateHolder[] { sm2Cert, rsaCert }) {
            if (t.getSID().match(c)) {
                return c;
            }
        }
        throw new StfError(INVALID_SIGNATURE);
    }

    /** Items 1-12 of STF_GetTSDetail (ConstUtil.STF_TIME_OF_STAMP ...). */
    private byte[] detail(TimeStampToken t, int item) throws StfError {
        try {
            switch (item) {
            case 1: return text(time(t.getTimeStampInfo().getGenTime()));
            case 2: return rdn(t, BCStyle.CN);
            case 3: return t.getTimeStampInfo().getMessageImprintDigest();
            case 4: return signerCert(t).getEncoded();
            case 5: {
                ASN1EncodableVector chain = new ASN1EncodableVector();
                chain.add(signerCert(t).toASN1Structure());
                return new DERSequence(chain).getEncoded();
            }
            case 6: return text("LOCAL");
            case 7: {
                Accuracy a = t.getTimeStampInfo().toASN1Structure().getAccuracy();
                if (a == null) {
                    throw new StfError(NO_SUCH_ITEM);
                }
                return text(num(a.getSeconds()) + "s " + num(a.getMillis()) + "ms " + num(a.getMicros()) + "us");
            }
            case 8: return text(t.getCertificates().getMatches(null).isEmpty() ? "1" : "0");
            case 9: return rdn(t, BCStyle.C);
            case 10: return rdn(t, BCStyle.O);
            case 11: return rdn(t, BCStyle.L);
            case 12: return rdn(t, BCStyle.E);
            default: throw new StfError(INVALID_ITEM);
            }
        } catch (IOException e) {
            throw new StfError(SYSTEM_FAILURE);
        }
    }

    private byte[] rdn(TimeStampToken t, ASN1ObjectIdentifier attr) throws StfError {
        RDN[] rdns = signerCert(t).getSubject().getRDNs(attr);
        if (rdns.length == 0) {
            throw new StfError(NO_SUCH_ITEM);
        }
        return text(IETFUtils.valueToString(rdns[0].getFirst().getValue()));
    }

    private static int num(ASN1Integer i) {
        return i == null ? 0 : i.getValue().intValue();
    }

    private static long num(ASN1Sequence b, int i) {
        return ASN1Integer.getInstance(b.getObjectAt(i)).getValue().longValue();
    }

    private static byte[] oct(ASN1Sequence b, int i) {
        return ASN1OctetString.getInstance(b.getObjectAt(i)).getOctets();
    }

    private static DEROctetString oct(byte[] data) {
        return new DEROctetString(data);
    }

    private static byte[] text(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    private static String time(Date d) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(d);
    }

    private static ASN1Encodable[] ok(ASN1Encodable... data) {
        ASN1Encodable[] r = new ASN1Encodable[data.length + 1];
        r[0] = new ASN1Integer(0);
        System.arraycopy(data, 0, r, 1, data.length);
        return r;
    }
}
