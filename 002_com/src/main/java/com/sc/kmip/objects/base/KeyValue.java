/*
 * Wraps the Key Material; the decoder passes null when the Key Value item or its Key Material is
 * absent.
 */
package com.sc.kmip.objects.base;

import com.sc.kmip.objects.KeyMaterial;

/** "Key Value" holding the Key Material. */
public class KeyValue {

    private final KeyMaterial keyMaterial;

    public KeyValue(KeyMaterial keyMaterial) {
        this.keyMaterial = keyMaterial;
    }

    public KeyMaterial getKeyMaterial() {
        return keyMaterial;
    }
}
