/*
 * Stand-in for the KMS server (the KMIP key server of com.sc.kmip.client.KMSClient and of the key
 * push agent com.sc.kmip.stub.transport.DefaultClient). Written from what those clients send and
 * expect; it is not the vendor's server. The operations and the object store are in KmsStore.
 *
 * Request port: KMIP TTLV over plain TCP on 127.0.0.1, one request and one response per
 * connection, then the server closes the socket.
 * Push port (and any connection on the request port that stays silent for 0.5 s, as the agent's
 * does until its first heartbeat): an agent keeps its link open; the server answers its Discover Versions heartbeats
 * (operation 30), pushes keys as Get responses (operation 10; payload Object Type, Unique
 * Identifier = key index in the card, the key in a key block; Result Message = job id) and reads
 * the agent's Put report (operation 28: job id, "0" for imported or "1", and the error text).
 *
 *   ./run.sh com.sc.kmip.stubserver.KmsServer PORT [PUSH_PORT [INDEX:sm4[:HEX] | INDEX:sm2[:HEX]]...]
 *
 * Keys named on the command line are pushed to each agent when it connects (sm4: 16 key bytes;
 * sm2: 96 bytes X||Y||D; generated when no HEX is given). Lines "push INDEX sm4|sm2 [HEX]" on
 * standard input push to the agents connected now. Every push and report is printed.
 */
package com.sc.kmip.stubserver;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.bouncycastle.util.encoders.Hex;

import com.sc.kmip.attributes.CryptographicAlgorithm;
import com.sc.kmip.attributes.CryptographicLength;
import com.sc.kmip.attributes.ObjectType;
import com.sc.kmip.attributes.UniqueIdentifier;
import com.sc.kmip.container.KMIPBatch;
import com.sc.kmip.container.KMIPContainer;
import com.sc.kmip.kmipenum.EnumCryptographicAlgorithm;
import com.sc.kmip.kmipenum.EnumKeyFormatType;
import com.sc.kmip.kmipenum.EnumOperation;
import com.sc.kmip.kmipenum.EnumResultReason;
import com.sc.kmip.objects.KeyMaterial;
import com.sc.kmip.objects.base.Attribute;
import com.sc.kmip.objects.base.KeyBlock;
import com.sc.kmip.objects.base.KeyValue;
import com.sc.kmip.objects.managed.PrivateKey;
import com.sc.kmip.objects.managed.SymmetricKey;
import com.sc.kmip.process.decoder.KMIPDecoder;
import com.sc.kmip.process.decoder.KMIPDecoderException;
import com.sc.kmip.process.encoder.KMIPEncoder;
import com.sc.kmip.types.KMIPByteString;
import com.sc.kmip.types.KMIPTextString;

public class KmsServer implements Closeable {

