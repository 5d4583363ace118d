package com.sc.kmip.client;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.math.BigInteger;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.CompletableFuture;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.jce.ECNamedCurveTable;
import org.bouncycastle.jce.spec.ECParameterSpec;
import org.bouncycastle.jce.spec.ECPublicKeySpec;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.util.encoders.Hex;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sc.kmip.attributes.CryptographicAlgorithm;
import com.sc.kmip.attributes.CryptographicLength;
import com.sc.kmip.attributes.CryptographicParameters;
import com.sc.kmip.attributes.Name;
import com.sc.kmip.attributes.ObjectGroup;
import com.sc.kmip.attributes.PrivateKeyUniqueIdentifier;
import com.sc.kmip.attributes.PublicKeyUniqueIdentifier;
import com.sc.kmip.attributes.UniqueIdentifier;
import com.sc.kmip.attributes.XBigDataParam;
import com.sc.kmip.container.KMIPBatch;
import com.sc.kmip.container.KMIPContainer;
import com.sc.kmip.kmipenum.EnumBlockCipherMode;
import com.sc.kmip.kmipenum.EnumCryptographicAlgorithm;
import com.sc.kmip.kmipenum.EnumResultReason;
import com.sc.kmip.objects.base.Attribute;
import com.sc.kmip.objects.managed.Certificate;
import com.sc.kmip.operationparameters.ProtocolVersion;
import com.sc.kmip.operationparameters.ValidityIndicator;
import com.sc.kmip.process.decoder.KMIPDecoderException;
import com.sc.kmip.stubserver.KmsServer;
import com.sc.kmip.types.KMIPTextString;
import com.selnelix.cert.impl.ZAYKSDFDEVICEServiceImpl;
import com.selnelix.cert.provider.sinocipher.ECCSignature;
import com.selnelix.cert.provider.sinocipher.ECCrefPublicKey;

/**
 * The KMSClient jobs and the key push agent it starts, against the KMS stand-in on 127.0.0.1 and the
 * MMK card stand-in; results checked with BouncyCastle/JCA.
 */
class KMSClientTest {

    /**
     * Short aliases for the algorithm codes used as the first element of the spec rows below.
     */
    static final int SM4 = EnumCryptographicAlgorithm.SM4, AES = EnumCryptographicAlgorithm.AES;

    /**
     * JUnit creates a new temporary folder for each test instance, and the generated ini is
     * written there.
     */
    @TempDir
    Path dir;
    KmsServer server;
    KMSClient client;

    /**
     * A new server and client are built per test, so no keys, names or links carry over between
     * tests. Port 0 lets the server pick a free port, which is read back through getPort.
     */
    @BeforeEach
    void start() throws Exception {
        server = new KmsServer(0, -1);
        client = new KMSClient(ini(server.getPort()));
    }

    @AfterEach
    void stop() throws Exception {
        server.close();
    }

    String ini(int port) throws Exception {
        File ini = dir.resolve("kmc.ini").toFile();
        Files.write(ini.toPath(), ("[ErrorLog]\nlogfile=kmc.log\nlevel=0\n[Global]\nProtocol=TCP\n"
                + "[Timeout]\nconnect=2\nservice=5\nheartbeat=30\n[KMC1]\nip=127.0.0.1\nKMIP_Port=" + port + "\n").getBytes());
        return ini.getPath();
    }

