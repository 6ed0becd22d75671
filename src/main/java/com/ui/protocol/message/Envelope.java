package com.ui.protocol.message;

import com.ui.protocol.message.header.Header;

/**
 * A message: the header that routes it and the body it carries.
 */
public record Envelope<T>(Header header, T body) {
}
