/*
 * Immutable holder of one KMS server's address and SSL key store settings, filled once by the
 * constructor and only read afterwards.
 */
package com.sc.kmip.utils;

/** One configured KMS server ([KMCn] of kmc.ini) with the key stores of the SSL protocol. */
public class KMSInfo {

    private final int index;
    private final String ip;
    /**
     * The port is kept as text. KMIPStub parses it with Integer.parseInt when starting the push
     * agent and on each send, so a non-numeric port makes the kmc.ini constructor throw.
     */
    private final String port;
    private final String keyStore;
    private final String keyStorePwd;
    private final String trustStore;
    private final String trustStorePwd;

    public KMSInfo(int index, String ip, String port, String keyStore, String keyStorePwd, String trustStore,
            String trustStorePwd) {
        this.index = index;
        this.ip = ip;
        this.port = port;
        this.keyStore = keyStore;
        this.keyStorePwd = keyStorePwd;
        this.trustStore = trustStore;
        this.trustStorePwd = trustStorePwd;
    }

    public int getIndex() {
        return index;
    }

    public String getIp() {
        return ip;
    }

    public String getPort() {
        return port;
    }

    public String getKeyStore() {
        return keyStore;
    }

    public String getKeyStorePwd() {
        return keyStorePwd;
    }

    public String getTrustStore() {
        return trustStore;
    }

    public String getTrustStorePwd() {
        return trustStorePwd;
    }
}