    private final KmsStore store = new KmsStore();
    private final KMIPEncoder encoder = new KMIPEncoder();
    private final KMIPDecoder decoder = new KMIPDecoder();
    private final ServerSocket requests;
    private final ServerSocket push;
    private final ExecutorService threads = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "kms-stand-in");
        t.setDaemon(true);
        return t;
    });
    /** Silence after which a connection on the request port counts as an agent's link. */
    static final int AGENT_SILENCE_MS = 500;
    private final List<Socket> agents = new CopyOnWriteArrayList<>();
    /** Keys pushed to every agent when it connects: index, key material. */
    private final Map<Integer, byte[]> onConnect = new ConcurrentHashMap<>();
    /** Agent reports by job id: result code and error text. */
    private final Map<String, String[]> reports = new ConcurrentHashMap<>();
    private volatile boolean closed;

    /** Listens on 127.0.0.1: requests on port, the push channel on pushPort (-1: none; 0: any free port). */
    public KmsServer(int port, int pushPort) throws IOException {
        requests = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        push = pushPort < 0 ? null : new ServerSocket(pushPort, 50, InetAddress.getLoopbackAddress());
        threads.execute(() -> accept(requests, this::answer));
        if (push != null) {
            threads.execute(() -> accept(push, this::agentLink));
        }
    }

    public int getPort() {
        return requests.getLocalPort();
    }

    public int getPushPort() {
        return push.getLocalPort();
    }

    public int getAgentCount() {
        return agents.size();
    }

    private void accept(ServerSocket server, java.util.function.Consumer<Socket> handler) {
        while (!closed) {
            try {
                Socket s = server.accept();
                threads.execute(() -> handler.accept(s));
            } catch (IOException e) {
                if (!closed) {
                    System.err.println("kms: accept failed: " + e);
                }
            }
        }
    }

    /**
     * One request, one response, close. A connection that sends nothing for AGENT_SILENCE_MS is
     * an agent's link (the agent only speaks at its heartbeat) and is served as on the push port.
     */
    private void answer(Socket s) {
        InputStream in;
        try {
            s.setSoTimeout(AGENT_SILENCE_MS);
            in = new PushbackInputStream(s.getInputStream(), 1);
            int first = in.read();
            if (first >= 0) {
                ((PushbackInputStream) in).unread(first);
            }
        } catch (SocketTimeoutException e) {
            agentLink(s);
            return;
        } catch (IOException e) {
            System.err.println("kms: request connection: " + e);
            return;
        }
        try (Socket socket = s) {
            socket.setSoTimeout(30000);
            byte[] request = readMessage(in);
            KMIPContainer response;
            try {
                response = store.process(decoder.decode(request, false));
            } catch (KMIPDecoderException e) {
                response = new KMIPContainer();
                response.addBatch(KmsStore.failure(0, EnumResultReason.INVALID_MESSAGE, "cannot decode the request: " + e.getMessage()));
                response.calculateBatchCount();
            }
            OutputStream out = socket.getOutputStream();
            out.write(encoder.encode(response, true));
            out.flush();
        } catch (IOException e) {
            System.err.println("kms: request connection: " + e);
        }
    }

    /** An agent's long-lived link: heartbeats are answered, Put reports recorded. */
    private void agentLink(Socket agent) {
        agents.add(agent);
        System.out.println("kms: agent connected from " + agent.getRemoteSocketAddress());
        for (Map.Entry<Integer, byte[]> key : onConnect.entrySet()) {
            send(agent, key.getKey(), key.getValue());
        }
        try (Socket socket = agent) {
            socket.setSoTimeout(0);
            InputStream in = socket.getInputStream();
            while (!closed) {
                KMIPContainer request = decoder.decode(readMessage(in), false);
                KMIPBatch first = request.getBatches().isEmpty() ? null : request.getBatch(0);
                if (first != null && first.getOperation() != null && first.getOperation().getValue() == EnumOperation.PUT) {
                    report(first);
                } else {
                    byte[] reply = encoder.encode(store.process(request), true);
                    synchronized (socket) {
                        socket.getOutputStream().write(reply);
                    }
                }
            }
        } catch (EOFException e) {
            System.out.println("kms: agent " + agent.getRemoteSocketAddress() + " closed its link");
        } catch (IOException | KMIPDecoderException e) {
            if (!closed) {
                System.err.println("kms: agent link: " + e);
            }
        } finally {
            agents.remove(agent);
        }
    }

    private void report(KMIPBatch put) {
        List<String> values = new ArrayList<>();
        for (Attribute a : put.getAttributes()) {
            if (a instanceof UniqueIdentifier) {
                values.add(a.getValues()[0].getValueString());
            }
        }
        if (values.size() < 2) {
            System.err.println("kms: malformed Put report " + values);
            return;
        }
        String error = values.size() > 2 ? values.get(2) : "";
        synchronized (reports) {
            reports.put(values.get(0), new String[] { values.get(1), error });
            reports.notifyAll();
        }
        System.out.println("kms: job " + values.get(0) + ": " + ("0".equals(values.get(1)) ? "imported" : "failed ("
                + values.get(1) + ") " + error.split("\n")[0]));
    }

    /**
     * Pushes a key to every connected agent: 16 bytes go in as a symmetric key (SM4), 96 bytes as
     * an SM2 key pair X||Y||D. Returns the job id, or null when no agent is connected.
     */
    public String push(int index, byte[] key) {
        String job = null;
        for (Socket agent : agents) {
            job = send(agent, index, key);
        }
        return job;
    }

    /** Keys named at start: pushed to each agent when it connects. */
    public void pushOnConnect(int index, byte[] key) {
        onConnect.put(index, key);
    }

    private String send(Socket agent, int index, byte[] key) {
        boolean pair = key.length == 96;
        String job = UUID.randomUUID().toString();
        KMIPBatch item = new KMIPBatch();
        item.setOperation(EnumOperation.GET);
        item.setResultStatus(0);
        item.setResultMessage(new KMIPTextString(job));
        item.addAttribute(new ObjectType(pair ? 4 : 2));
        item.addAttribute(new UniqueIdentifier(new KMIPTextString(String.valueOf(index))));
        KeyBlock kb = new KeyBlock(new KeyValue(new KeyMaterial(new KMIPByteString(key))));
        kb.setKeyFormatType(new EnumKeyFormatType(EnumKeyFormatType.RAW));
        kb.setCryptographicAlgorithm(new CryptographicAlgorithm(pair ? EnumCryptographicAlgorithm.SM2 : EnumCryptographicAlgorithm.SM4));
        kb.setCryptographicLength(new CryptographicLength(pair ? 256 : key.length * 8));
        item.setManagedObject(pair ? new PrivateKey(kb) : new SymmetricKey(kb));
        KMIPContainer message = new KMIPContainer();
        message.addBatch(item);
        message.calculateBatchCount();
        try {
            synchronized (agent) {
                agent.getOutputStream().write(encoder.encode(message, true));
            }
            System.out.println("kms: job " + job + ": pushed " + (pair ? "SM2 key pair" : "SM4 key") + " to index " + index);
            return job;
        } catch (IOException e) {
            System.err.println("kms: push to " + agent.getRemoteSocketAddress() + " failed: " + e);
            return null;
        }
    }

    /** The agent's report on a job ({result code, error text}), waiting up to timeoutMs; null if none came. */
    public String[] awaitReport(String job, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        synchronized (reports) {
            while (!reports.containsKey(job) && System.currentTimeMillis() < end) {
                reports.wait(Math.max(1, end - System.currentTimeMillis()));
            }
            return reports.get(job);
        }
    }

    /** One TTLV message: the 8-byte header, then the length it gives. */
    static byte[] readMessage(InputStream in) throws IOException {
        DataInputStream data = new DataInputStream(in);
        byte[] header = new byte[8];
        data.readFully(header);
        int length = new BigInteger(1, java.util.Arrays.copyOfRange(header, 4, 8)).intValue();
        if (length < 0 || length > 1 << 24) {
            throw new IOException("bad message length " + length);
        }
        ByteArrayOutputStream message = new ByteArrayOutputStream();
        message.write(header);
        byte[] body = new byte[length];
        data.readFully(body);
        message.write(body);
        return message.toByteArray();
    }

    /** SM4 key (16 bytes) or SM2 key pair (X||Y||D, 96 bytes) from hex, or generated. */
    public static byte[] key(String kind, String hex) throws Exception {
        if (hex != null) {
            return Hex.decode(hex);
        }
        if (kind.equalsIgnoreCase("sm4")) {
            byte[] k = new byte[16];
            new SecureRandom().nextBytes(k);
            return k;
        }
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("EC", "BC");
        kpg.initialize(new ECGenParameterSpec("sm2p256v1"));
        java.security.KeyPair kp = kpg.generateKeyPair();
        ECPublicKey pub = (ECPublicKey) kp.getPublic();
        byte[] out = new byte[96];
        fixed(pub.getW().getAffineX(), out, 0);
        fixed(pub.getW().getAffineY(), out, 32);
        fixed(((ECPrivateKey) kp.getPrivate()).getS(), out, 64);
        return out;
    }

    private static void fixed(BigInteger v, byte[] out, int at) {
        byte[] b = v.toByteArray();
        int n = Math.min(b.length, 32);
        System.arraycopy(b, b.length - n, out, at + 32 - n, n);
    }

    @Override
    public void close() throws IOException {
        closed = true;
        requests.close();
        if (push != null) {
            push.close();
        }
        for (Socket agent : agents) {
            agent.close();
        }
        threads.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: KmsServer PORT [PUSH_PORT [INDEX:sm4[:HEX] | INDEX:sm2[:HEX]]...]");
            System.exit(2);
        }
        KmsServer server = new KmsServer(Integer.parseInt(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : -1);
        for (int i = 2; i < args.length; i++) {
            String[] p = args[i].split(":");
            byte[] key = key(p[1], p.length > 2 ? p[2] : null);
            server.pushOnConnect(Integer.parseInt(p[0]), key);
            System.out.println("kms: index " + p[0] + " key " + Hex.toHexString(key));
        }
        System.out.println("kms: KMIP requests on 127.0.0.1:" + server.getPort()
                + (server.push == null ? "" : ", push channel on 127.0.0.1:" + server.getPushPort()));
        BufferedReader stdin = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = stdin.readLine()) != null) {
            String[] p = line.trim().split("\\s+");
            if (p.length >= 3 && p[0].equals("push")) {
                byte[] key = key(p[2], p.length > 3 ? p[3] : null);
                System.out.println("kms: index " + p[1] + " key " + Hex.toHexString(key));
                if (server.push(Integer.parseInt(p[1]), key) == null) {
                    System.out.println("kms: no agent connected");
                }
            } else if (!p[0].isEmpty()) {
                System.out.println("kms: commands: push INDEX sm4|sm2 [HEX]");
            }
        }
        Thread.currentThread().join();
    }
}
