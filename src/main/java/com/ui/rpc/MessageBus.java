/*
 * Declares request sending plus a shared decoder that turns reply bytes into a typed envelope or
 * an error.
 */
package com.ui.rpc;

import com.ui.protocol.EnvelopeMapper;
import com.ui.protocol.message.Envelope;
import com.ui.protocol.message.header.Header;

import java.util.concurrent.CompletableFuture;
import java.util.function.Function;

/**
 * Sends request envelopes and gives back their decoded replies.
 */
public interface MessageBus {

    <I, O> CompletableFuture<Envelope<O>> sendRequest(Envelope<I> envelope, Class<O> responseType);

    default <O> Function<byte[], Envelope<O>> responseDecoder(Header requestHeader, Class<O> bodyType,
                                                               EnvelopeMapper mapper) {
        return data -> {
            Envelope<O> response = mapper.deserialize(data, bodyType);
            Header header = response.header();
            // A non-null error code makes the returned function throw ErrorWithCode when applied,
            // so the caller gets the error instead of a body; errorText may be null.
            if (header.errorCode() != null) {
                throw new ErrorWithCode(header.errorText(), header.errorCode());
            }
            return response;
        };
    }
}
