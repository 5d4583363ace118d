/*
 * Wraps the ZAYK SDF native calls in Java methods that fill buffers, turn status codes into
 * exceptions and trim each output to the length the device reports back. Init must run first,
 * because every method passes the session handle it stores, and Final releases both handles. Most
 * wrappers go through check, so they either return the success code or throw.
 * SDF_InternalEncrypt_ECC, SDF_ExternalVerify_ECC, SDF_DestroyKey and the two license calls return
 * the raw status instead. Symmetric calls add and strip a 16-byte block padding in Java, and the
 * RSA signature path builds its PKCS#1 block in Java before the device's raw private-key step.
 */
package com.selnelix.cert.provider.sinocipher;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.security.MessageDigest;

import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.DigestInfo;

/**
 * 设备管理类: one device handle and one session on the ZAYK card (ZAYKSDFLibrary). Init opens
 * both, Final closes them. The session keeps the running hash, so one object serves one caller
 * at a time (the service borrows it from a pool).
 */
public class ZAYKSDFDEVICE {

    /**
     * Device handle from SDF_OpenDevice; after Init it is used again only by Final, to close the
     * device.
     */
    private Pointer hDeviceHandle;

    /**
     * Session handle from SDF_OpenSession, passed as the first argument of every device call after
     * Init.
     */
    private Pointer hSessionHandle;

    public ZAYKSDFDEVICE() {
    }

    /**
     * Any status other than SDR_OK becomes an Exception naming the call and the code in hex; for
     * example, a status of 255 from SDF_Encrypt gives the message "SDF_Encrypt ERROR!rv=ff".
     */
    private static void check(int rv, String name) throws Exception {
        if (rv != ZAYKSDFLibrary.SDR_OK) {
            throw new Exception(name + " ERROR!rv=" + Integer.toHexString(rv));
        }
    }

    /**
     * Null is passed through, so optional inputs such as pucID or iv reach the library as a null
     * pointer rather than an empty buffer.
     */
    private static ByteBuffer wrap(byte[] data) {
        return data == null ? null : ByteBuffer.wrap(data);
    }

    /**
     * Copies the first len bytes of a buffer still at position 0, which is where the device wrote;
     * if the reported length is larger than the buffer, get throws BufferUnderflowException
     * instead of reading past the end.
     */
    private static byte[] head(ByteBuffer buf, int len) {
        byte[] out = new byte[len];
        buf.get(out, 0, len);
        return out;
    }

    /**
     * Opens the device, then a session on it; if the session fails, the device is closed before
     * check throws. The fields are set only after both calls succeed, so a failed Init leaves them
     * unchanged. The return value is the session status.
     */
    public int Init() throws Exception {
        PointerByReference phDeviceHandle = new PointerByReference();
        check(ZAYKSDFLibrary.SDF_OpenDevice(phDeviceHandle), "SDF_OpenDevice");
        PointerByReference phSessionHandle = new PointerByReference();
        int rv = ZAYKSDFLibrary.SDF_OpenSession(phDeviceHandle.getValue(), phSessionHandle);
        if (rv != 0) {
            ZAYKSDFLibrary.SDF_CloseDevice(phDeviceHandle.getValue());
            check(rv, "SDF_OpenSession");
        }
        hDeviceHandle = phDeviceHandle.getValue();
        hSessionHandle = phSessionHandle.getValue();
        return rv;
    }

    /**
     * Closes the session before the device; if closing the session fails, check throws and the
     * device close is not reached. Returns the device-close status.
     */
    public int Final() throws Exception {
        check(ZAYKSDFLibrary.SDF_CloseSession(hSessionHandle), "SDF_CloseSession");
        int rv = ZAYKSDFLibrary.SDF_CloseDevice(hDeviceHandle);
        check(rv, "SDF_CloseDevice");
        return rv;
    }

    /**
     * The length check stops the device from being asked to write uiLength bytes into a smaller
     * array.
     */
    public int SDF_GenerateRandom(int uiLength, byte[] random) throws Exception {
        if (random.length < uiLength) {
            throw new Exception("random.length < uiLength");
        }
        int rv = ZAYKSDFLibrary.SDF_GenerateRandom(hSessionHandle, uiLength, ByteBuffer.wrap(random));
        check(rv, "SDF_GenerateRandom");
        return rv;
    }

