package com.ui.protocol.message.header;

import com.ui.protocol.message.header.error.ErrorCode;

/**
 * Routing data of an envelope; errorCode and errorText are set only on an error reply.
 */
public record Header(String id, String type, ErrorCode errorCode, String errorText) {
}
