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

	@Override
	public boolean equals(Object o) {
		if (o == this)
			return true;
		if (!(o instanceof CrlBean))
			return false;
		CrlBean other = (CrlBean) o;
		if (!other.canEqual(this))
			return false;
		Object this$version = getVersion(), other$version = other.getVersion();
		if ((this$version == null) ? (other$version != null) : !this$version.equals(other$version))
			return false;
		Object this$issuer = getIssuer(), other$issuer = other.getIssuer();
		if ((this$issuer == null) ? (other$issuer != null) : !this$issuer.equals(other$issuer))
			return false;
		Object this$nextUpdate = getNextUpdate(), other$nextUpdate = other.getNextUpdate();
		if ((this$nextUpdate == null) ? (other$nextUpdate != null) : !this$nextUpdate.equals(other$nextUpdate))
			return false;
		Object this$thisUpdate = getThisUpdate(), other$thisUpdate = other.getThisUpdate();
		if ((this$thisUpdate == null) ? (other$thisUpdate != null) : !this$thisUpdate.equals(other$thisUpdate))
			return false;
		Object this$signAlogrithm = getSignAlogrithm(), other$signAlogrithm = other.getSignAlogrithm();
		if ((this$signAlogrithm == null) ? (other$signAlogrithm != null)
				: !this$signAlogrithm.equals(other$signAlogrithm))
			return false;
		Object this$digestAlogrithm = getDigestAlogrithm(), other$digestAlogrithm = other.getDigestAlogrithm();
		if ((this$digestAlogrithm == null) ? (other$digestAlogrithm != null)
				: !this$digestAlogrithm.equals(other$digestAlogrithm))
			return false;
		Object this$authorityKeyIdentifier = getAuthorityKeyIdentifier(),
				other$authorityKeyIdentifier = other.getAuthorityKeyIdentifier();
		if ((this$authorityKeyIdentifier == null) ? (other$authorityKeyIdentifier != null)
				: !this$authorityKeyIdentifier.equals(other$authorityKeyIdentifier))
			return false;
		Object this$crlNumber = getCrlNumber(), other$crlNumber = other.getCrlNumber();
		return !((this$crlNumber == null) ? (other$crlNumber != null) : !this$crlNumber.equals(other$crlNumber));
	}

	protected boolean canEqual(Object other) {
		return other instanceof CrlBean;
	}

	public int hashCode() {
		int PRIME = 59;
		int result = 1;
		Object $version = getVersion();
		result = result * 59 + (($version == null) ? 43 : $version.hashCode());
		Object $issuer = getIssuer();
		result = result * 59 + (($issuer == null) ? 43 : $issuer.hashCode());
		Object $nextUpdate = getNextUpdate();
		result = result * 59 + (($nextUpdate == null) ? 43 : $nextUpdate.hashCode());
		Object $thisUpdate = getThisUpdate();
		result = result * 59 + (($thisUpdate == null) ? 43 : $thisUpdate.hashCode());
		Object $signAlogrithm = getSignAlogrithm();
		result = result * 59 + (($signAlogrithm == null) ? 43 : $signAlogrithm.hashCode());
		Object $digestAlogrithm = getDigestAlogrithm();
		result = result * 59 + (($digestAlogrithm == null) ? 43 : $digestAlogrithm.hashCode());
		Object $authorityKeyIdentifier = getAuthorityKeyIdentifier();
		result = result * 59 + (($authorityKeyIdentifier == null) ? 43 : $authorityKeyIdentifier.hashCode());
		Object $crlNumber = getCrlNumber();
		result = result * 59 + (($crlNumber == null) ? 43 : $crlNumber.hashCode());
		return result;
	}

	public String toString() {
		return "CrlBean(version=" + getVersion() + ", issuer=" + getIssuer() + ", nextUpdate=" + getNextUpdate()
				+ ", thisUpdate=" + getThisUpdate() + ", signAlogrithm=" + getSignAlogrithm() + ", digestAlogrithm="
				+ getDigestAlogrithm() + ", authorityKeyIdentifier=" + getAuthorityKeyIdentifier() + ", crlNumber="
				+ getCrlNumber() + ")";
	}
}
