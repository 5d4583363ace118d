/*
 * Secret data held like a key, in a Key Block, plus its Secret Data Type, which KMIPDecoder leaves
 * null when that item is absent.
 */
package com.sc.kmip.objects.managed;

import com.sc.kmip.kmipenum.EnumSecretDataType;
import com.sc.kmip.kmipenum.EnumTag;
import com.sc.kmip.objects.base.KeyBlock;

/** KMIP managed object "Secret Data": Secret Data Type and a Key Block. */
public class SecretData extends ManagedObject {

    private final EnumSecretDataType secretDataType;

    public SecretData(KeyBlock keyBlock, EnumSecretDataType secretDataType) {
        super(keyBlock);
        this.secretDataType = secretDataType;
    }

    public EnumSecretDataType getSecretDataType() {
        return secretDataType;
    }

    @Override
    public int getTag() {
        return EnumTag.SECRET_DATA;
    }
}