    public int SDF_GenerateKeyPair_ECC(int uiAlgID, int uiKeyBits, ECCrefPublicKey pucPublicKey, ECCrefPrivateKey pucPrivateKey) throws Exception {
        int rv = ZAYKSDFLibrary.SDF_GenerateKeyPair_ECC(hSessionHandle, uiAlgID, uiKeyBits, pucPublicKey, pucPrivateKey);
        check(rv, "SDF_GenerateKeyPair_ECC");
        return rv;
    }

    /**
     * uiKeyCurve is an ECCCURVE id; the library takes it in its uiKeyBits place.
     */
    public int SDF_GenerateKeyPair_ExECC(int uiAlgID, int uiKeyCurve, ExECCrefPublicKey pucPublicKey, ExECCrefPrivateKey pucPrivateKey) throws Exception {
        int rv = ZAYKSDFLibrary.SDF_GenerateKeyPair_ExECC(hSessionHandle, uiAlgID, uiKeyCurve, pucPublicKey, pucPrivateKey);
        check(rv, "SDF_GenerateKeyPair_ExECC");
        return rv;
    }

    public int SDF_GenerateKeyPair_RSA(int uiKeyBits, RSArefPublicKey pucPublicKey, RSArefPrivateKey pucPrivateKey) throws Exception {
        int rv = ZAYKSDFLibrary.SDF_GenerateKeyPair_RSA(hSessionHandle, uiKeyBits, pucPublicKey, pucPrivateKey);
        check(rv, "SDF_GenerateKeyPair_RSA");
        return rv;
    }

    /**
     * 生成会话密钥并用内部ECC公钥加密输出，同时返回密钥句柄。
     */
    public int SDF_GenerateKeyWithIPK_ECC(int uiIPKIndex, int uiKeyBits, ZAYKDEVICEECCCipher pucKey, PointerByReference phKeyHandle) throws Exception {
        // The handle left in phKeyHandle is the kind SDF_DestroyKey releases.
        int rv = ZAYKSDFLibrary.SDF_GenerateKeyWithIPK_ECC(hSessionHandle, uiIPKIndex, uiKeyBits, pucKey, phKeyHandle);
        check(rv, "SDF_GenerateKeyWithIPK_ECC");
        return rv;
    }

    /**
     * The three export methods read the signing public key at uiKeyIndex into the given structure;
     * they differ only in the structure and the library call (SM2, other ECC curves, RSA).
     */
    public int SDF_ExportSignPublicKey_ECC(int uiKeyIndex, ECCrefPublicKey pucPublicKey) throws Exception {
        int rv = ZAYKSDFLibrary.SDF_ExportSignPublicKey_ECC(hSessionHandle, uiKeyIndex, pucPublicKey);
        check(rv, "SDF_ExportSignPublicKey_ECC");
        return rv;
    }

    public int SDF_ExportSignPublicKey_ExECC(int uiKeyIndex, ExECCrefPublicKey pucPublicKey) throws Exception {
        int rv = ZAYKSDFLibrary.SDF_ExportSignPublicKey_ExECC(hSessionHandle, uiKeyIndex, pucPublicKey);
        check(rv, "SDF_ExportSignPublicKey_ExECC");
        return rv;
    }

    public int SDF_ExportSignPublicKey_RSA(int uiKeyIndex, RSArefPublicKey pucPublicKey) throws Exception {
        int rv = ZAYKSDFLibrary.SDF_ExportSignPublicKey_RSA(hSessionHandle, uiKeyIndex, pucPublicKey);
        check(rv, "SDF_ExportSignPublicKey_RSA");
        return rv;
    }

    /**
     * 使用内部ECC公钥加密数据；返回设备状态码，由调用方判断。
     */
    public int SDF_InternalEncrypt_ECC(int uiIPKIndex, int uiAlgID, byte[] data, ZAYKDEVICEECCCipher pucEncData) {
        // data longer than ZAYKDEVICEECCCipher.MAX_CIPHER_LEN bytes cannot fit in pucEncData.C.
        return ZAYKSDFLibrary.SDF_InternalEncrypt_ECC(hSessionHandle, uiIPKIndex, uiAlgID, ByteBuffer.wrap(data), data.length, pucEncData);
    }

