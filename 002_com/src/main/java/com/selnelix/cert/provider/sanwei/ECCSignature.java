package com.selnelix.cert.provider.sanwei;

import com.selnelix.cert.sanwei.SDFJna;

/**
 * SM2 signature of the swsds device: {byte r[32]; byte s[32]}, the layout of SDFJna.ECCSignature.
 */
public class ECCSignature extends SDFJna.ECCSignature {
}
