/*
 * Sends envelopes over a transport and hands incoming raw messages to consumers through a
 * dispatcher that matches on headers. When a request's type needs a reply, the reply subscription
 * is keyed by the request id and registered before the bytes go out. The returned future then
 * yields the decoded reply, and any other request returns null. Every subscription deserializes
 * raw bytes with the shared mapper into the requested body type before calling its consumer.
 */
package com.ui.rpc;

import com.ui.protocol.EnvelopeMapper;
import com.ui.protocol.message.Envelope;
import com.ui.protocol.message.header.Header;
import com.ui.super_.dispatch.MessageDispatcher;
import com.ui.super_.transport.Transport;
import com.ui.rpc.types.MessageTypes;

import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;
import java.util.function.Predicate;

public class EnvelopeDispatcher implements EnvelopeSubscriber {

    private final Transport transport;

    private final EnvelopeMapper mapper;

    private final MessageDispatcher observer;

    public EnvelopeDispatcher(
            Transport transport,
            EnvelopeMapper mapper,
            MessageDispatcher observer) {
        this.transport = transport;
        this.mapper = mapper;
        this.observer = observer;
    }

    @Override
    public <I, O> CompletableFuture<Envelope<O>> sendRequest(Envelope<I> envelope, Class<O> responseType) {
        byte[] data = mapper.serialize(envelope);
        final Header header = envelope.header();
        // Subscribe for the response before sending so it cannot be missed
        CompletableFuture<Envelope<O>> future = MessageTypes.requiresResponse(header.type())
                ? sendAndAwaitResponse(header, responseType)
                : null;
        // If sending throws, the pending reply future is failed so its whenComplete hook drops the
        // id subscription, then the exception still reaches the caller.
        try {
            transport.send(data);
        } catch (RuntimeException e) {
            if (future != null) {
                future.completeExceptionally(e);
            }
            throw e;
        }
        // Null when the message type expects no reply.
        return future;
    }

    @Override
    public <T> void subscribe(Consumer<Envelope<T>> envelopeConsumer, Class<T> bodyType) {
        // The one-argument form receives only headers whose type MessageTypes reports as a
        // notification.
        subscribe(headerTypeMatcher(), envelopeConsumer, bodyType);
    }

    @Override
    public <T> void subscribe(Predicate<Header> headerMatcher,
                              Consumer<Envelope<T>> envelopeConsumer, Class<T> bodyType) {
        observer.addSubscription(headerMatcher, data -> {
            // Decoding happens on each delivery, so a body that does not fit bodyType fails here
            // rather than at subscribe time.
            var envelope = mapper.deserialize(data, bodyType);
            envelopeConsumer.accept(envelope);
        });
    }

    @Override
    public void unsubscribe(Predicate<Header> headerMatcher) {
        observer.removeSubscription(headerMatcher);
    }

    private <O> CompletableFuture<Envelope<O>> sendAndAwaitResponse(Header requestHeader, Class<O> bodyType) {
        CompletableFuture<byte[]> responseFuture = new CompletableFuture<>();
        String requestId = requestHeader.id();
        Predicate<Header> headerIdMatcher = responseHeader -> requestId.equals(responseHeader.id());
        // Any message carrying the same id completes the future with its raw bytes; later matches
        // are ignored because a completed CompletableFuture keeps its first value.
        observer.addSubscription(headerIdMatcher, responseFuture::complete);
        // The id subscription is dropped once the future completes: decoded, failed, or not sent.
        CompletableFuture<Envelope<O>> future = responseFuture.thenApply(responseDecoder(requestHeader, bodyType, mapper));
        // Also runs when decoding throws, so a bad reply still releases the subscription.
        future.whenComplete((res, ex) -> observer.removeSubscription(headerIdMatcher));
        return future;
    }

    private Predicate<Header> headerTypeMatcher() {
        return header -> MessageTypes.isNotification(header.type());
    }
}
