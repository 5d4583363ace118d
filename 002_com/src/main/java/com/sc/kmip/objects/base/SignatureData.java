package com.sc.kmip.objects.base;

import com.sc.kmip.types.KMIPByteString;

/** KMIP "Signature Data" (a byte string) of the cryptographic operations. */
public class SignatureData {

    private final KMIPByteString value;

    public SignatureData(KMIPByteString value) {
        this.value = value;
    }

    public KMIPByteString getValue() {
        return value;
    }
}
