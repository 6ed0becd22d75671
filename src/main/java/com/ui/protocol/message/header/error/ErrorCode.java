package com.ui.protocol.message.header.error;

/**
 * The protocol's numeric error code.
 */
public record ErrorCode(int code) {
}
