package com.sc.kmip.types;

import org.apache.commons.codec.binary.Base64;
import org.bouncycastle.util.encoders.Hex;

import com.sc.kmip.kmipenum.EnumType;

/**
 * KMIP Byte String. A String given to the constructors is Base64 text (the client interface's
 * "...B64" parameters; decoding is lenient, so any text gives some bytes); getValueString()
 * gives the bytes as hex.
 */
public class KMIPByteString extends KMIPType {

    /** Encodings of the (String, int) constructor: 0 or BASE64 for Base64, HEX for hex text. */
    public static final int BASE64 = 0;
    public static final int HEX = 1;

    private final byte[] value;

    public KMIPByteString(byte[] value) {
        this.value = value == null ? new byte[0] : value.clone();
    }

    public KMIPByteString(String base64) {
        this(base64, BASE64);
    }

    public KMIPByteString(String value, int encoding) {
        this(value == null ? null : encoding == HEX ? Hex.decode(value) : Base64.decodeBase64(value));
    }

    public byte[] getValue() {
        return value.clone();
    }

    @Override
    public int getType() {
        return EnumType.BYTE_STRING;
    }

    @Override
    public byte[] getValueBytes() {
        return value.clone();
    }

    @Override
    public String getValueString() {
        return Hex.toHexString(value);
    }
}
