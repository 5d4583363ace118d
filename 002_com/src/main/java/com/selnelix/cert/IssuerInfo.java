/*
 * Lombok-generated accessors hold an issuer name parsed as an X.500 name, plus SM2 key material
 * given either as raw key bytes or as a device key index.
 */
package com.selnelix.cert;

import java.io.IOException;

import lombok.Data;

import org.bouncycastle.asn1.x500.X500Name;

@Data
public class IssuerInfo {

	X500Name issuer;
	int issuerSM2KeyIndex;
	byte[] issuerSM2PublicKey;
	byte[] issuerSM2PrivateKey;
	
	public IssuerInfo(String issuer, byte[] issuerSM2PublicKey, byte[] issuerSM2PrivateKey) throws IOException {
		super();
		this.issuer = new X500Name(issuer);
		this.issuerSM2PublicKey = issuerSM2PublicKey;
		this.issuerSM2PrivateKey = issuerSM2PrivateKey;
	}
	
	/**
	 * The private key stays null here, while the other constructor leaves the key index at 0.
	 */
	public IssuerInfo(String issuer, byte[] issuerSM2PublicKey, int issuerSM2KeyIndex) throws Exception {
		super();
		this.issuer = new X500Name(issuer);
		this.issuerSM2PublicKey = issuerSM2PublicKey;
		this.issuerSM2KeyIndex = issuerSM2KeyIndex;
	}
	
}
