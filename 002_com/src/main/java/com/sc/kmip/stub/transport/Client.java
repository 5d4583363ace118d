/*
 * Lifecycle, wakeup, connection-state and last-read-time contract for a long-running connection
 * client.
 */
package com.sc.kmip.stub.transport;

public interface Client {

    void start();

    void shutdown();

    void wakeup();

    long getLastReadTimestamp();

    ConnectionState getCurrentState();

    void changeCurrentState(ConnectionState connectionState);

}
