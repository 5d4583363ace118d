/*
 * Builds the inverse of the decoders by packing an ECC ciphertext's x, y, M and C into one buffer
 * and returning it as Base64. The layout is x at 0, y at 32, M at 64 and C from 96. Each vendor
 * variant differs only in where x and y are read from in the source structure.
 */
package com.selnelix.cert.encoders;

import com.selnelix.cert.provider.sanwei.SWSDSDEVICEECCCipher;
import com.selnelix.cert.provider.sinocipher.ZAYKDEVICEECCCipher;
import com.selnelix.cert.provider.tass.STANDARDDEVICEECCCipher;

import org.bouncycastle.util.encoders.Base64;

public class Base64Encoder {

    public static String SWSDSDEVICECipherEncoder(SWSDSDEVICEECCCipher ecc_cipher) {
        int length = ecc_cipher.clength;
        // The buffer holds a 96-byte header plus C: clength 16 gives a 112-byte buffer.
        byte[] tempByte = new byte[32+32+32+length];
        System.arraycopy(ecc_cipher.x,0,tempByte,0,32);
        System.arraycopy(ecc_cipher.y,0,tempByte,32,32);
        System.arraycopy(ecc_cipher.M,0,tempByte,64,32);
        System.arraycopy(ecc_cipher.C,0,tempByte,96,length);
        return org.bouncycastle.util.encoders.Base64.toBase64String(tempByte);
    }

    public static String ZAYKSDFDEVICECipherEncoder(ZAYKDEVICEECCCipher ecc_cipher) {
        int length = ecc_cipher.L;
        byte[] tempByte = new byte[64 + 32 + length];
        // x and y are read from offset 32, matching where the ZAYK decoder wrote them, so encode
        // and decode round-trip.
        System.arraycopy(ecc_cipher.x,32,tempByte,0,32);
        System.arraycopy(ecc_cipher.y,32,tempByte,32,32);
        System.arraycopy(ecc_cipher.M,0,tempByte,64,32);
        System.arraycopy(ecc_cipher.C,0,tempByte,96,length);
        return org.bouncycastle.util.encoders.Base64.toBase64String(tempByte);
    }

    /**
     * Uses the same layout and offsets as the ZAYK encoder, reading x and y from offset 32.
     */
    public static String TASSSDFDEVICECipherEncoder(STANDARDDEVICEECCCipher ecc_cipher) {
        int length = ecc_cipher.L;
        byte[] tempByte = new byte[64 + 32 + length];
        System.arraycopy(ecc_cipher.x,32,tempByte,0,32);
        System.arraycopy(ecc_cipher.y,32,tempByte,32,32);
        System.arraycopy(ecc_cipher.M,0,tempByte,64,32);
        System.arraycopy(ecc_cipher.C,0,tempByte,96,length);
        return org.bouncycastle.util.encoders.Base64.toBase64String(tempByte);
    }
}
