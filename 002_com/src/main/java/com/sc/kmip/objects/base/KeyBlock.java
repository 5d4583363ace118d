/*
 * Holds the parts of a key block. The Key Value is fixed at construction, while the format type,
 * algorithm, length and wrapping data are set one by one afterwards as KMIPDecoder meets each
 * item, and stay null when the block lacks them.
 */
package com.sc.kmip.objects.base;

import com.sc.kmip.attributes.CryptographicAlgorithm;
import com.sc.kmip.attributes.CryptographicLength;
import com.sc.kmip.kmipenum.EnumKeyFormatType;

/**
 * "Key Block": Key Format Type, Key Value, Cryptographic Algorithm, Cryptographic Length and,
 * for a wrapped key, Key Wrapping Data.
 */
public class KeyBlock {

    private EnumKeyFormatType keyFormatType;
    /**
     * Final and set once; it may hold a KeyValue whose Key Material is null.
     */
    private final KeyValue keyValue;
    private CryptographicAlgorithm cryptographicAlgorithm;
    private CryptographicLength cryptographicLength;
    /**
     * Null for a key that is not wrapped, since only a Key Wrapping Data item sets it.
     */
    private KeyWrappingData keyWrappingData;

    public KeyBlock(KeyValue keyValue) {
        this.keyValue = keyValue;
    }

    public EnumKeyFormatType getKeyFormatType() {
        return keyFormatType;
    }

    public void setKeyFormatType(EnumKeyFormatType keyFormatType) {
        this.keyFormatType = keyFormatType;
    }

    public KeyValue getKeyValue() {
        return keyValue;
    }

    public CryptographicAlgorithm getCryptographicAlgorithm() {
        return cryptographicAlgorithm;
    }

    public void setCryptographicAlgorithm(CryptographicAlgorithm cryptographicAlgorithm) {
        this.cryptographicAlgorithm = cryptographicAlgorithm;
    }

    public CryptographicLength getCryptographicLength() {
        return cryptographicLength;
    }

    public void setCryptographicLength(CryptographicLength cryptographicLength) {
        this.cryptographicLength = cryptographicLength;
    }

    public KeyWrappingData getKeyWrappingData() {
        return keyWrappingData;
    }

    public void setKeyWrappingData(KeyWrappingData keyWrappingData) {
        this.keyWrappingData = keyWrappingData;
    }
}
