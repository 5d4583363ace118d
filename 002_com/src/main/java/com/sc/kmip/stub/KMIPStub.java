package com.sc.kmip.stub;

import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

import com.sc.kmip.container.KMIPContainer;
import com.sc.kmip.process.decoder.KMIPDecoder;
import com.sc.kmip.process.decoder.KMIPDecoderException;
import com.sc.kmip.process.decoder.KMIPDecoderInterface;
import com.sc.kmip.process.encoder.KMIPEncoder;
import com.sc.kmip.process.encoder.KMIPEncoderInterface;
import com.sc.kmip.stub.transport.DefaultClient;
import com.sc.kmip.stub.transport.KMIPStubTransportLayerInterface;
import com.sc.kmip.stub.transport.KMIPStubTransportLayerSSL;
import com.sc.kmip.stub.transport.KMIPStubTransportLayerTCP;
import com.sc.kmip.utils.KMSInfo;
import com.sc.kmip.utils.ProfileUtil;

/**
 * Sends KMIP requests to the configured KMS servers: encodes the container (KMIPEncoder), sends
 * it through the transport layer (one connection per request, the reply read up to its TTLV
 * length), decodes the reply (KMIPDecoder). The servers are tried in their configured order
 * until one answers.
 * <p>
 * Settings come from kmc.ini (ProfileUtil) or from a map with the keys "ip" (one host or a
 * comma-separated list, each optionally "host:port"), "port" (default 5696), "connecttimeout"
 * and "servicetimeout" (milliseconds) and "transportlayer" (the class name of a
 * KMIPStubTransportLayerInterface; default KMIPStubTransportLayerTCP).
 * <p>
 * The kmc.ini constructor also starts the key push agent (DefaultClient) for each configured
 * server, on the same ip and KMIP_Port, with the [Timeout] connect and heartbeat settings.
 */
public class KMIPStub implements KMIPStubInterface {

    private static final Logger logger = ProfileUtil.logger;

    /** The key push agents started by the kmc.ini constructor, by "ip:port". */
    private static final Map<String, DefaultClient> AGENTS = new ConcurrentHashMap<>();

    private final KMIPEncoderInterface encoder = new KMIPEncoder();
    private final KMIPDecoderInterface decoder = new KMIPDecoder();
    private final List<String[]> servers = new ArrayList<>();
    private KMIPStubTransportLayerInterface transportLayer = new KMIPStubTransportLayerTCP();

    /** Reads kmc.ini; with a null or unreadable path no server is configured. */
    public KMIPStub(String iniPath) {
        ProfileUtil profile = new ProfileUtil();
        if (iniPath != null) {
            profile.loadConfig(iniPath);
        }
        for (KMSInfo info : profile.getServer()) {
            servers.add(new String[] { info.getIp(), info.getPort() });
        }
        if ("SSL".equalsIgnoreCase(profile.getProtocolType())) {
            try {
                transportLayer = new KMIPStubTransportLayerSSL(profile.getKeyStore(), profile.getKeyStorePassword(),
                        profile.getTrustKeyStore(), profile.getTrustKeyStorePassword());
            } catch (Exception e) {
                // no connection is made without the key stores
                logger.severe("[Authentication] : key stores not usable: " + e);
                servers.clear();
            }
        }
        transportLayer.setTimeouts(profile.getConnectTimeOut(), profile.getServiceTimeOut());
        for (String[] server : servers) {
            startAgent(server[0], Integer.parseInt(server[1]), profile.getConnectTimeOut(), profile.getHeartbeat());
        }
    }

    /**
     * Starts the key push agent for a KMS once per JVM: it keeps a link to the server's KMIP port,
     * answers with heartbeats and imports the keys the server pushes into the MMK card.
     */
    private static void startAgent(String ip, int port, int connectTimeOut, int heartbeat) {
        AGENTS.computeIfAbsent(ip + ":" + port, address -> {
            DefaultClient agent = new DefaultClient(ip, port, connectTimeOut, heartbeat);
            agent.start();
            return agent;
        });
    }

    public KMIPStub(HashMap<String, String> params) throws IllegalAccessException, InstantiationException, ClassNotFoundException {
        this(splitList(params.get("ip")), params);
    }

    public KMIPStub(ArrayList<String> ipList, HashMap<String, String> params) throws IllegalAccessException, InstantiationException, ClassNotFoundException {
        String defaultPort = params.get("port") == null || params.get("port").trim().isEmpty()
                ? String.valueOf(ProfileUtil.DEFAULT_CONN_PORT) : params.get("port").trim();
        for (String ip : ipList) {
            int colon = ip.lastIndexOf(':');
            servers.add(colon > 0 ? new String[] { ip.substring(0, colon).trim(), ip.substring(colon + 1).trim() }
                    : new String[] { ip.trim(), defaultPort });
        }
        String layer = params.get("transportlayer");
        if (layer != null && !layer.trim().isEmpty()) {
            transportLayer = (KMIPStubTransportLayerInterface) Class.forName(layer.trim()).newInstance();
        }
        transportLayer.setTimeouts(millis(params.get("connecttimeout"), 10000), millis(params.get("servicetimeout"), 20000));
    }

    @Override
    public KMIPContainer processRequest(KMIPContainer request) throws ConnectException, KMIPDecoderException {
        ArrayList<Byte> message = encoder.encodeRequest(request);
        ConnectException failure = null;
        for (String[] server : servers) {
            ArrayList<Byte> reply;
            try {
                reply = transportLayer.send(server[0], Integer.parseInt(server[1]), message);
            } catch (ConnectException e) {
                logger.warning("KMS " + server[0] + ":" + server[1] + " : " + e.getMessage());
                failure = e;
                continue;
            }
            if (reply == null || reply.isEmpty()) {
                logger.warning("KMS " + server[0] + ":" + server[1] + " : no reply");
                continue;
            }
            try {
                return decoder.decodeResponse(reply);
            } catch (UnsupportedEncodingException e) {
                throw new KMIPDecoderException(e.getMessage());
            }
        }
        throw failure != null ? failure : new ConnectException(servers.isEmpty() ? "no KMS server configured" : "no KMS server answered");
    }

    private static ArrayList<String> splitList(String ips) {
        ArrayList<String> list = new ArrayList<>();
        for (String ip : ips == null ? new String[0] : ips.split(",")) {
            if (!ip.trim().isEmpty()) {
                list.add(ip.trim());
            }
        }
        return list;
    }

    private static int millis(String value, int defaultMillis) {
        return value == null || value.trim().isEmpty() ? defaultMillis : Integer.parseInt(value.trim());
    }
}
