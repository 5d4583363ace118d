/*
 * Sends one encoded KMIP request over a TLS socket and returns the raw reply bytes. The
 * constructor builds an SSLContext once from two JKS files. Each send() opens a new socket from
 * that context and applies the connect and service timeouts inherited from the TCP transport and
 * set through setTimeouts. It then writes the request and reads until the length in the TTLV
 * header is reached.
 */
package com.sc.kmip.stub.transport;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.security.KeyStore;
import java.util.ArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

import com.sc.kmip.utils.KMIPUtils;

/**
 * TLS transport ([Global] Protocol=SSL): the client key store and the trust store are JKS files
 * from kmc.ini [Authentication]. Like the TCP transport, one request per connection, the reply
 * read up to its TTLV length.
 */
public class KMIPStubTransportLayerSSL extends KMIPStubTransportLayerTCP {

    private final SSLContext context;

    /**
     * Any failure loading a store or initialising the factories propagates; KMIPStub's kmc.ini
     * constructor then clears its server list.
     */
    public KMIPStubTransportLayerSSL(String keyStore, String keyStorePassword, String trustStore,
            String trustStorePassword) throws Exception {
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(load(keyStore, keyStorePassword), keyStorePassword.toCharArray());
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(load(trustStore, trustStorePassword));
        context = SSLContext.getInstance("TLS");
        // A null SecureRandom lets JSSE use its default source.
        context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
    }

    private static KeyStore load(String file, String password) throws Exception {
        KeyStore ks = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(file)) {
            ks.load(in, password.toCharArray());
        }
        return ks;
    }

    @Override
    public ArrayList<Byte> send(String host, int port, ArrayList<Byte> request) throws ConnectException {
        try (SSLSocket socket = (SSLSocket) context.getSocketFactory().createSocket()) {
            // Only a connect timeout returns null. A refused connection, or any later read or
            // write error including a service timeout, falls to the outer catch and becomes a
            // ConnectException.
            try {
                socket.connect(new InetSocketAddress(host, port), connectTimeOut);
            } catch (SocketTimeoutException e) {
                return null;
            }
            socket.setSoTimeout(serviceTimeOut);
            OutputStream out = socket.getOutputStream();
            out.write(KMIPUtils.convertArrayListToByteArray(request));
            out.flush();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            InputStream in = socket.getInputStream();
            byte[] buff = new byte[1024];
            for (int k; (k = in.read(buff)) > -1;) {
                reply.write(buff, 0, k);
                // Bytes 4 to 7 of the TTLV header hold the value length, so the reply is complete
                // at 8 bytes plus that length; a header length of 80 stops the loop once 88 bytes
                // are in. If the server closes first, whatever arrived is returned.
                if (reply.size() >= 8 && reply.size() - 8 >= ByteBuffer.wrap(reply.toByteArray(), 4, 4).getInt()) {
                    break; // the whole reply; the server may keep the connection open
                }
            }
            return KMIPUtils.convertByteArrayToArrayList(reply.toByteArray());
        } catch (Exception e) {
            throw new ConnectException("Connection Refused: " + e.getMessage());
        }
    }
}
