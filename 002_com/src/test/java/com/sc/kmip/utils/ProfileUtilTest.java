/*
 * Checks that ProfileUtil.loadConfig reads the protocol, SSL stores and passwords, timeouts and
 * server list from an ini file.
 */
package com.sc.kmip.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ProfileUtilTest {

    /**
     * An ini under another name than kmc.ini, with TrustKeyStore lines before the KeyStore lines:
     * each key reads its own line, "./" paths resolve beside the ini, stored passwords decrypt.
     */
    @Test
    void readsSslSettingsAndServers(@TempDir Path dir) throws Exception {
        Path ini = dir.resolve("client.ini");
        Files.write(ini, String.join("\n",
                "[ErrorLog]", "logfile=kmc.log", "level=1",
                "[Global]", "Protocol=SSL",
                "[Authentication]",
                "TrustKeyStore=./trust.jks", "TrustKeyStorePassword=abc",
                "KeyStore=./client.jks", "KeyStorePassword=w2Vp8nfyebP1SKqqn59iVC==",
                "[Timeout]", "connect=3", "service=4", "heartbeat=7",
                "[KMC1]", "ip=127.0.0.1", "KMIP_Port=15696",
                "[KMC2]", "# no ip: skipped",
                "[KMC3]", "ip=127.0.0.2", "").getBytes("UTF-8"));
        ProfileUtil profile = new ProfileUtil();
        profile.loadConfig(ini.toString());

        assertEquals("SSL", profile.getProtocolType());
        assertEquals(dir + File.separator + "client.jks", profile.getKeyStore());
        assertEquals(dir + File.separator + "trust.jks", profile.getTrustKeyStore());
        // The stored KeyStorePassword must be read back decrypted to the asserted value.
        assertEquals("11111111", profile.getKeyStorePassword());
        assertEquals("abc", profile.getTrustKeyStorePassword()); // not a stored password: kept as written
        // Timeouts are written in seconds and read back in milliseconds, so 3 becomes 3000.
        assertEquals(3000, profile.getConnectTimeOut());
        assertEquals(4000, profile.getServiceTimeOut());
        assertEquals(7000, profile.getHeartbeat());
        // KMC2 has no ip and is dropped, leaving two servers. KMC3 gives no KMIP_Port and gets the
        // default "5696".
        assertEquals(2, profile.getServer().size());
        assertEquals("15696", profile.getServer().get(0).getPort());
        assertEquals("127.0.0.2", profile.getServer().get(1).getIp());
        assertEquals("5696", profile.getServer().get(1).getPort());
    }
}
