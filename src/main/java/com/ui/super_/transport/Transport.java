package com.ui.super_.transport;

/**
 * Outbound side of a connection, handed in by the caller.
 */
public interface Transport {

    void send(byte[] data);
}