    /**
     * 使用内部ECC私钥解密，返回明文。
     */
    public byte[] SDF_InternalDecrypt_ECC(int uiISKIndex, int uiAlgID, ZAYKDEVICEECCCipher pucEncData) throws Exception {
        // The plaintext buffer is sized to L, the length of C, because SM2 plaintext is as long as
        // C2; for example, L = 20 gives a 20-byte buffer. Math.max keeps a negative L from
        // reaching allocate, which would throw.
        ByteBuffer pucData = ByteBuffer.allocate(Math.max(pucEncData.L, 0));
        IntBuffer puiDataLength = IntBuffer.allocate(1);
        // The length is in/out: the capacity goes in, the device writes back the plaintext length,
        // and head trims the output to it.
        puiDataLength.put(0, pucData.capacity());
        int rv = ZAYKSDFLibrary.SDF_InternalDecrypt_ECC(hSessionHandle, uiISKIndex, uiAlgID, pucEncData, pucData, puiDataLength);
        check(rv, "SDF_InternalDecrypt_ECC");
        return head(pucData, puiDataLength.get(0));
    }

    public int SDF_ExternalEncrypt_ECC(int uiAlgID, ECCrefPublicKey pucPublicKey, byte[] data, ZAYKDEVICEECCCipher pucEncData) throws Exception {
        int rv = ZAYKSDFLibrary.SDF_ExternalEncrypt_ECC(hSessionHandle, uiAlgID, pucPublicKey, ByteBuffer.wrap(data), data.length, pucEncData);
        check(rv, "SDF_ExternalEncrypt_ECC");
        return rv;
    }

    /**
     * 使用内部私钥对摘要签名。
     */
    public int SDF_InternalSign_ECC(int uiISKIndex, byte[] data, ECCSignature pucSignature) throws Exception {
        // data goes to the device unchanged, with no hashing here; for example, the 32-byte SM3
        // value from SDF_HashFinal after SDF_HashInit with the signer's key and ID.
        int rv = ZAYKSDFLibrary.SDF_InternalSign_ECC(hSessionHandle, uiISKIndex, ByteBuffer.wrap(data), data.length, pucSignature);
        check(rv, "SDF_InternalSign_ECC");
        return rv;
    }

    public int SDF_InternalSign_ExECC(int uiISKIndex, byte[] data, ExECCSignature pucSignature) throws Exception {
        int rv = ZAYKSDFLibrary.SDF_InternalSign_ExECC(hSessionHandle, uiISKIndex, ByteBuffer.wrap(data), data.length, pucSignature);
        check(rv, "SDF_InternalSign_ExECC");
        return rv;
    }

    /**
     * 使用外部公钥验签；返回设备状态码，0为验签通过 (SDR_VERIFYERR when the signature does not match).
     */
    public int SDF_ExternalVerify_ECC(int uiAlgID, ECCrefPublicKey pucPublicKey, byte[] data, ECCSignature pucSignature) {
        return ZAYKSDFLibrary.SDF_ExternalVerify_ECC(hSessionHandle, uiAlgID, pucPublicKey, ByteBuffer.wrap(data), data.length, pucSignature);
    }

    /**
     * 杂凑运算初始化。With alg SM3 and a public key, the device first hashes the SM2 Z value of
     * that key and pucID.
     */
    public int SDF_HashInit(int uiAlgID, ECCrefPublicKey pucPublicKey, byte[] pucID) throws Exception {
        // A null pucID is sent as a null pointer with length 0. SDF_HashInit, SDF_HashUpdate and
        // SDF_HashFinal must run in that order on the same object.
        int rv = ZAYKSDFLibrary.SDF_HashInit(hSessionHandle, uiAlgID, pucPublicKey, wrap(pucID), pucID == null ? 0 : pucID.length);
        check(rv, "SDF_HashInit");
        return rv;
    }

    public int SDF_HashUpdate(byte[] pucData) throws Exception {
        // May be called repeatedly to feed the data in pieces; an empty array sends length 0.
        int rv = ZAYKSDFLibrary.SDF_HashUpdate(hSessionHandle, ByteBuffer.wrap(pucData), pucData.length);
        check(rv, "SDF_HashUpdate");
        return rv;
    }

