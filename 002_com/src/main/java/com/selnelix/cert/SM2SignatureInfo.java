/*
 * Holds an SM2 signature as the integers r and s. They can be read from an ASN.1 SEQUENCE, from
 * unsigned byte arrays or from a device signature structure. They can be written as a DER SEQUENCE
 * of two INTEGERs or as a fixed 64-byte r||s block.
 */
package com.selnelix.cert;

import com.selnelix.cert.provider.sanwei.ECCSignature;

import java.io.IOException;
import java.math.BigInteger;
import java.util.Enumeration;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.DERSequence;

public class SM2SignatureInfo extends ASN1Object {

	private BigInteger sigRData;
	private BigInteger sigSData;
	
	public static SM2SignatureInfo getInstance(
			ASN1TaggedObject obj,
			boolean explicit)
	{
		return getInstance(ASN1Sequence.getInstance(obj, explicit));
	}
	
	/**
	 * Returns the same object when it is already an SM2SignatureInfo and null for null; otherwise
	 * it parses a SEQUENCE of exactly two INTEGERs.
	 */
	public static SM2SignatureInfo getInstance(
			Object obj)
	{
		if (obj instanceof SM2SignatureInfo)
		{
			return (SM2SignatureInfo)obj;
		}
		else if (obj != null)
		{
			return new SM2SignatureInfo(ASN1Sequence.getInstance(obj));
		}

		return null;
	}
	
	public SM2SignatureInfo(ASN1Object sigRData, ASN1Object sigSData) throws IOException {
		this.sigRData = ASN1Integer.getInstance(sigRData).getPositiveValue();
		this.sigSData = ASN1Integer.getInstance(sigSData).getPositiveValue();
	}
	
	public SM2SignatureInfo(byte[] sigRData, byte[] sigSData) {
		// Signum 1 reads the bytes as an unsigned big-endian magnitude, so a leading 0x80 byte
		// still gives a positive value.
		this.sigRData = new BigInteger(1,sigRData);
		this.sigSData = new BigInteger(1,sigSData);
	}
	
	public SM2SignatureInfo(ASN1Sequence seq) {
		
		if (seq.size() != 2)
		{
			throw new IllegalArgumentException("Bad sequence size: " + seq.size());
		}
		
		@SuppressWarnings("rawtypes")
		Enumeration e = seq.getObjects();
		
		sigRData = ASN1Integer.getInstance(e.nextElement()).getPositiveValue();
		sigSData = ASN1Integer.getInstance(e.nextElement()).getPositiveValue();
	}
	
	public SM2SignatureInfo(ECCSignature sigData) {
		
		// r and s occupy the last 32 bytes of their 64-byte fields
		byte[] signatureData = new byte[32];
		System.arraycopy(sigData.r, 32, signatureData, 0, 32);
		sigRData = new BigInteger(1, signatureData);
		// Reusing the buffer works because r is already converted before s overwrites it.
		System.arraycopy(sigData.s, 32, signatureData, 0, 32);
		sigSData = new BigInteger(1, signatureData);
	}
	
	public BigInteger getSigRData() {
		return sigRData;
	}

	public BigInteger getSigSData() {
		return sigSData;
	}
	
	public byte[] getSigData() {
		// r || s, each right-aligned in 32 bytes
		byte[] sigData = new byte[64];
		byte[] bb = sigRData.toByteArray();
		// When the top bit is set, toByteArray can return 33 bytes with a leading 0x00 sign byte;
		// taking the last 32 drops it. A short value such as r = 5 is one byte and lands at index
		// 31 with zeros before it.
		int len = Math.min(bb.length, 32);
		System.arraycopy(bb, bb.length-len, sigData, 32-len, len);
		bb = sigSData.toByteArray();
		len = Math.min(bb.length, 32);
		System.arraycopy(bb, bb.length-len, sigData, 64-len, len);
		return sigData;
	}
	
	@Override
	public DERSequence toASN1Primitive() {
		ASN1EncodableVector v = new ASN1EncodableVector();
		v.add(new ASN1Integer(sigRData));
		v.add(new ASN1Integer(sigSData));
		return new DERSequence(v);
	}

}
