package org.ralvirio.operator;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.RuntimeOperatorException;
import org.ralvirio.hsm.HsmCrypto;

/**
 * STAND-IN part of the vendor's BouncyCastle additions (buildSm2 / zaykBuild): a ContentSigner
 * that collects the data to be signed and has HsmCrypto.hsmSignSm2 sign it on the cipher card.
 * Without an HsmCrypto it only carries the signature algorithm.
 */
public class HsmContentSigner implements ContentSigner {
	private final AlgorithmIdentifier sigAlgId;
	private final HsmCrypto hsm;
	private final ByteArrayOutputStream data = new ByteArrayOutputStream();

	public HsmContentSigner(AlgorithmIdentifier sigAlgId, HsmCrypto hsm)
	{
		this.sigAlgId = sigAlgId;
		this.hsm = hsm;
	}

	public AlgorithmIdentifier getAlgorithmIdentifier()
	{
		return sigAlgId;
	}

	public OutputStream getOutputStream()
	{
		return data;
	}

	public byte[] getSignature()
	{
		if (hsm == null)
			throw new RuntimeOperatorException("no HsmCrypto to sign with");
		byte[] sig;
		try
		{
			sig = hsm.hsmSignSm2(data.toByteArray());
		}
		catch (Exception e)
		{
			throw new RuntimeOperatorException("hsmSignSm2: " + e.getMessage(), e);
		}
		if (sig == null)
			throw new RuntimeOperatorException("hsmSignSm2 gave no signature");
		return sig;
	}
}
