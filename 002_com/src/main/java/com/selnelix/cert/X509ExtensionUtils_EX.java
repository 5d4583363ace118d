package com.selnelix.cert;

import org.bouncycastle.cert.X509ExtensionUtils;
import org.bouncycastle.operator.DigestCalculator;

/**
 * BouncyCastle's X509ExtensionUtils under the name the makers use.
 */
public class X509ExtensionUtils_EX extends X509ExtensionUtils {
	public X509ExtensionUtils_EX(DigestCalculator calculator) {
		super(calculator);
	}
}
