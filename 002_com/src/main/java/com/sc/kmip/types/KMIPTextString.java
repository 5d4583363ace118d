/*
 * Holds a KMIP Text String and encodes it as UTF-8 bytes.
 */
package com.sc.kmip.types;

import java.nio.charset.StandardCharsets;

import com.sc.kmip.kmipenum.EnumType;

/** KMIP Text String (UTF-8). */
public class KMIPTextString extends KMIPType {

    private final String value;

    public KMIPTextString(String value) {
        // Null becomes empty, so getValueBytes gives zero bytes rather than failing. The byte
        // count can exceed the character count, since "é" encodes to two bytes.
        this.value = value == null ? "" : value;
    }

    @Override
    public int getType() {
        return EnumType.TEXT_STRING;
    }

    @Override
    public byte[] getValueBytes() {
        return value.getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public String getValueString() {
        return value;
    }
}
