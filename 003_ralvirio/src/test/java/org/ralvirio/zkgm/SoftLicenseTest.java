/*
 * Builds a licence for this machine, signed with a random SM2 key, and checks that licenseDecode
 * refuses it. It first confirms the licence is well formed. Decrypted with the fixed SM4 key, the
 * licence splits on ':' into three parts, and the third is a hex signature over the first two
 * joined by ':'. The order of the error messages shows which check runs first.
 */
package org.ralvirio.zkgm;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigInteger;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.util.encoders.Hex;
import org.junit.jupiter.api.Test;
import org.ralvirio.hsm.SM4Module;
import org.ralvirio.license.GetInfo.AServerInfos;

/** The licence check stays in force: a licence signed by any key but the vendor's is refused. */
class SoftLicenseTest {

	@Test
	void licenceSignedByOwnKeyIsRefused() throws Exception {
		X9ECParameters sm2 = GMNamedCurves.getByName("sm2p256v1");
		BigInteger d = new BigInteger(255, new java.security.SecureRandom()).mod(sm2.getN());
		byte[] pub = sm2.getG().multiply(d).getEncoded(false);
		String server = AServerInfos.getServer();
		// ':' separates the licence fields, so a machine id containing it would break the split
		// below.
		assertFalse(server.contains(":"));
		// The id must be the same on each call, or a licence could never match its machine.
		assertEquals(server, AServerInfos.getServer());

		byte[] lic = SoftLicense.licenseEncode(Hex.toHexString(d.toByteArray()), server, "cfg=1".getBytes());
		// well formed and signed by the own key ...
		String[] parts = new String(new SM4Module().SM4ECBDecrypt("a1b2c3d41234asdf".getBytes(), org.bouncycastle.util.encoders.Base64.decode(lic))).split(":");
		// Verified with the signature ID "1234567812345678" and the own public key, so the refusal
		// below cannot come from a malformed signature.
		assertTrue(SM2Utils.verifySignOct("1234567812345678".getBytes(), pub, (parts[0] + ":" + parts[1]).getBytes(), parts[2].getBytes()));
		// ... but not by the vendor's key
		Exception e = assertThrows(Exception.class, () -> SoftLicense.licenseDecode(lic));
		assertTrue(e.getMessage().contains("verifySignOct"), e.getMessage());

		byte[] other = SoftLicense.licenseEncode(Hex.toHexString(d.toByteArray()), "OTHERHOST", "cfg=1".getBytes());
		e = assertThrows(Exception.class, () -> SoftLicense.licenseDecode(other));
		// This licence is also signed by the own key, yet the message names the server info. The
		// host comparison therefore fails before the signature check is reached.
		assertTrue(e.getMessage().contains("CMP ServerInfo"), e.getMessage());
		assertThrows(Exception.class, () -> SoftLicense.licenseDecode(null));
	}
}
