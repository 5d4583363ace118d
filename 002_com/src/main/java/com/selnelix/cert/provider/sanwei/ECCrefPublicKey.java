package com.selnelix.cert.provider.sanwei;

import com.selnelix.cert.sanwei.SDFJna;

/**
 * SM2 public key of the swsds device: {int bits; byte x[32]; byte y[32]}, the layout of
 * SDFJna.ECCrefPublicKey, whose fields and order it takes.
 */
public class ECCrefPublicKey extends SDFJna.ECCrefPublicKey {
}
