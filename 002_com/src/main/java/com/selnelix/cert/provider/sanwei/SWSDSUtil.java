/*
 * Converts key structures from a crypto device's native layout into standard byte forms. ECC
 * public keys become a 65-byte uncompressed point or 64-byte Base64 text and can be decoded back.
 * RSA key structures become DER-encoded SubjectPublicKeyInfo and PKCS#8 PrivateKeyInfo blobs.
 * Fields in the structures are fixed-size arrays whose significant bytes sit at the tail, so
 * values are read from the right-hand end. RSArefPublicKeyTobyte and RSArefPrivateKeyTobyte trim
 * each field to the size implied by bits, then pass the pieces to RsaPubEnc and RsaPriEnc.
 */
package com.selnelix.cert.provider.sanwei;

import java.math.BigInteger;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.util.encoders.Base64;

public class SWSDSUtil {
    /**
     * Builds the uncompressed point form: a 0x04 prefix, then the first 32 bytes of x and then of
     * y. Each coordinate array must hold at least 32 bytes; any failure is rethrown with the cause
     * in the message.
     */
    public static byte[] ECCrefPublicKeyTobyte(ECCrefPublicKey publicKey) throws Exception{
        try{
        // 公钥
        byte[] bytePubKey = new byte[65];
        bytePubKey[0] = 0x04;
        System.arraycopy(publicKey.x, 0, bytePubKey,1,32);
        System.arraycopy(publicKey.y, 0, bytePubKey,1 + 32,32);
        return bytePubKey;
        }
        catch (Exception e){
            throw new Exception(String.format("将ECCrefPublicKey公钥转换成byte[]失败，原因如：【%s】", e));
        }
    }
    /**
     * 将ECCrefPublicKey格式的公钥编码成字符串<br>
     * @param pucPublicKey ECCrefPublicKey格式的公钥
     * @return 生成的字符串
     */
    public static String ECCrefPublicKeyEncoder(
            ECCrefPublicKey pucPublicKey)
    {
        // x goes to the front and y at offset 64 - x.length, so with 32-byte coordinates the
        // result is x followed by y.
        byte[] bytes = new byte[64];
        // 取出公钥的x坐标
        System.arraycopy(pucPublicKey.x, 0, bytes, 0, pucPublicKey.x.length);
        // 取出公钥的y坐标
        System.arraycopy(pucPublicKey.y, 0, bytes,
                bytes.length - pucPublicKey.x.length, pucPublicKey.y.length);
        return Base64.toBase64String(bytes);
    }

    /**
     * 将ECCrefPrivateKey格式的私钥编码成字符串<br>
     * @param pucPrivateKey ECCrefPrivateKey格式的私钥
     * @return 生成的字符串
     */
    public static String ECCrefPrivateKeyEncoder(
            ECCrefPrivateKey pucPrivateKey)
    {
        // Keeps only the last 32 bytes of D; for a 64-byte D that is bytes 32..63, written at
        // offset 0.
        byte[] bytes = new byte[32];
        // 取出私钥D的末尾32字节
        System.arraycopy(pucPrivateKey.D,
                pucPrivateKey.D.length - 32,
                bytes, bytes.length - 32, 32);
        return Base64.toBase64String(bytes);

    }

    /**
     * 将ECCrefPublicKey格式的公钥解码出对象<br>
     * @param eccPublicKey ECCrefPublicKey格式的公钥
     * @param publickey 公钥对象
     */
    public static void ECCrefPublicKeyDecoder(
            String eccPublicKey, ECCrefPublicKey publickey) throws Exception
    {
        // Only the last 64 decoded bytes are used, split into x then y, so a 65-byte 0x04-prefixed
        // point and a bare 64-byte x||y decode alike; bits is fixed at 256.
        publickey.bits=256;
        byte[] base64 = Base64.decode(eccPublicKey);
        System.arraycopy(base64,
                base64.length - 64,
                publickey.x, 0, 32);
        System.arraycopy(base64,
                base64.length - 32,
                publickey.y, 0, 32);

    }

