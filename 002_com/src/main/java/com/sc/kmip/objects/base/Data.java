package com.sc.kmip.objects.base;

import com.sc.kmip.types.KMIPByteString;

/** KMIP "Data" (a byte string) of the cryptographic operations. */
public class Data {

    private final KMIPByteString value;

    public Data(KMIPByteString value) {
        this.value = value;
    }

    public KMIPByteString getValue() {
        return value;
    }
}
