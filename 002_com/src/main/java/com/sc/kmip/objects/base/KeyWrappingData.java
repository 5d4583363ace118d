/*
 * Pairs a wrapping method with the information about the wrapping key, both fixed at construction.
 * KMIPDecoder passes null for either part that the Key Wrapping Data item leaves out, so callers
 * must expect nulls.
 */
package com.sc.kmip.objects.base;

import com.sc.kmip.kmipenum.EnumWrappingMethod;
import com.sc.kmip.objects.EncryptionKeyInformation;

/** Key Block "Key Wrapping Data" of a wrapped key: Wrapping Method and Encryption Key Information. */
public class KeyWrappingData {

    private final EnumWrappingMethod wrappingMethod;
    private final EncryptionKeyInformation encryptionKeyInformation;

    public KeyWrappingData(EnumWrappingMethod wrappingMethod, EncryptionKeyInformation encryptionKeyInformation) {
        this.wrappingMethod = wrappingMethod;
        this.encryptionKeyInformation = encryptionKeyInformation;
    }

    public EnumWrappingMethod getWrappingMethod() {
        return wrappingMethod;
    }

    public EncryptionKeyInformation getEncryptionKeyInformation() {
        return encryptionKeyInformation;
    }
}
