/*
 * Routes raw message bytes to consumers keyed by header predicates: dispatch decodes only the
 * header, then hands the unchanged bytes to every consumer whose predicate accepts it, leaving
 * each consumer to decode the body into its own type.
 */
package com.ui.super_.dispatch;

import com.ui.protocol.EnvelopeMapper;
import com.ui.protocol.message.header.Header;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import java.util.function.Predicate;

/**
 * Hands each inbound message to every subscription whose matcher accepts its header.
 */
public class MessageDispatcher {

    /**
     * Keyed by predicate identity: removal needs the same instance, and adding that instance again
     * replaces its consumer.
     */
    private final Map<Predicate<Header>, Consumer<byte[]>> subscriptions = new ConcurrentHashMap<>();

    private final EnvelopeMapper mapper;

    public MessageDispatcher(EnvelopeMapper mapper) {
        this.mapper = mapper;
    }

    public void addSubscription(Predicate<Header> headerMatcher, Consumer<byte[]> consumer) {
        subscriptions.put(headerMatcher, consumer);
    }

    public void removeSubscription(Predicate<Header> headerMatcher) {
        subscriptions.remove(headerMatcher);
    }

    public void dispatch(byte[] data) {
        // The body is read as Object only to reach the header; malformed bytes throw
        // UncheckedIOException before any consumer runs.
        Header header = mapper.deserialize(data, Object.class).header();
        // Iteration order is unspecified, and consumers may add or remove subscriptions during it
        // without a ConcurrentModificationException.
        subscriptions.forEach((matcher, consumer) -> {
            if (matcher.test(header)) {
                consumer.accept(data);
            }
        });
    }
}