    /**
     * Writes the hash into pucHash and returns its length.
     */
    public int SDF_HashFinal(byte[] pucHash) throws Exception {
        // The length is in/out: pucHash.length goes in as the space available and the device
        // writes the hash length back. For example, SM3 into a 64-byte array returns 32, and the
        // bytes past 32 are not part of the hash.
        IntBuffer puiHashLength = IntBuffer.allocate(1);
        puiHashLength.put(0, pucHash.length);
        check(ZAYKSDFLibrary.SDF_HashFinal(hSessionHandle, ByteBuffer.wrap(pucHash), puiHashLength), "SDF_HashFinal");
        return puiHashLength.get(0);
    }

    public int SDF_ImportKey(byte[] key, PointerByReference phKeyHandle) throws Exception {
        // The handle written to phKeyHandle is what SDF_Encrypt, SDF_Decrypt_Pad and
        // SDF_DestroyKey take.
        int rv = ZAYKSDFLibrary.SDF_ImportKey(hSessionHandle, ByteBuffer.wrap(key), key.length, phKeyHandle);
        check(rv, "SDF_ImportKey");
        return rv;
    }

    /**
     * Releases a key handle from SDF_ImportKey or another key call; a null handle (no key was
     * made) is skipped. Returns the device status code.
     */
    public int SDF_DestroyKey(Pointer hKeyHandle) {
        return hKeyHandle == null ? 0 : ZAYKSDFLibrary.SDF_DestroyKey(hSessionHandle, hKeyHandle);
    }

    /**
     * Pads with paddingByte, then encrypts with the key handle.
     */
    public byte[] SDF_Encrypt(Pointer hKeyHandle, int uiAlgID, byte[] iv, byte[] data) throws Exception {
        // Padding always adds 1 to 16 bytes, so the ciphertext is longer than data; for example,
        // 20 bytes become 32.
        return SDF_Encrypt_NotToPadding(hKeyHandle, uiAlgID, iv, paddingByte(data));
    }

    /**
     * No padding: the data length must be a multiple of the block size.
     */
    public byte[] SDF_Encrypt_NotToPadding(Pointer hKeyHandle, int uiAlgID, byte[] iv, byte[] data) throws Exception {
        // The output space equals the input length, which is the ciphertext size of an unpadded
        // block cipher; puiEncDataLength goes in as that space and comes back as the number of
        // bytes written.
        ByteBuffer pucEncData = ByteBuffer.allocate(data.length);
        IntBuffer puiEncDataLength = IntBuffer.allocate(1);
        puiEncDataLength.put(0, data.length);
        // iv and data are cloned, so anything the library writes into those buffers lands in the
        // copies and the caller's arrays stay unchanged.
        int rv = ZAYKSDFLibrary.SDF_Encrypt(hSessionHandle, hKeyHandle, uiAlgID, wrap(iv.clone()),
                ByteBuffer.wrap(data.clone()), data.length, pucEncData, puiEncDataLength);
        check(rv, "SDF_Encrypt");
        return head(pucEncData, puiEncDataLength.get(0));
    }

    /**
     * Decrypts with the key handle and removes the padding added by SDF_Encrypt.
     */
    public byte[] SDF_Decrypt_Pad(Pointer hKeyHandle, int uiAlgID, byte[] iv, byte[] data) throws Exception {
        // Plaintext is never longer than the ciphertext, so data.length bytes is enough. unPadding
        // then drops the trailing pad and throws if the last byte is not a valid pad length.
        ByteBuffer pucData = ByteBuffer.allocate(data.length);
        IntBuffer puiDataLength = IntBuffer.allocate(1);
        puiDataLength.put(0, data.length);
        int rv = ZAYKSDFLibrary.SDF_Decrypt(hSessionHandle, hKeyHandle, uiAlgID, wrap(iv.clone()),
                ByteBuffer.wrap(data), data.length, pucData, puiDataLength);
        check(rv, "SDF_Decrypt");
        return unPadding(head(pucData, puiDataLength.get(0)));
    }

