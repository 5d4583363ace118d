package com.sc.kmip.utils;

import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.params.KeyParameter;

/** The SM4 block cipher (GB/T 32907), one 16-byte block at a time, on BouncyCastle's SM4Engine. */
public class SM4 {

    public byte[] processBlock(boolean encrypt, byte[] key, byte[] block) {
        SM4Engine engine = new SM4Engine();
        engine.init(encrypt, new KeyParameter(key));
        byte[] out = new byte[16];
        engine.processBlock(block, 0, out, 0);
        return out;
    }
}
