package com.ui.super_.transport;

import java.util.Optional;

/**
 * Transport that answers in the same call: the reply's bytes, or empty.
 */
public interface Unwrapper {

    Optional<byte[]> unwrap(byte[] data);
}
