package com.rentetia.tsa.api;

import com.rentetia.tsa.stub.TsaStandInServer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

/** The server chosen through a zayktsa.ini given by path (its own JVM: SocketService starts once). */
class ZaTSAApiConfigTest {

	@Test
	void connectThroughConfigFile(@TempDir Path dir) throws Exception {
		// Port 0 lets the system pick a free port, and getPort gives the real one for the ini
		// file.
		TsaStandInServer server = new TsaStandInServer(0);
		new Thread(server).start();
		try {
			Path ini = dir.resolve("zayktsa.ini");
			Files.write(ini, ("HsmIp=127.0.0.1\nHsmPort=" + server.getPort() + "\nConnectCount=2\n").getBytes());
			// InitServiceConnect must succeed before STF_InitEnvironment can get a handle from the
			// server.
			assertEquals(0, ZaTSAApi.InitServiceConnect(ini.toString()));
			TSHandle h = new TSHandle();
			assertEquals(0, ZaTSAApi.STF_InitEnvironment(h));
			assertNotNull(ZaTSAApi.STF_GetCurTime(h));
			assertEquals(0, ZaTSAApi.STF_ClearEnvironment(h));
		} finally {
			ZaTSAApi.CloseServiceConnect();
			server.close();
		}
	}
}
