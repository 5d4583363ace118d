package com.selnelix.cert.provider.tass;

import com.selnelix.cert.sanwei.SDFJna;

/**
 * RSA private key of the TASS device: {bits; m, e, d[256]; prime[256]; pexp[256]; coef[128]};
 * the 2048-bit layout of SDFJna.RSArefPrivateKey.
 */
public class RSArefPrivateKey extends SDFJna.RSArefPrivateKey {
}
