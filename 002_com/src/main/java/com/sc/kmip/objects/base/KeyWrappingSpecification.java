/*
 * A mutable holder that KMIPDecoder fills from a Key Wrapping Specification item. The method and
 * key information come through setters, then the collected attribute names arrive in one setNames
 * call.
 */
package com.sc.kmip.objects.base;

import java.util.ArrayList;

import com.sc.kmip.kmipenum.EnumWrappingMethod;
import com.sc.kmip.objects.EncryptionKeyInformation;
import com.sc.kmip.types.KMIPTextString;

/**
 * Get request "Key Wrapping Specification": Wrapping Method, Encryption Key Information and
 * Attribute Names (the attributes to return with the key).
 */
public class KeyWrappingSpecification {

    private EnumWrappingMethod wrappingMethod;
    private EncryptionKeyInformation encryptionKeyInformation;
    /**
     * Never null: it starts empty, and setNames swaps a null argument for a new empty list.
     */
    private ArrayList<KMIPTextString> names = new ArrayList<>();

    public EnumWrappingMethod getWrappingMethod() {
        return wrappingMethod;
    }

    public void setWrappingMethod(EnumWrappingMethod wrappingMethod) {
        this.wrappingMethod = wrappingMethod;
    }

    public EncryptionKeyInformation getEncryptionKeyInformation() {
        return encryptionKeyInformation;
    }

    public void setEncryptionKeyInformation(EncryptionKeyInformation encryptionKeyInformation) {
        this.encryptionKeyInformation = encryptionKeyInformation;
    }

    /**
     * Returns the live list, so adding to it changes this specification.
     */
    public ArrayList<KMIPTextString> getNames() {
        return names;
    }

    public void setNames(ArrayList<KMIPTextString> names) {
        this.names = names == null ? new ArrayList<>() : names;
    }
}
