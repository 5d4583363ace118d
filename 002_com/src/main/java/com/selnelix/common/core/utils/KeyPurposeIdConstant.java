/*
 * Maps extended key usage purpose OIDs, written as dotted strings, to their id-kp names so that
 * code showing certificates can print a readable name. The table is built once by a static
 * initializer and read through getKeyPurposeID, which falls back to the OID itself for anything
 * not in the table.
 */
package com.selnelix.common.core.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * @desc key usage对象标识符常量
 */
public class KeyPurposeIdConstant {

    /**
     * Public, static and mutable: it is filled when the class loads, and any later put by a caller
     * changes lookups for every user. It holds 31 entries, and the first two keys both map to
     * id-kp-serverAuth.
     */
    public static Map<String, String> purposeIDMap = null;

    static {
        purposeIDMap = new HashMap<String, String>();

        purposeIDMap.put("1.3.6.1.5.5.7.3", "id-kp-serverAuth");
        purposeIDMap.put("1.3.6.1.5.5.7.3.1", "id-kp-serverAuth");
        purposeIDMap.put("1.3.6.1.5.5.7.3.2", "id-kp-clientAuth");
        purposeIDMap.put("1.3.6.1.5.5.7.3.3", "id-kp-codeSigning");
        purposeIDMap.put("1.3.6.1.5.5.7.3.4", "id-kp-emailProtection");
        purposeIDMap.put("1.3.6.1.5.5.7.3.5", "id-kp-ipsecEndSystem");
        purposeIDMap.put("1.3.6.1.5.5.7.3.6", "id-kp-ipsecTunnel");
        purposeIDMap.put("1.3.6.1.5.5.7.3.7", "id-kp-ipsecUser");
        purposeIDMap.put("1.3.6.1.5.5.7.3.8", "id-kp-timeStamping");
        purposeIDMap.put("1.3.6.1.5.5.7.3.9", "id-kp-OCSPSigning");
        purposeIDMap.put("1.3.6.1.5.5.7.3.10", "id-kp-dvcs");
        purposeIDMap.put("1.3.6.1.5.5.7.3.11", "id-kp-sbgpCertAAServerAuth");
        purposeIDMap.put("1.3.6.1.5.5.7.3.12", "id-kp-scvp-responder");
        purposeIDMap.put("1.3.6.1.5.5.7.3.13", "id-kp-eapOverPPP");
        purposeIDMap.put("1.3.6.1.5.5.7.3.14", "id-kp-eapOverLAN");
        purposeIDMap.put("1.3.6.1.5.5.7.3.15", "id-kp-scvpServer");
        purposeIDMap.put("1.3.6.1.5.5.7.3.16", "id-kp-scvpClient");
        purposeIDMap.put("1.3.6.1.5.5.7.3.17", "id-kp-ipsecIKE");
        purposeIDMap.put("1.3.6.1.5.5.7.3.18", "id-kp-capwapAC");
        purposeIDMap.put("1.3.6.1.5.5.7.3.19", "id-kp-capwapWTP");
        purposeIDMap.put("1.3.6.1.5.5.7.3.20", "id-kp-sipDomain");
        purposeIDMap.put("1.3.6.1.5.5.7.3.21", "id-kp-secureShellClient");
        purposeIDMap.put("1.3.6.1.5.5.7.3.22", "id-kp-secureShellServer");
        purposeIDMap.put("1.3.6.1.5.5.7.3.23", "id-kp-sendRouter");
        purposeIDMap.put("1.3.6.1.5.5.7.3.24", "id-kp-sendProxiedRouter");
        purposeIDMap.put("1.3.6.1.5.5.7.3.25", "id-kp-sendOwner");
        purposeIDMap.put("1.3.6.1.5.5.7.3.26", "id-kp-sendProxiedOwner");
        purposeIDMap.put("1.3.6.1.5.5.7.3.27", "id-kp-cmcCA");
        purposeIDMap.put("1.3.6.1.5.5.7.3.28", "id-kp-cmcRA");
        purposeIDMap.put("1.3.6.1.5.5.7.3.29", "id-kp-cmcArchive");
        purposeIDMap.put("1.3.6.1.5.5.7.3.30", "id-kp-bgpsec-router");

    }

    /**
     * Returns the name when the lookup gives a non-empty one, and otherwise the input unchanged.
     * For example, "1.3.6.1.5.5.7.3.2" gives "id-kp-clientAuth", an OID not in the table comes
     * back as given, and a null id gives null because HashMap accepts a null key in get.
     */
    public static String getKeyPurposeID(String id) {
        String value = purposeIDMap.get(id);
        if (StringUtils.isNotEmpty(value)) {
            return value;
        }
        return id;
    }
}
