package com.selnelix.cert.provider.sinocipher;

import com.selnelix.cert.sanwei.SDFJna;

/**
 * RSA public key: the same layout (bits, m[256], e[256]) as the Sanwei binding's structure.
 */
public class RSArefPublicKey extends SDFJna.RSArefPublicKey {
}
