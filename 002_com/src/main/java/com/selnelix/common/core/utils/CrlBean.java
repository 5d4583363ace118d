/*
 * Mutable holder for descriptive CRL fields, all kept as strings. equals, hashCode and toString
 * cover all eight fields in the same order, so two beans are equal exactly when every field
 * matches, with null equal only to null. Callers fill it through the setters; nothing is
 * validated.
 */
package com.selnelix.common.core.utils;

public class CrlBean {
	private String version;
	
	private String issuer;
	
	private String nextUpdate;
	
	private String thisUpdate;
	
	private String signAlogrithm;
	
	private String digestAlogrithm;
	
	private String authorityKeyIdentifier;
	
	private String crlNumber;

	public String getVersion() {
		return version;
	}

	public String getIssuer() {
		return issuer;
	}

	public String getNextUpdate() {
		return nextUpdate;
	}

	public String getThisUpdate() {
		return thisUpdate;
	}

	public String getSignAlogrithm() {
		return signAlogrithm;
	}

	public String getDigestAlogrithm() {
		return digestAlogrithm;
	}

	public String getAuthorityKeyIdentifier() {
		return authorityKeyIdentifier;
	}

	public String getCrlNumber() {
		return crlNumber;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setIssuer(String issuer) {
		this.issuer = issuer;
	}

	public void setNextUpdate(String nextUpdate) {
		this.nextUpdate = nextUpdate;
	}

	public void setThisUpdate(String thisUpdate) {
		this.thisUpdate = thisUpdate;
	}

	public void setSignAlogrithm(String signAlogrithm) {
		this.signAlogrithm = signAlogrithm;
	}

	public void setDigestAlogrithm(String digestAlogrithm) {
		this.digestAlogrithm = digestAlogrithm;
	}

	public void setAuthorityKeyIdentifier(String authorityKeyIdentifier) {
		this.authorityKeyIdentifier = authorityKeyIdentifier;
	}

	public void setCrlNumber(String crlNumber) {
		this.crlNumber = crlNumber;
	}

	/**
	 * Each field is compared with null-safe equality, and the first mismatch returns false. The
	 * other object's canEqual is asked first, so a subclass that overrides canEqual can refuse
	 * equality with a plain CrlBean and keep equals symmetric.
	 */
	@Override
	public boolean equals(Object o) {
		if (o == this)
			return true;
		if (!(o instanceof CrlBean))
			return false;
		CrlBean other = (CrlBean) o;
		if (!other.canEqual(this))
			return false;
		Object thisVersion = getVersion(), otherVersion = other.getVersion();
		if ((thisVersion == null) ? (otherVersion != null) : !thisVersion.equals(otherVersion))
			return false;
		Object thisIssuer = getIssuer(), otherIssuer = other.getIssuer();
		if ((thisIssuer == null) ? (otherIssuer != null) : !thisIssuer.equals(otherIssuer))
			return false;
		Object thisNextUpdate = getNextUpdate(), otherNextUpdate = other.getNextUpdate();
		if ((thisNextUpdate == null) ? (otherNextUpdate != null) : !thisNextUpdate.equals(otherNextUpdate))
			return false;
		Object thisThisUpdate = getThisUpdate(), otherThisUpdate = other.getThisUpdate();
		if ((thisThisUpdate == null) ? (otherThisUpdate != null) : !thisThisUpdate.equals(otherThisUpdate))
			return false;
		Object thisSignAlogrithm = getSignAlogrithm(), otherSignAlogrithm = other.getSignAlogrithm();
		if ((thisSignAlogrithm == null) ? (otherSignAlogrithm != null)
				: !thisSignAlogrithm.equals(otherSignAlogrithm))
			return false;
		Object thisDigestAlogrithm = getDigestAlogrithm(), otherDigestAlogrithm = other.getDigestAlogrithm();
		if ((thisDigestAlogrithm == null) ? (otherDigestAlogrithm != null)
				: !thisDigestAlogrithm.equals(otherDigestAlogrithm))
			return false;
		Object thisAuthorityKeyIdentifier = getAuthorityKeyIdentifier(),
				otherAuthorityKeyIdentifier = other.getAuthorityKeyIdentifier();
		if ((thisAuthorityKeyIdentifier == null) ? (otherAuthorityKeyIdentifier != null)
				: !thisAuthorityKeyIdentifier.equals(otherAuthorityKeyIdentifier))
			return false;
		Object thisCrlNumber = getCrlNumber(), otherCrlNumber = other.getCrlNumber();
		return !((thisCrlNumber == null) ? (otherCrlNumber != null) : !thisCrlNumber.equals(otherCrlNumber));
	}

	/**
	 * A subclass that adds fields should override this to accept only its own type, or equals
	 * stops being symmetric between parent and child instances.
	 */
	protected boolean canEqual(Object other) {
		return other instanceof CrlBean;
	}

	/**
	 * Folds the fields in declaration order as result*59 plus the field's hash, using 43 for null.
	 * With all fields null, the first step gives 1*59+43=102 and the second gives 102*59+43=6061.
	 * int overflow simply wraps. Equal beans always produce equal hashes because equals compares
	 * the same fields.
	 */
	public int hashCode() {
		int PRIME = 59;
		int result = 1;
		Object version = getVersion();
		result = result * PRIME + ((version == null) ? 43 : version.hashCode());
		Object issuer = getIssuer();
		result = result * PRIME + ((issuer == null) ? 43 : issuer.hashCode());
		Object nextUpdate = getNextUpdate();
		result = result * PRIME + ((nextUpdate == null) ? 43 : nextUpdate.hashCode());
		Object thisUpdate = getThisUpdate();
		result = result * PRIME + ((thisUpdate == null) ? 43 : thisUpdate.hashCode());
		Object signAlogrithm = getSignAlogrithm();
		result = result * PRIME + ((signAlogrithm == null) ? 43 : signAlogrithm.hashCode());
		Object digestAlogrithm = getDigestAlogrithm();
		result = result * PRIME + ((digestAlogrithm == null) ? 43 : digestAlogrithm.hashCode());
		Object authorityKeyIdentifier = getAuthorityKeyIdentifier();
		result = result * PRIME + ((authorityKeyIdentifier == null) ? 43 : authorityKeyIdentifier.hashCode());
		Object crlNumber = getCrlNumber();
		result = result * PRIME + ((crlNumber == null) ? 43 : crlNumber.hashCode());
		return result;
	}

	/**
	 * Prints every field, including nulls as "null", in declaration order.
	 */
	public String toString() {
		return "CrlBean(version=" + getVersion() + ", issuer=" + getIssuer() + ", nextUpdate=" + getNextUpdate()
				+ ", thisUpdate=" + getThisUpdate() + ", signAlogrithm=" + getSignAlogrithm() + ", digestAlogrithm="
				+ getDigestAlogrithm() + ", authorityKeyIdentifier=" + getAuthorityKeyIdentifier() + ", crlNumber="
				+ getCrlNumber() + ")";
	}
}
