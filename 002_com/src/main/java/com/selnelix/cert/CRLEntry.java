/*
 * Mutable holder of one revoked certificate's serial number, revocation date and reason code; the
 * three-argument constructor and the setters reach the same state.
 */
package com.selnelix.cert;

import java.math.BigInteger;
import java.util.Date;

/**
 * One revoked certificate for X509CRLMaker. reason is a CRLReason code; 0 writes no reasonCode.
 */
public class CRLEntry {
	private BigInteger userCertificateSerial;
	private Date revocationDate;
	private int reason;

	/**
	 * Leaves serial and date null and reason 0 until the setters fill them.
	 */
	public CRLEntry() {
	}

	public CRLEntry(BigInteger userCertificateSerial, Date revocationDate, int reason) {
		this.userCertificateSerial = userCertificateSerial;
		this.revocationDate = revocationDate;
		this.reason = reason;
	}

	public BigInteger getUserCertificateSerial() {
		return userCertificateSerial;
	}

	public void setUserCertificateSerial(BigInteger userCertificateSerial) {
		this.userCertificateSerial = userCertificateSerial;
	}

	/**
	 * Returns the stored Date itself, so changing it changes this entry.
	 */
	public Date getRevocationDate() {
		return revocationDate;
	}

	public void setRevocationDate(Date revocationDate) {
		this.revocationDate = revocationDate;
	}

	public int getReason() {
		return reason;
	}

	public void setReason(int reason) {
		this.reason = reason;
	}
}
