/*
 * Wraps a Jackson ObjectMapper to write envelopes as JSON bytes and read them back, rethrowing IO
 * failures unchecked so callers need no throws clause.
 */
package com.ui.protocol;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.ui.protocol.message.Envelope;

import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * Turns envelopes into JSON bytes and back, decoding the body into the given class.
 */
public class EnvelopeMapper {

    private final ObjectMapper json = new ObjectMapper();

    public byte[] serialize(Envelope<?> envelope) {
        try {
            return json.writeValueAsBytes(envelope);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public <T> Envelope<T> deserialize(byte[] data, Class<T> bodyType) {
        try {
            // The parametric type Envelope<bodyType> makes Jackson decode the body as bodyType;
            // with Object.class the body stays a generic map, list or scalar.
            return json.readValue(data, json.getTypeFactory().constructParametricType(Envelope.class, bodyType));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
