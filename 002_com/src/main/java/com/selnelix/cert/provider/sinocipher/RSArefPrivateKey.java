package com.selnelix.cert.provider.sinocipher;

import com.selnelix.cert.sanwei.SDFJna;

/**
 * RSA private key: the same layout (bits, m, e, d, prime = p||q, pexp = dp||dq, coef) as the
 * Sanwei binding's structure.
 */
public class RSArefPrivateKey extends SDFJna.RSArefPrivateKey {
}
