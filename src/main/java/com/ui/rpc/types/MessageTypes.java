package com.ui.rpc.types;

/**
 * The message types that the buses treat apart.
 */
public final class MessageTypes {

    public static final String REQUEST = "request";

    public static final String NOTIFICATION = "notification";

    public static boolean requiresResponse(String type) {
        return REQUEST.equals(type);
    }

    public static boolean isNotification(String type) {
        return NOTIFICATION.equals(type);
    }
}
