/*
 * Performs a request as one synchronous round trip: the serialized envelope goes to the Unwrapper,
 * and any bytes it returns become an already-completed future. No subscription state is kept, so
 * each call stands alone.
 */
package com.ui.rpc;

import com.ui.protocol.EnvelopeMapper;
import com.ui.protocol.message.Envelope;
import com.ui.protocol.message.header.Header;
import com.ui.super_.transport.Unwrapper;
import com.ui.rpc.types.MessageTypes;

import java.util.Optional;
import java.util.concurrent.CompletableFuture;

public class SyncInvoker implements MessageBus {

    private final Unwrapper transport;

    private final EnvelopeMapper mapper;

    public SyncInvoker(Unwrapper transport, EnvelopeMapper mapper) {
        this.transport = transport;
        this.mapper = mapper;
    }

    @Override
    public <I, O> CompletableFuture<Envelope<O>> sendRequest(Envelope<I> envelope,
                                                             Class<O> responseType) {
        byte[] data = mapper.serialize(envelope);
        final Optional<byte[]> response = transport.unwrap(data);
        final Header requestHeader = envelope.header();
        // A present reply is decoded and wrapped; an empty result becomes an exception or null
        // depending on the message type.
        return response.map(responseDecoder(requestHeader, responseType, mapper))
                .map(CompletableFuture::completedFuture)
                .orElseGet(() -> {
                    // No response arrived: fail only if this message type expects one
                    if (MessageTypes.requiresResponse(envelope.header()
                            .type())) {
                        // Thrown directly to the caller, not delivered as a failed future.
                        throw new MissingResponseException(requestHeader.id());
                    }
                    // Null for types that need no reply, as EnvelopeDispatcher returns.
                    return null;
                });
    }
}
