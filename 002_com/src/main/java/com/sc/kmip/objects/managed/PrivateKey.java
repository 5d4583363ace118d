package com.sc.kmip.objects.managed;

import com.sc.kmip.kmipenum.EnumTag;
import com.sc.kmip.objects.base.KeyBlock;

/** KMIP managed object "Private Key": a Key Block. */
public class PrivateKey extends ManagedObject {

    public PrivateKey(KeyBlock keyBlock) {
        super(keyBlock);
    }

    @Override
    public int getTag() {
        return EnumTag.PRIVATE_KEY;
    }
}
