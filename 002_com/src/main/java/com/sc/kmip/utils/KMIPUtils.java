package com.sc.kmip.utils;

import java.util.ArrayList;

import org.bouncycastle.util.encoders.Hex;

/** Conversions between byte arrays, byte lists and hex text. */
public class KMIPUtils {

    /** Hex text (upper or lower case, even length) to bytes. */
    public static byte[] convertHexStringToByteArray(String hex) {
        return Hex.decode(hex);
    }

    public static ArrayList<Byte> convertByteArrayToArrayList(byte[] bytes) {
        ArrayList<Byte> list = new ArrayList<>(bytes.length);
        for (byte b : bytes) {
            list.add(b);
        }
        return list;
    }

    public static byte[] convertArrayListToByteArray(ArrayList<Byte> list) {
        byte[] bytes = new byte[list.size()];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = list.get(i);
        }
        return bytes;
    }
}
