package com.sc.kmip.stub.util;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

/** Socket helpers of the push agent's long-lived link. */
public class RemotingHelper {

    /**
     * Read timeout of the link: a blocking read gives up after this long, so the agent can check
     * whether a heartbeat is due.
     */
    public static final int READ_POLL_MS = 1000;

    /** "host:port" to an address. */
    public static SocketAddress string2SocketAddress(String addr) {
        int colon = addr.lastIndexOf(':');
        return new InetSocketAddress(addr.substring(0, colon), Integer.parseInt(addr.substring(colon + 1)));
    }

    /** A connected socket with the read timeout READ_POLL_MS, or null when it can't connect. */
    public static Socket connect(SocketAddress remote, int timeoutMillis) {
        Socket socket = new Socket();
        try {
            socket.setSoTimeout(READ_POLL_MS);
            socket.setKeepAlive(true);
            socket.connect(remote, timeoutMillis);
            return socket;
        } catch (IOException e) {
            try {
                socket.close();
            } catch (IOException ignored) {
                // already failed
            }
            return null;
        }
    }

    public static void closeChannel(Socket socket) throws IOException {
        socket.close();
    }
}