    /**
     * Pads, then encrypts with the internal symmetric key uiKeyIndex.
     */
    public byte[] SDF_Encrypt_EX(int uiKeyIndex, int uiAlgID, byte[] iv, byte[] data) throws Exception {
        // Padding happens first, so the buffers below are sized to the padded length, a multiple
        // of 16.
        data = paddingByte(data);
        ByteBuffer pucEncData = ByteBuffer.allocate(data.length);
        IntBuffer puiEncDataLength = IntBuffer.allocate(1);
        puiEncDataLength.put(0, data.length);
        int rv = ZAYKSDFLibrary.SDF_Encrypt_EX(hSessionHandle, uiKeyIndex, uiAlgID, null, 0, wrap(iv.clone()),
                ByteBuffer.wrap(data), data.length, pucEncData, puiEncDataLength);
        check(rv, "SDF_Encrypt_EX");
        return head(pucEncData, puiEncDataLength.get(0));
    }

    /**
     * Decrypts with the internal symmetric key uiKeyIndex and removes the padding of SDF_Encrypt_EX.
     */
    public byte[] SDF_Decrypt_Ex(int uiKeyIndex, int uiAlgID, byte[] iv, byte[] data) throws Exception {
        // Sized like SDF_Decrypt_Pad, but the key is the one stored at uiKeyIndex rather than a
        // handle.
        ByteBuffer pucData = ByteBuffer.allocate(data.length);
        IntBuffer puiDataLength = IntBuffer.allocate(1);
        puiDataLength.put(0, data.length);
        int rv = ZAYKSDFLibrary.SDF_Decrypt_EX(hSessionHandle, uiKeyIndex, uiAlgID, null, 0, wrap(iv.clone()),
                ByteBuffer.wrap(data), data.length, pucData, puiDataLength);
        check(rv, "SDF_Decrypt_EX");
        return unPadding(head(pucData, puiDataLength.get(0)));
    }

    /**
     * 按16字节分组填充，每个填充字节的值为填充长度；长度已是16的倍数时补满一整组。
     */
    public static byte[] paddingByte(byte[] bt) {
        // Example: 20 bytes gives 20 % 16 = 4, so paddinglen is 12 and the result is 32 bytes
        // ending in twelve 0x0C bytes. A 32-byte input gains sixteen 0x10 bytes, and an empty
        // input becomes sixteen 0x10 bytes. paddinglen is never 0, so unPadding always finds a
        // length.
        int paddinglen = 16 - bt.length % 16;
        byte[] encByte = new byte[bt.length + paddinglen];
        System.arraycopy(bt, 0, encByte, 0, bt.length);
        for (int i = bt.length; i < encByte.length; i++) {
            encByte[i] = (byte) paddinglen;
        }
        return encByte;
    }

    /**
     * 去除填充：最后一个字节为填充长度。
     */
    private static byte[] unPadding(byte[] ov) throws Exception {
        // The last byte is read as unsigned. An empty input gives 0, which the range check
        // rejects, as it does any value over 16 or over the length. For example, a 32-byte block
        // ending in 0x0C returns its first 20 bytes.
        int i = ov.length == 0 ? 0 : ov[ov.length - 1] & 0xFF;
        if (i < 1 || i > 16 || i > ov.length) {
            throw new Exception("SDF_Decrypt ERROR!bad padding");
        }
        byte[] tmpData = new byte[ov.length - i];
        System.arraycopy(ov, 0, tmpData, 0, tmpData.length);
        return tmpData;
    }

