package com.selnelix.cert.provider.tass;

import com.selnelix.cert.sanwei.SDFJna;

/**
 * RSA public key of the TASS device: {int bits; byte m[256]; byte e[256]}, values right-aligned;
 * the 2048-bit layout of SDFJna.RSArefPublicKey.
 */
public class RSArefPublicKey extends SDFJna.RSArefPublicKey {
}
