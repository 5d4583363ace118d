package com.sc.kmip.utils;

import java.net.NetworkInterface;
import java.util.Collections;

/** Facts about the client machine sent to the KMS. */
public class ClientInfo {

    /** The hardware address of the first up, non-loopback interface ("AA-BB-..."), or "". */
    public static String getMacAddress() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = ni.isLoopback() || !ni.isUp() ? null : ni.getHardwareAddress();
                if (mac != null && mac.length > 0) {
                    StringBuilder sb = new StringBuilder();
                    for (byte b : mac) {
                        sb.append(sb.length() > 0 ? "-" : "").append(String.format("%02X", b));
                    }
                    return sb.toString();
                }
            }
        } catch (Exception e) {
            // no interface information
        }
        return "";
    }
}
