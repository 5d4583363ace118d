package com.rentetia.tsa.api.socketMessage;

import com.rentetia.tsa.api.debug.Log;
import com.rentetia.tsa.api.provider.Global;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DERGeneralizedTime;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERTaggedObject;

import java.io.IOException;
import java.util.Date;

public final class SocketPackageEncode {

	/**
	 * Builds SEQUENCE { INTEGER version, INTEGER type, [type] IMPLICIT obj, GeneralizedTime }. The
	 * decoder checks the first three fields in this order. With implicit tagging the tag replaces
	 * obj's own tag, so the receiver must already know obj's type from the tag number. The time is
	 * taken on each call, so encoding the same request twice gives different bytes. Returns null
	 * on IOException.
	 */
	public static byte[] HSMRequest(int type, ASN1Encodable obj) {
		try {
			ASN1EncodableVector v = new ASN1EncodableVector();
			v.add(new ASN1Integer(Global.JCEVERSION));
			v.add(new ASN1Integer(type));

			v.add(new DERTaggedObject(false, type, obj));
			v.add(new DERGeneralizedTime(new Date()));
			return new DERSequence(v).getEncoded();

		} catch (IOException e) {
			Log.LOG_ERROR("---------->> SocketPackage.HSMRequest() => Error!Exception:" + e.getMessage());
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 对请求数据进行封装
	 * 
	 * @param byteData1 数据
	 * @return 对数据进行封装之后的der
	 */
	public static DERSequence ReqAsn1Encode(byte[] byteData1) {
		try {
			ASN1EncodableVector v = new ASN1EncodableVector();
			v.add((new DEROctetString(byteData1)));
			return new DERSequence(v);
		} catch (Exception e) {
			Log.LOG_ERROR("---------->> SocketPackage.ReqAsn1Encode() => Error!Exception:" + e.getMessage());
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 对请求数据进行封装
	 * 
	 * @param intData1  数据类型
	 * @param byteData2 数据
	 * @param intData3  数据长度
	 * @return 对数据进行封装之后的der
	 */
	public static DERSequence ReqAsn1Encode(long intData1, byte[] byteData2, int intData3) {
		try {
			ASN1EncodableVector v = new ASN1EncodableVector();
			// A long becomes a minimal two's-complement INTEGER, for example 1 encodes as 02 01
			// 01.
			v.add(new ASN1Integer(intData1));
			/*被加密数据*/
			v.add(new DEROctetString(byteData2));
			/*被加密数据长度*/
			v.add(new ASN1Integer(intData3));
			return new DERSequence(v);
		} catch (Exception e) {
			Log.LOG_ERROR("---------->> SocketPackage.ReqAsn1Encode() => Error!Exception:" + e.getMessage());
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 对请求数据进行封装
	 * 
	 * @param intData1       密钥id
	 * @param byteData2      被加密数据
	 * @param encDataLen     被加密数据长度
	 * @param byteData4      AAD
	 * @param encryptionType 加密类型
	 * @return der编码数据
	 */
	public static DERSequence ReqAsn1Encode(long intData1, byte[] byteData2, int encDataLen, byte[] byteData4,
			int encryptionType) {
		try {
			ASN1EncodableVector v = new ASN1EncodableVector();
			/*密钥id*/
			v.add(new ASN1Integer(intData1));
			/*被加密数据*/
			v.add(new DEROctetString(byteData2));
			/*被加密数据长度*/
			v.add(new ASN1Integer(encDataLen));
			/*AAD*/
			// A missing AAD (tsExt, "pass null when not needed") becomes an empty OCTET STRING.
			v.add(new DEROctetString(byteData4 == null ? new byte[0] : byteData4));
			/*加密类型*/
			v.add(new ASN1Integer(encryptionType));
			return new DERSequence(v);
		} catch (Exception e) {
			Log.LOG_ERROR("---------->> SocketPackage.ReqAsn1Encode() => Error!Exception:" + e.getMessage());
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 对请求数据进行封装
	 * 
	 * @param intData1       密钥id
	 * @param byteData2      被加密数据
	 * @param encDataLen     被加密数据长度
	 * @param byteData4      AAD
	 * @param encryptionType 加密类型
	 * @param tagLen         标签长度
	 * @return der编码数据
	 */
	public static DERSequence ReqAsn1Encode(long intData1, byte[] byteData2, int encDataLen, byte[] byteData4,
			int encryptionType, int tagLen) {
		try {
			ASN1EncodableVector v = new ASN1EncodableVector();
			/*密钥id*/
			v.add(new ASN1Integer(intData1));
			/*被加密数据*/
			v.add(new DEROctetString(byteData2));
			/*被加密数据长度*/
			v.add(new ASN1Integer(encDataLen));
			/*AAD*/
			// A missing AAD (tsExt, "pass null when not needed") becomes an empty OCTET STRING.
			v.add(new DEROctetString(byteData4 == null ? new byte[0] : byteData4));
			/*加密类型*/
			v.add(new ASN1Integer(encryptionType));
			/*标签长度*/
			v.add(new ASN1Integer(tagLen));
			return new DERSequence(v);
		} catch (Exception e) {
			Log.LOG_ERROR("---------->> SocketPackage.ReqAsn1Encode() => Error!Exception:" + e.getMessage());
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 对请求数据进行封装
	 * 
	 * @param intData1       密钥id
	 * @param byteData2      被加密数据
	 * @param encDataLen     被加密数据长度
	 * @param encryptionType 加密类型
	 * @param initVec        向量
	 * @return der编码数据
	 */
	public static DERSequence ReqAsn1Encode(long intData1, byte[] byteData2, int encDataLen, int encryptionType,
			byte[] initVec) {
		try {
			ASN1EncodableVector v = new ASN1EncodableVector();
			/*密钥id*/
			v.add(new ASN1Integer(intData1));
			/*被加密数据*/
			v.add(new DEROctetString(byteData2));
			/*被加密数据长度*/
			v.add(new ASN1Integer(encDataLen));
			/*加密类型*/
			v.add(new ASN1Integer(encryptionType));
			/*向量*/
			if (initVec == null) {
				// A missing IV becomes an empty OCTET STRING. This keeps the sequence at five
				// fields, so later positions do not shift.
				v.add(new DEROctetString("".getBytes()));
			} else {
				v.add(new DEROctetString(initVec));
			}
			return new DERSequence(v);
		} catch (Exception e) {
			Log.LOG_ERROR("---------->> SocketPackage.ReqAsn1Encode() => Error!Exception:" + e.getMessage());
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 对请求数据进行封装
	 * 
	 * @param intData1 数据
	 * @return DER数据
	 */
	public static DERSequence ReqAsn1Encode(long intData1) {
		try {
			ASN1EncodableVector v = new ASN1EncodableVector();
			v.add(new ASN1Integer(intData1));
			return new DERSequence(v);
		} catch (Exception e) {
			Log.LOG_ERROR("---------->> SocketPackage.ReqAsn1Encode() => Error!Exception:" + e.getMessage());
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 对请求数据进行封装
	 * 
	 * @param intData1  数据
	 * @param byteData1 数据
	 * @return der编码数据
	 */
	public static DERSequence ReqAsn1Encode(long intData1, byte[] byteData1) {
		try {
			ASN1EncodableVector v = new ASN1EncodableVector();
			v.add(new ASN1Integer(intData1));
			v.add(new DEROctetString(byteData1));
			return new DERSequence(v);
		} catch (Exception e) {
			Log.LOG_ERROR("---------->> SocketPackage.ReqAsn1Encode() => Error!Exception:" + e.getMessage());
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 对请求数据进行封装
	 * 
	 * @param intData1 数据
	 * @param intData2 数据
	 * @return der编码数据
	 */
	public static DERSequence ReqAsn1Encode(long intData1, long intData2) {
		try {
			ASN1EncodableVector v = new ASN1EncodableVector();
			v.add(new ASN1Integer(intData1));
			v.add(new ASN1Integer(intData2));
			return new DERSequence(v);
		} catch (Exception e) {
			Log.LOG_ERROR("---------->> SocketPackage.ReqAsn1Encode() => Error!Exception:" + e.getMessage());
			e.printStackTrace();
		}
		return null;
	}
}
