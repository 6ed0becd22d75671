package com.ui.rpc;

/**
 * No reply came back to a request that expects one.
 */
public class MissingResponseException extends RuntimeException {

    public MissingResponseException(String requestId) {
        super("No response to request " + requestId);
    }
}
