package com.sc.kmip.stub.transport;

import java.net.ConnectException;
import java.util.ArrayList;

/**
 * Plain TCP transport: one connection per request through KMIPClientHandler, which writes the
 * request and reads the reply up to its TTLV length.
 */
public class KMIPStubTransportLayerTCP implements KMIPStubTransportLayerInterface {

    protected int connectTimeOut = 10000;
    protected int serviceTimeOut = 20000;

    @Override
    public void setTimeouts(int connectTimeOut, int serviceTimeOut) {
        this.connectTimeOut = connectTimeOut;
        this.serviceTimeOut = serviceTimeOut;
    }

    @Override
    public ArrayList<Byte> send(String host, int port, ArrayList<Byte> request) throws ConnectException {
        return new KMIPClientHandler(host, port, request, connectTimeOut, serviceTimeOut).call();
    }
}