    /**
     * RSA signature with the stored key uiISKIndex: SHA-256 of data, DigestInfo, PKCS#1 block
     * type 1 padding to the modulus length, then the device's raw private-key operation. The
     * result is a standard SHA256withRSA signature.
     */
    public byte[] SDF_InternalPrivateKeyOperation_RSA(int uiISKIndex, byte[] data) throws Exception {
        // The public key at uiISKIndex is exported only to learn the modulus length, so the index
        // must hold an RSA signing key; if the export fails, check throws before any signing.
        RSArefPublicKey publicKey = new RSArefPublicKey();
        SDF_ExportSignPublicKey_RSA(uiISKIndex, publicKey);
        // Rounds bits up to whole bytes: 2048 bits gives k = 256, and 2047 bits also gives 256.
        int k = (publicKey.bits + 7) / 8;
        // The SHA-256 DigestInfo is 51 bytes, so with k = 256 the block is 00 01, then 202 bytes
        // of FF, then 00, then the 51 bytes.
        byte[] block = pad(ZAYK_Digest(data), k);
        ByteBuffer pucDataOut = ByteBuffer.allocate(k);
        IntByReference puiOutputLength = new IntByReference(k);
        // The block goes in at its full length k; the output length is in/out and head trims the
        // result to what the device reports.
        int rv = ZAYKSDFLibrary.SDF_InternalPrivateKeyOperation_RSA(hSessionHandle, uiISKIndex, ByteBuffer.wrap(block), k, pucDataOut, puiOutputLength);
        check(rv, "SDF_InternalPrivateKeyOperation_RSA");
        return head(pucDataOut, puiOutputLength.getValue());
    }

    /**
     * SHA-256 摘要，结果为 DigestInfo 编码。
     */
    private static byte[] ZAYK_Digest(byte[] data) throws Exception {
        // The encoding holds the SHA-256 OID with NULL parameters, then the 32-byte hash: 51 bytes
        // in all.
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(data);
        return new DigestInfo(new AlgorithmIdentifier(NISTObjectIdentifiers.id_sha256, DERNull.INSTANCE), hash).getEncoded();
    }

    /**
     * 00 01 FF..FF 00 input, k bytes long (PKCS#1 v1.5 block type 1).
     */
    private static byte[] pad(byte[] input, int k) throws IOException {
        // Needs room for 00 01, at least eight FF bytes and the 00 separator, which is 11 bytes.
        // For the 51-byte DigestInfo, any k below 62 throws; 1024-bit keys (k = 128) fit.
        if (input.length > k - 11) {
            throw new IOException("Data too long for this modulus!");
        }
        // The new array is all zeros, so ed[0] and the separator at k - input.length - 1 need no
        // assignment.
        byte[] ed = new byte[k];
        ed[1] = 1;
        // Fills indexes 2 through k - input.length - 2; with k = 256 and 51 input bytes, that is
        // indexes 2..203.
        for (int i = 2; i < k - input.length - 1; i++) {
            ed[i] = (byte) 0xFF;
        }
        System.arraycopy(input, 0, ed, k - input.length, input.length);
        return ed;
    }

    /**
     * Raw public-key operation (m^e mod n) with an external RSA key.
     */
    public byte[] SDF_ExternalPublicKeyOperation_RSA(RSArefPublicKey pucPublicKey, byte[] data) throws Exception {
        // The buffer is the larger of the modulus length and the data length. No padding is added
        // or removed, so a signature from SDF_InternalPrivateKeyOperation_RSA comes back as the
        // full block built by pad.
        int k = (pucPublicKey.bits + 7) / 8;
        ByteBuffer pucDataOut = ByteBuffer.allocate(Math.max(k, data.length));
        IntByReference puiOutputLength = new IntByReference(pucDataOut.capacity());
        int rv = ZAYKSDFLibrary.SDF_ExternalPublicKeyOperation_RSA(hSessionHandle, pucPublicKey, ByteBuffer.wrap(data), data.length, pucDataOut, puiOutputLength);
        check(rv, "SDF_ExternalPublicKeyOperation_RSA");
        return head(pucDataOut, puiOutputLength.getValue());
    }

    /**
     * Raw status; the caller supplies the buffer and puts its capacity in puiLicenseInfoLength.
     */
    public int SDF_GetLicenseInfo(ByteBuffer pucLicenseInfo, IntBuffer puiLicenseInfoLength) {
        return ZAYKSDFLibrary.SDF_GetLicenseInfo(hSessionHandle, pucLicenseInfo, puiLicenseInfoLength);
    }

    public int SDF_GenerateLicenseReq(byte[] pucInput, ByteBuffer pucReq, IntBuffer puiReqLength) {
        // The input goes in with its own length; a null pucInput throws NullPointerException at
        // pucInput.length before the library is called.
        return ZAYKSDFLibrary.SDF_GenerateLicenseReq(hSessionHandle, pucInput, pucInput.length, pucReq, puiReqLength);
    }
}
