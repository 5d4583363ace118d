package com.sc.kmip.objects;

import com.sc.kmip.types.KMIPByteString;

/** "Key Material" of a Key Value, as a byte string. */
public class KeyMaterial {

    private final KMIPByteString keyMaterialByteString;

    public KeyMaterial(KMIPByteString keyMaterialByteString) {
        this.keyMaterialByteString = keyMaterialByteString;
    }

    public KMIPByteString getKeyMaterialByteString() {
        return keyMaterialByteString;
    }
}
