package com.sc.kmip.stub.transport;

import java.net.ConnectException;
import java.util.ArrayList;

/** Carries one encoded request to a KMS server and brings back its reply. */
public interface KMIPStubTransportLayerInterface {

    /** Connect and service (read) timeouts in milliseconds. */
    void setTimeouts(int connectTimeOut, int serviceTimeOut);

    /**
     * Sends the request and returns the whole reply, or null when the server could not be
     * reached in time; throws ConnectException when it refuses or stops answering.
     */
    ArrayList<Byte> send(String host, int port, ArrayList<Byte> request) throws ConnectException;
}
