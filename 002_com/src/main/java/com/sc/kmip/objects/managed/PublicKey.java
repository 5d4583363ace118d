package com.sc.kmip.objects.managed;

import com.sc.kmip.kmipenum.EnumTag;
import com.sc.kmip.objects.base.KeyBlock;

/** KMIP managed object "Public Key": a Key Block. */
public class PublicKey extends ManagedObject {

    public PublicKey(KeyBlock keyBlock) {
        super(keyBlock);
    }

    @Override
    public int getTag() {
        return EnumTag.PUBLIC_KEY;
    }
}
