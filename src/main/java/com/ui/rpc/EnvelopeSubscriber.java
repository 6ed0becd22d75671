/*
 * Extends MessageBus with header-filtered subscriptions that deliver envelopes decoded to a given
 * body type; the one-argument form leaves the choice of headers to the implementation.
 */
package com.ui.rpc;

import com.ui.protocol.message.Envelope;
import com.ui.protocol.message.header.Header;

import java.util.function.Consumer;
import java.util.function.Predicate;

public interface EnvelopeSubscriber extends MessageBus {

    <T> void subscribe(Consumer<Envelope<T>> envelopeConsumer,
                       Class<T> bodyType);

    <T> void subscribe(Predicate<Header> headerMatcher,
                       Consumer<Envelope<T>> envelopeConsumer,
                       Class<T> bodyType);

    /**
     * Takes the matcher given at subscribe time, not the consumer, to identify what to drop.
     */
    void unsubscribe(Predicate<Header> headerMatcher);
}
