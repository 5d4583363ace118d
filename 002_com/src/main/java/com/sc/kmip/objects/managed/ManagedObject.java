package com.sc.kmip.objects.managed;

import com.sc.kmip.objects.base.KeyBlock;

/** A managed object carried in a payload. Key objects hold a Key Block; subclasses fix the tag. */
public abstract class ManagedObject {

    private final KeyBlock keyBlock;

    protected ManagedObject(KeyBlock keyBlock) {
        this.keyBlock = keyBlock;
    }

    public abstract int getTag();

    /** The Key Block, or null for a certificate. */
    public KeyBlock getKeyBlock() {
        return keyBlock;
    }
}
