/*
 * DigestCalculator for SM3 that buffers written bytes and hashes them, when getDigest is called,
 * on a device service loaded by class name.
 */
package com.selnelix.cert;

import com.selnelix.cert.provider.sinocipher.ZAYKSDFLibrary;
import com.selnelix.cert.service.SDFService;
import com.selnelix.cert.service.SDFStrategy;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.operator.DigestCalculator;

public class GmDigestCalculatorProvider implements DigestCalculator{

	ByteArrayOutputStream buf = new ByteArrayOutputStream();

	@Override
	public AlgorithmIdentifier getAlgorithmIdentifier() {
		return new AlgorithmIdentifier(GMObjectIdentifiers.sm3);
	}

	@Override
	public OutputStream getOutputStream() {
		return buf;
	}

	@Override
	public byte[] getDigest() {
		// The buffer is not reset, so a second call hashes all bytes written so far; any failure
		// becomes an IllegalArgumentException with a fixed message and no cause.
		SDFStrategy sdfStrategy = null;
		try {
			SDFService sdfService = (SDFService) Class.forName("com.selnelix.cert.impl.ZAYKSDFDEVICEServiceImpl").newInstance();
			sdfStrategy = new SDFStrategy(sdfService);

			return sdfStrategy.pucHash(null, ZAYKSDFLibrary.SGD_SM3, null, buf.toByteArray());
		} catch (Exception e) {
			throw new IllegalArgumentException("keyType Error");
		}
	}

}
