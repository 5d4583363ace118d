package com.sc.kmip.objects.managed;

import com.sc.kmip.kmipenum.EnumTag;
import com.sc.kmip.objects.base.KeyBlock;

/** KMIP managed object "Symmetric Key": a Key Block. */
public class SymmetricKey extends ManagedObject {

    public SymmetricKey(KeyBlock keyBlock) {
        super(keyBlock);
    }

    @Override
    public int getTag() {
        return EnumTag.SYMMETRIC_KEY;
    }
}