    @Test
    void symmetricKeyEncryptDecryptRoundTrip() throws Exception {
        // Each row holds the algorithm, the key length in bits and the block cipher mode: SM4-128
        // in ECB and AES-256 in CBC.
        for (int[] spec : new int[][] { { SM4, 128, EnumBlockCipherMode.ECB }, { AES, 256, EnumBlockCipherMode.CBC } }) {
            // The key is created and then activated, because lifecycleStates shows that encryption
            // is refused before activation.
            String id = ok(client.createSymmetricKey(null, attrs(new CryptographicAlgorithm(spec[0]),
                    new CryptographicLength(spec[1]), new Name(new KMIPTextString("k" + spec[1]), 1)), null)).getUniqueIdentifier();
            ok(client.activate(null, id));
            byte[] key = material(ok(client.get(null, id)));
            // The material length in bytes is bits / 8, so 16 for SM4-128 and 32 for AES-256.
            assertEquals(spec[1] / 8, key.length);
            CryptographicParameters cp = new CryptographicParameters();
            cp.setBlockCipherMode(new EnumBlockCipherMode(spec[2]));
            // The 23-byte text pads to 32 bytes under PKCS5, so ECB output is 32 bytes and CBC
            // output is 48 bytes including the IV.
            byte[] plain = ("secret data for key " + spec[1]).getBytes(StandardCharsets.UTF_8);
            byte[] enc = ok(client.encrypt(null, id, b64(plain), cp)).getData().getValue().getValue();
            String alg = spec[0] == SM4 ? "SM4" : "AES";
            // The server's ciphertext is decrypted locally with the fetched key, so a pass means
            // the server used standard SM4 or AES with PKCS5 padding in the chosen mode.
            Cipher c = Cipher.getInstance(alg + (spec[2] == EnumBlockCipherMode.CBC ? "/CBC/PKCS5Padding" : "/ECB/PKCS5Padding"), "BC");
            if (spec[2] == EnumBlockCipherMode.CBC) { // the IV goes in front of the ciphertext
                c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, alg), new IvParameterSpec(Arrays.copyOf(enc, 16)));
                // The first 16 bytes are the IV, so decryption starts at offset 16 and covers the
                // remaining length.
                assertArrayEquals(plain, c.doFinal(enc, 16, enc.length - 16));
            } else {
                c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, alg));
                assertArrayEquals(plain, c.doFinal(enc));
            }
            // The client's own decrypt must invert its encrypt when given the same parameters.
            assertArrayEquals(plain, ok(client.decrypt(null, id, b64(enc), cp)).getData().getValue().getValue());
        }
    }

    @Test
    void reKeyAndDeriveKey() throws Exception {
        // An SM4-128 key named "rotating" serves for both the re-key and the derivation checks.
        String id = ok(client.createSymmetricKey(null, attrs(new CryptographicAlgorithm(SM4), new CryptographicLength(128),
                new Name(new KMIPTextString("rotating"), 1)), null)).getUniqueIdentifier();
        ok(client.activate(null, id));
        byte[] base = material(ok(client.get(null, id)));
        // Re-key must give a new object whose material differs from the old one.
        String next = ok(client.reKey(null, id)).getUniqueIdentifier();
        assertNotEquals(id, next);
        assertFalse(Arrays.equals(base, material(ok(client.get(null, next)))));
        // After re-key the name belongs only to the replacement, and locating by the old
        // identifier with these arguments also yields exactly the replacement.
        assertEquals(Arrays.asList(next), ids(client.locateUseKeyName("rotating")));
        assertEquals(Arrays.asList(next), ids(client.locateUseUuid(2, 0x107, id)));

        byte[] data = "derivation data".getBytes();
        String derived = ok(client.deriveKey(null, id, b64(data), 2, new ArrayList<>(), null)).getUniqueIdentifier();
        // The expected derived key is the first 16 bytes of SM3 over the base key followed by the
        // data, because update(base) then digest(data) hashes the concatenation. The 32-byte
        // digest is cut to 16 bytes, the size of a 128-bit key.
        MessageDigest sm3 = MessageDigest.getInstance("SM3", "BC");
        sm3.update(base);
        assertArrayEquals(Arrays.copyOf(sm3.digest(data), 16), material(ok(client.get(null, derived))));
    }

    @Test
    void keyPairSignVerifyAndChangedSignatureRejected() throws Exception {
        // There are two rows, SM2 with 256 bits and RSA with 2048 bits. Both halves of each pair
        // are activated before signing and verifying.
        for (int[] spec : new int[][] { { EnumCryptographicAlgorithm.SM2, 256 }, { EnumCryptographicAlgorithm.RSA, 2048 } }) {
            KMIPBatch pair = ok(client.createKeyPair(null, attrs(new CryptographicAlgorithm(spec[0]), new CryptographicLength(spec[1])),
                    new ArrayList<>(), new ArrayList<>(), null));
            // Create Key Pair answers with both identifiers in one batch item.
            String priv = pair.getAttribute(PrivateKeyUniqueIdentifier.class).getValues()[0].getValueString();
            String pub = pair.getAttribute(PublicKeyUniqueIdentifier.class).getValues()[0].getValueString();
            ok(client.activate(null, priv));
            ok(client.activate(null, pub));
            byte[] data = ("to be signed " + spec[0]).getBytes();
            byte[] sig = ok(client.sign(null, priv, b64(data), null)).getSignatureData().getValue().getValue();

            boolean sm2 = spec[0] == EnumCryptographicAlgorithm.SM2;
            Signature v = Signature.getInstance(sm2 ? "SM3withSM2" : "SHA256withRSA", "BC");
            // The public key material is parsed as an X.509 SubjectPublicKeyInfo encoding, so a
            // local verifier is built from it. The algorithm matches the key: SM3withSM2 for SM2,
            // SHA256withRSA for RSA.
            v.initVerify(KeyFactory.getInstance(sm2 ? "EC" : "RSA", "BC").generatePublic(new X509EncodedKeySpec(material(ok(client.get(null, pub))))));
            v.update(data);
            assertTrue(v.verify(sig));
            // Server-side verification must report "1" for the signature just checked locally.
            // After the low bit of its middle byte is flipped, it must report "2".
            assertEquals("1", validity(client.signVerify(null, pub, b64(data), b64(sig), null)));
            sig[sig.length / 2] ^= 1;
            assertEquals("2", validity(client.signVerify(null, pub, b64(data), b64(sig), null)));

            // Encrypting with the public key and decrypting with the private key, both with null
            // parameters, must round trip.
            byte[] enc = ok(client.encrypt(null, pub, b64(data), null)).getData().getValue().getValue();
            assertArrayEquals(data, ok(client.decrypt(null, priv, b64(enc), null)).getData().getValue().getValue());
        }
    }

    @Test
    void registerAndLocate() throws Exception {
        // A 16-byte key of all 7s is registered under the name "imported".
        byte[] key = new byte[16];
        Arrays.fill(key, (byte) 7);
        String id = ok(client.registerSymmetricKey(null, b64(key), attrs(new Name(new KMIPTextString("imported"), 1)), SM4, 128, null))
                .getUniqueIdentifier();
        assertEquals(Arrays.asList(id), ids(client.locateUseKeyName("imported")));
        // Both locate calls find the key by name. An unknown name gives an empty list rather than
        // a failure, since ids still passes the reply through ok.
        assertEquals(Arrays.asList(id), ids(client.locateUserKey(null, "imported")));
        assertArrayEquals(key, material(ok(client.get(null, id))));
        assertEquals(0, ids(client.locateUseKeyName("nobody")).size());

        // A locally generated SM2 pair is registered as separate private and public objects. The
        // public one is registered with the private identifier, which lets locateUseUuid with
        // these arguments find the public key from the private one.
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("EC", "BC");
        kpg.initialize(new ECGenParameterSpec("sm2p256v1"));
        KeyPair kp = kpg.generateKeyPair();
        String priv = ok(client.registerPrivateKey(null, b64(kp.getPrivate().getEncoded()), new ArrayList<>(),
                EnumCryptographicAlgorithm.SM2, 256, null)).getUniqueIdentifier();
        String pub = ok(client.registerPublicKey(null, b64(kp.getPublic().getEncoded()), new ArrayList<>(), priv,
                EnumCryptographicAlgorithm.SM2, 256, null)).getUniqueIdentifier();
        assertEquals(Arrays.asList(pub), ids(client.locateUseUuid(3, 259, priv)));
        // Secret data is read back through the same key-block path that material uses for keys.
        String secret = ok(client.registerSecretData(null, b64("password".getBytes()), new ArrayList<>(), null)).getUniqueIdentifier();
        assertArrayEquals("password".getBytes(), material(ok(client.get(null, secret))));

        // keys marked ready and active
        ok(client.addAttribute(null, id, "Xkeyready", "true"));
        ok(client.addAttribute(null, pub, "Xkeyready", "true"));
        ok(client.activate(null, id));
        // Both id and pub are marked ready, but only id is activated, and the locate must return
        // id alone.
        assertEquals(Arrays.asList(id), ids(client.locateMysqlKey(null)));
    }

    @Test
    void concurrentGetsEachReturnTheirOwnKey() throws Exception {
        // The two keys have material of all 0s and all 1s, so the first byte tells which key came
        // back.
        String[] ids = new String[2];
        for (int i = 0; i < 2; i++) {
            byte[] key = new byte[16];
            Arrays.fill(key, (byte) i);
            ids[i] = ok(client.registerSymmetricKey(null, b64(key), new ArrayList<>(), SM4, 128, null)).getUniqueIdentifier();
        }
        CompletableFuture<?>[] runs = new CompletableFuture<?>[2];
        for (int i = 0; i < 2; i++) {
            final int n = i;
            // Two threads share one client, and each fetches its own key 50 times. A mixed-up
            // reply would show the other key's first byte.
            runs[i] = CompletableFuture.runAsync(() -> {
                for (int j = 0; j < 50; j++) {
                    try {
                        assertEquals(n, material(ok(client.get(null, ids[n])))[0]);
                    } catch (Exception e) {
                        // A failed assertion or error completes the future exceptionally, and
                        // allOf(...).get() below rethrows it, which fails the test.
                        throw new AssertionError(e);
                    }
                }
            });
        }
        CompletableFuture.allOf(runs).get();
    }

    @Test
    void attributesLinksAndUsageLimits() throws Exception {
        String id = ok(client.createSymmetricKey(null, attrs(new CryptographicAlgorithm(AES), new CryptographicLength(128)), null))
                .getUniqueIdentifier();
        // Name, Object Group, the big-data parameter and a usage limit of 10 are all added by
        // string attribute name and string value.
        ok(client.addAttribute(null, id, "Name", "first"));
        ok(client.addAttribute(null, id, "ObjectGroup", "payments"));
        ok(client.addAttribute(null, id, "XBigDataParam", "{\"p\":1}"));
        ok(client.addAttribute(null, id, "UsageLimits", "10"));
        // Modify replaces the name, so the old name no longer locates anything.
        ok(client.modifyAttribute(null, id, "Name", "renamed"));
        assertEquals(Arrays.asList(id), ids(client.locateUseKeyName("renamed")));
        assertEquals(0, ids(client.locateUseKeyName("first")).size());

        KMIPBatch attrs = ok(client.getAttributes(null, id, new ArrayList<>(Arrays.asList("ObjectGroup", "Name"))));
        assertEquals("payments", attrs.getAttribute(ObjectGroup.class).getValues()[0].getValueString());
        assertEquals("renamed", attrs.getAttribute(Name.class).getValues()[0].getValueString());
        assertEquals("{\"p\":1}", ok(client.getBigDataParam(null, id)).getAttribute(XBigDataParam.class).getValues()[0].getValueString());
        assertEquals("payments", ok(client.get(null, id, "ObjectGroup")).getAttribute(ObjectGroup.class).getValues()[0].getValueString());
        ArrayList<String> names = new ArrayList<>();
        // The attribute list reports KMIP names with spaces, and the big-data attribute with an x-
        // prefix, unlike the names passed to addAttribute.
        for (Attribute a : ok(client.getAttributeList(null, id)).getAttributes()) {
            names.add(a.getAttributeName());
        }
        assertTrue(names.containsAll(Arrays.asList("Object Group", "x-XBigDataParam", "Usage Limits", "State")), names.toString());

        // Deleting index 0 removes the only Object Group, so a second delete finds nothing and
        // fails with ITEM_NOT_FOUND.
        ok(client.deleteAttribute(null, id, "ObjectGroup", 0));
        assertNull(ok(client.getAttributes(null, id, new ArrayList<>(Arrays.asList("ObjectGroup")))).getAttribute(ObjectGroup.class));
        assertEquals(EnumResultReason.ITEM_NOT_FOUND, failed(client.deleteAttribute(null, id, "ObjectGroup", 0)));

        String other = ok(client.createSymmetricKey(null, attrs(new CryptographicAlgorithm(SM4), new CryptographicLength(128)), null))
                .getUniqueIdentifier();
        // A link from id to other with this link type makes id findable from other until the link
        // is deleted.
        ok(client.addLink(null, id, 0x108, other));
        assertEquals(Arrays.asList(id), ids(client.locateUseUuid(2, 0x108, other)));
        ok(client.deleteLink(null, id, 0x108, other));
        assertEquals(0, ids(client.locateUseUuid(2, 0x108, other)).size());

        ok(client.activate(null, id));
        // The key has a usage limit of 10. A check of 10 passes, then 8 are allocated; afterwards
        // a check of 2 passes, while a check of 3 and a further allocation of 3 are both denied.
        // The assertions thus expect 2 units to remain and the checks to consume none.
        ok(client.check(null, id, 10));
        ok(client.getUsageAllocation(null, id, 8));
        ok(client.check(null, id, 2));
        assertEquals(EnumResultReason.PERMISSION_DENIED, failed(client.check(null, id, 3)));
        assertEquals(EnumResultReason.PERMISSION_DENIED, failed(client.getUsageAllocation(null, id, 3)));
    }

    @Test
    void lifecycleStates() throws Exception {
        // One key is walked through its states, checking which operations each state permits.
        String id = ok(client.createSymmetricKey(null, attrs(new CryptographicAlgorithm(SM4), new CryptographicLength(128)), null))
                .getUniqueIdentifier();
        String data = b64("lifecycle".getBytes());
        assertEquals(EnumResultReason.PERMISSION_DENIED, failed(client.encrypt(null, id, data, null)));
        ok(client.activate(null, id));
        String enc = b64(ok(client.encrypt(null, id, data, null)).getData().getValue().getValue());
        // An active key cannot be destroyed, so it is revoked first.
        assertEquals(EnumResultReason.PERMISSION_DENIED, failed(client.destroy(null, id)));
        ok(client.revoke(null, id));
        // Once revoked, the key no longer encrypts but still decrypts data encrypted while it was
        // active.
        assertEquals(EnumResultReason.PERMISSION_DENIED, failed(client.encrypt(null, id, data, null)));
        assertEquals(data, b64(ok(client.decrypt(null, id, enc, null)).getData().getValue().getValue()));
        ok(client.archive(null, id));
        // An archived object refuses Get until it is recovered.
        assertEquals(EnumResultReason.OBJECT_ARCHIVED, failed(client.get(null, id)));
        ok(client.recover(null, id));
        ok(client.get(null, id));
        ok(client.destroy(null, id));
        // After destroy, Get is denied but the attributes remain readable. The State value read
        // from the second attribute of the reply must be "5".
        assertEquals(EnumResultReason.PERMISSION_DENIED, failed(client.get(null, id)));
        KMIPBatch state = ok(client.getAttributes(null, id, new ArrayList<>(Arrays.asList("State"))));
        assertEquals("5", state.getAttributes().get(1).getValues()[0].getValueString());
    }

    @Test
    void wrappedGet() throws Exception {
        // An AES-256 key is fetched wrapped twice: once by a KEK held on the server and once by
        // raw key bytes sent with the request. Only the KEK is activated.
        String key = ok(client.createSymmetricKey(null, attrs(new CryptographicAlgorithm(AES), new CryptographicLength(256)), null))
                .getUniqueIdentifier();
        String kek = ok(client.createSymmetricKey(null, attrs(new CryptographicAlgorithm(SM4), new CryptographicLength(128)), null))
                .getUniqueIdentifier();
        ok(client.activate(null, kek));
        byte[] plain = material(ok(client.get(null, key)));
        byte[] kekBytes = material(ok(client.get(null, kek)));
        Cipher sm4 = Cipher.getInstance("SM4/ECB/NoPadding", "BC");
        sm4.init(Cipher.DECRYPT_MODE, new SecretKeySpec(kekBytes, "SM4"));
        // The wrapped material must decrypt with SM4/ECB/NoPadding under the KEK back to the plain
        // 32-byte key. No padding is needed because 32 is a multiple of the 16-byte block.
        assertArrayEquals(plain, sm4.doFinal(material(ok(client.get(null, key, 1, kek, 2, 1, 6, 15)))));

        byte[] raw = new byte[16];
        Arrays.fill(raw, (byte) 0x5a);
        sm4.init(Cipher.DECRYPT_MODE, new SecretKeySpec(raw, "SM4"));
        // This is the same wrap, but the wrapping key is given as 16 bytes of 0x5a plus its
        // algorithm SM4, instead of an identifier.
        assertArrayEquals(plain, sm4.doFinal(material(ok(client.get(null, key, 1, raw, SM4, 2, 1, 6, 15)))));
    }

    @Test
    void certificateBySerialNumber() throws Exception {
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA", "BC");
        kpg.initialize(1024);
        KeyPair kp = kpg.generateKeyPair();
        // The serial number is later looked up by its hex text, "1234abcd5678".
        BigInteger sn = new BigInteger("1234abcd5678", 16);
        // A self-signed RSA certificate valid for one day (86400000 ms) is registered with Object
        // Group "ca-group".
        byte[] der = new JcaX509v3CertificateBuilder(new X500Name("CN=kms test"), sn, new Date(), new Date(System.currentTimeMillis() + 86400000L),
                new X500Name("CN=kms test"), kp.getPublic()).build(new JcaContentSignerBuilder("SHA256withRSA").build(kp.getPrivate())).getEncoded();
        String id = ok(client.registerCertificate(null, b64(der), 1, attrs(new ObjectGroup(new KMIPTextString("ca-group"))))).getUniqueIdentifier();

        // The serial lookup answers with two batch items. The first carries the identifier, and
        // the second a Get of the certificate whose DER must equal what was registered.
        KMIPContainer r = client.getCertBySn(null, sn.toString(16));
        assertEquals(2, r.getBatchCount());
        assertEquals(id, ok(r).getUniqueIdentifier());
        KMIPBatch got = r.getBatch(1);
        assertEquals("success", got.getResultStatus().getValueString());
        assertArrayEquals(der, ((Certificate) got.getManagedObject()).getCertificateValue().getValue());
        assertEquals("ca-group", client.getCertCode(null, sn.toString(16)).getBatch(1).getAttribute(ObjectGroup.class).getValues()[0].getValueString());
        // An unknown serial still yields the second item, with ITEM_NOT_FOUND as its reason.
        assertEquals(EnumResultReason.ITEM_NOT_FOUND, (int) client.getCertBySn(null, "ffff").getBatch(1).getResultReason());
    }

    @Test
    void discoverVersions() throws Exception {
        // The first two version values in the reply must read "1" and "2".
        ProtocolVersion v = ok(client.discoverVersions()).getAttribute(ProtocolVersion.class);
        assertEquals("1", v.getValues()[0].getValueString());
        assertEquals("2", v.getValues()[1].getValueString());
    }

    @Test
    void replyReadWhileServerKeepsConnectionOpen() throws Exception {
        try (ServerSocket front = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            CompletableFuture.runAsync(() -> { // passes one request to the stand-in; its own link stays open after the reply
                try (Socket c = front.accept(); Socket s = new Socket(InetAddress.getLoopbackAddress(), server.getPort())) {
                    // The relay reads the 8-byte TTLV header and takes the body length from bytes
                    // 4 to 7 as a big-endian int, then forwards header and body. For example, a
                    // header ending 00 00 00 50 forwards 80 more bytes.
                    byte[] head = c.getInputStream().readNBytes(8);
                    s.getOutputStream().write(head);
                    s.getOutputStream().write(c.getInputStream().readNBytes(ByteBuffer.wrap(head, 4, 4).getInt()));
                    s.getInputStream().transferTo(c.getOutputStream());
                    c.getInputStream().read(); // until the client closes
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            });
            HashMap<String, String> params = new HashMap<>();
            params.put("servicetimeout", "3000");
            // This client is built from a server list and a parameter map instead of an ini, and
            // servicetimeout bounds how long the reply may take.
            ok(new KMSClient(new ArrayList<>(Arrays.asList("127.0.0.1:" + front.getLocalPort())), params).discoverVersions());
        }
    }

    @Test
    void unknownIdAndServerDown() throws Exception {
        // Unknown identifiers fail with ITEM_NOT_FOUND, while an empty identifier makes the client
        // throw KMIPDecoderException instead of returning a reply.
        assertEquals(EnumResultReason.ITEM_NOT_FOUND, failed(client.get(null, "no-such-id")));
        assertEquals(EnumResultReason.ITEM_NOT_FOUND, failed(client.activate(null, "no-such-id")));
        assertThrows(KMIPDecoderException.class, () -> client.get(null, ""));
        int port;
        // Binding port 0 and closing the socket at once yields a port with no listener, so
        // connecting to it is refused with ConnectException.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        KMSClient down = new KMSClient(ini(port));
        assertThrows(ConnectException.class, () -> down.discoverVersions());
    }

    @Test
    void pushAgentImportsKeyIntoCardThatSignsUnderItsIndex() throws Exception {
        // Polls up to 100 times at 50 ms, about 5 seconds in all, for the agent link to reach the
        // server.
        for (int i = 0; i < 100 && server.getAgentCount() == 0; i++) { // the client started the agent
            Thread.sleep(50);
        }
        // odd KMIP index: SM2 signature key pair, card index 1803 / 2 = 901
        byte[] xyd = KmsServer.key("sm2", null);
        // push returns a job id, or null when there is no agent link. awaitReport waits up to
        // 10000 ms and returns a code and a message; "0" with an empty message means success.
        String job = server.push(1803, xyd);
        assertNotNull(job, "no agent link");
        assertArrayEquals(new String[] { "0", "" }, server.awaitReport(job, 10000));

        ZAYKSDFDEVICEServiceImpl card = new ZAYKSDFDEVICEServiceImpl();
        ECCrefPublicKey ref = new ECCrefPublicKey();
        assertEquals(0, card.SDF_ExportSignPublicKey_ECC(901, ref));
        byte[] data = "signed in the card".getBytes();
        ECCSignature sig = new ECCSignature();
        // pucHash builds the value to sign from the exported public key, the 16-byte ID and the
        // data.
        assertEquals(0, card.SDF_InternalSign_ECC(901, card.pucHash(ref, 1, "1234567812345678".getBytes(), data), sig));
        ECParameterSpec sm2 = ECNamedCurveTable.getParameterSpec("sm2p256v1");
        Signature v = Signature.getInstance("SM3withSM2", "BC");
        // The public point is rebuilt from the pushed bytes, with x from bytes 0–31 and y from
        // bytes 32–63, both read as unsigned.
        v.initVerify(KeyFactory.getInstance("EC", "BC").generatePublic(new ECPublicKeySpec(sm2.getCurve().createPoint(
                new BigInteger(1, Arrays.copyOf(xyd, 32)), new BigInteger(1, Arrays.copyOfRange(xyd, 32, 64))), sm2)));
        v.update(data);
        // The card returns r and s as raw unsigned bytes, while JCA verifies SM2 signatures
        // DER-encoded as a SEQUENCE of two INTEGERs, so they are wrapped before verify.
        assertTrue(v.verify(new DERSequence(new ASN1Integer[] { new ASN1Integer(new BigInteger(1, sig.r)),
                new ASN1Integer(new BigInteger(1, sig.s)) }).getEncoded()));

        // a symmetric key; a card index out of range is reported as failed
        assertEquals("0", server.awaitReport(server.push(20, new byte[16]), 10000)[0]);
        assertNotEquals("0", server.awaitReport(server.push(4001, xyd), 10000)[0]);
    }

    @Test
    void pushedKeyNotWrittenToLog() throws Exception {
        // This is the same wait for the agent link as in the test above.
        for (int i = 0; i < 100 && server.getAgentCount() == 0; i++) {
            Thread.sleep(50);
        }
        byte[] key = KmsServer.key("sm4", null);
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        PrintStream err = System.err;
        // System.err is swapped for a buffer during the push and restored in finally, even when
        // the assertion fails.
        System.setErr(new PrintStream(log, true));
        try {
            assertEquals("0", server.awaitReport(server.push(21, key), 10000)[0]);
        } finally {
            System.setErr(err);
        }
        // The captured output must not contain the key as lowercase hex, the form Hex.toHexString
        // produces.
        assertFalse(log.toString().contains(Hex.toHexString(key)));
    }

    // ---------------------------------------------------------------- helpers

    static ArrayList<Attribute> attrs(Attribute... a) {
        return new ArrayList<>(Arrays.asList(a));
    }

    static String b64(byte[] b) {
        return Base64.getEncoder().encodeToString(b);
    }

    /** The first batch item, which must have succeeded. */
    static KMIPBatch ok(KMIPContainer r) {
        // The reply's result message becomes the assertion message, so a failure shows the
        // server's reason.
        assertEquals("success", r.getResultStatus(), r.getResultMessage());
        return r.getBatch(0);
    }

    /** The Result Reason of a failed reply. */
    static int failed(KMIPContainer r) {
        assertEquals("operation failed", r.getResultStatus());
        // Only the first batch item's reason is returned.
        return r.getBatch(0).getResultReason();
    }

    static byte[] material(KMIPBatch b) {
        // This works for any managed object with a key block, including the secret data read in
        // registerAndLocate.
        return b.getManagedObject().getKeyBlock().getKeyValue().getKeyMaterial().getKeyMaterialByteString().getValue();
    }

    static ArrayList<String> ids(KMIPContainer r) {
        ArrayList<String> ids = new ArrayList<>();
        // Keeps only UniqueIdentifier attributes, in reply order, taking one value from each. A
        // locate that matches nothing yields an empty list but must still succeed.
        for (Attribute a : ok(r).getAttributes()) {
            if (a instanceof UniqueIdentifier) {
                ids.add(a.getValues()[0].getValueString());
            }
        }
        return ids;
    }

    static String validity(KMIPContainer r) {
        // Returns the verdict as text, which is "1" or "2" in the signing test.
        return ok(r).getAttribute(ValidityIndicator.class).getValues()[0].getValueString();
    }
}
