package com.sc.kmip.stub.transport;

public enum ConnectionState {

    // ready to connect master
    READY,

    // handshake with master
    HANDSHAKE,

    // transfering data
    TRANSFER,

    // suspened
    SUSPEND,

    // shutdown
    SHUTDOWN;

}