    /**
     * 将ECCrefPublicKey格式的公钥解码出对象<br>
     * @param eccPublicKey ECCrefPublicKey格式的公钥
     * @param publickey 公钥对象
     */
    public static void ECCrefPublicKeyDecoder(
            byte[] eccPublicKey, ECCrefPublicKey publickey) throws Exception
    {
        // Same split as the String overload, working on raw bytes with no Base64 step.
        publickey.bits=256;
        System.arraycopy(eccPublicKey,
                eccPublicKey.length - 64,
                publickey.x, 0, 32);
        System.arraycopy(eccPublicKey,
                eccPublicKey.length - 32,
                publickey.y, 0, 32);

    }
    /**
     * 将RSArefPublicKeyEx格式修改位byte
     */
    public static byte[] RSArefPublicKeyTobyte(RSArefPublicKeyEx publicKey) throws Exception{
        // For a 2048-bit key mlen is 256; only the last 3 bytes of e are kept (65537 is 01 00 01),
        // plus the last mlen bytes of m.
        int mlen = publicKey.bits/8;
        byte[] e = new byte[3];
        byte[] m = new byte[mlen];
        System.arraycopy(publicKey.e, publicKey.e.length-3, e,0, 3);
        System.arraycopy(publicKey.m, publicKey.m.length-mlen, m, 0, mlen);

        return  RsaPubEnc(m,e);
    }
    public static byte[] RsaPubEnc_Ex(byte[] m,byte [] e){
        // Output is 1 + m.length + 4 bytes: a size tag, the modulus, a zero byte, and the last 3
        // bytes of e. A 256-byte modulus gives 262 bytes with tag 0x02; lengths other than 128,
        // 256 or 512 leave the tag at 0.
        byte[] rsaPub = new byte[1+m.length+4];
        if(m.length == 128){
            rsaPub[0] = (byte)0x01;
        }else if(m.length == 256){
            rsaPub[0] = (byte)0x02;
        }else if(m.length == 512){
            rsaPub[0] = (byte)0x04;
        }
        System.arraycopy(m,0,rsaPub,0+1,m.length);
        rsaPub[1+m.length] = (byte)0x00;
        System.arraycopy(e,e.length-3,rsaPub,1+m.length+1,3);

        return rsaPub;
    }
    /**
     * 将RSArefPrivateKeyEx格式修改位byte
     */
    public static byte[] RSArefPrivateKeyTobyte(RSArefPrivateKeyEx privateKey) throws Exception{
        // prime and pexp each hold two halves; every value is taken from the tail of its half.
        // With a 256-byte prime array and a 1024-bit key (mlen 128, half 64), Prime1 is bytes
        // 64..127 and Prime2 is bytes 192..255.
        int mlen = privateKey.bits/8;
        byte[] e = new byte[3];
        byte[] m = new byte[mlen];
        byte[] d = new byte[mlen];
        byte[] Prime1 = new byte[mlen/2];
        byte[] Prime2 = new byte[mlen/2];
        byte[] Prime1Ex = new byte[mlen/2];
        byte[] Prime2Ex = new byte[mlen/2];
        byte[] coef = new byte[mlen/2];

        System.arraycopy(privateKey.e, privateKey.e.length-3, e,0, 3);
        System.arraycopy(privateKey.m, privateKey.m.length-mlen, m, 0, mlen);
        System.arraycopy(privateKey.d, privateKey.d.length-mlen, d, 0, mlen);

        System.arraycopy(privateKey.prime, privateKey.prime.length/2-mlen/2, Prime1,0, mlen/2);
        System.arraycopy(privateKey.prime, privateKey.prime.length-mlen/2, Prime2,0, mlen/2);

        System.arraycopy(privateKey.pexp, privateKey.pexp.length/2-mlen/2, Prime1Ex,0, mlen/2);
        System.arraycopy(privateKey.pexp, privateKey.pexp.length-mlen/2, Prime2Ex,0, mlen/2);

        System.arraycopy(privateKey.coef, privateKey.coef.length-mlen/2, coef,0, mlen/2);
        return RsaPriEnc(m, e, d,Prime1,Prime2,Prime1Ex,Prime2Ex,coef);
    }
    public static byte[] RsaPubEnc(byte[] m,byte [] e){
        // 最高位为1时前补0，保证模数编码为正整数
        byte[] mTmp = null;
        if ((m[0] & 0xFF) > 127) {
            mTmp = new byte[m.length + 1];
            mTmp[0] = 0x00;
            System.arraycopy(m, 0, mTmp, 1, m.length);
        } else {
            mTmp = new byte[m.length];
            System.arraycopy(m,0,mTmp,0,m.length);
        }
        try {

            ASN1EncodableVector RSA = new ASN1EncodableVector();
            ASN1EncodableVector v = new ASN1EncodableVector();

            v.add(new ASN1Integer(mTmp));
            // e is encoded from its bytes as given, without the sign padding applied to the
            // modulus.
            v.add(new ASN1Integer(e));
            // The inner SEQUENCE {modulus, exponent} is wrapped as a BIT STRING after an
            // AlgorithmIdentifier of the rsaEncryption OID with NULL parameters.
            byte[] pubEnc = new DERSequence(v).getEncoded();

            v = new ASN1EncodableVector();
            v.add(new ASN1ObjectIdentifier("1.2.840.113549.1.1.1"));
            v.add(DERNull.INSTANCE);
            RSA.add(new DERSequence(v));
            RSA.add(new DERBitString(pubEnc));

            return new DERSequence(RSA).getEncoded();
        }catch (Exception Ex){
            // Encoding errors are printed and null is returned, so callers must check the result
            // for null.
            Ex.printStackTrace();
            return null;
        }
    }
    public static byte[] RsaPriEnc(byte[] Modulus,byte[] pube,byte[] prie,byte[] Prime1, byte[] Prime2, byte[] Prime1Ex, byte[] Prime2Ex,byte[] Coefficient)
    {
        try {

            ASN1EncodableVector v = new ASN1EncodableVector();

            // Version 0 followed by the eight key integers; BigInteger(1, …) reads each array as
            // unsigned, so values with the top bit set need no manual zero byte.
            v.add(new ASN1Integer(0));
            v.add(new ASN1Integer(new BigInteger(1, Modulus)));
            v.add(new ASN1Integer(new BigInteger(1, pube)));
            v.add(new ASN1Integer(new BigInteger(1, prie)));
            v.add(new ASN1Integer(new BigInteger(1, Prime1)));
            v.add(new ASN1Integer(new BigInteger(1, Prime2)));
            v.add(new ASN1Integer(new BigInteger(1, Prime1Ex)));
            v.add(new ASN1Integer(new BigInteger(1, Prime2Ex)));
            v.add(new ASN1Integer(new BigInteger(1, Coefficient)));

            byte[] priEnc = new DERSequence(v).getEncoded();

            v = new ASN1EncodableVector();

            v.add(new ASN1ObjectIdentifier("1.2.840.113549.1.1.1"));
            v.add(DERNull.INSTANCE);
            // Outer structure: version 0, the rsaEncryption identifier, then the inner key
            // sequence as an OCTET STRING.
            ASN1EncodableVector RSA = new ASN1EncodableVector();
            RSA.add(new ASN1Integer(0));
            RSA.add(new DERSequence(v));
            RSA.add(new DEROctetString(priEnc));

            return new DERSequence(RSA).getEncoded();
        }catch (Exception Ex){
            Ex.printStackTrace();
            // As in RsaPubEnc, a failure yields null rather than an exception.
            return null;
        }
    }

}
