/*
 * Drives an EnvelopeDispatcher over a list-backed transport and a real MessageDispatcher, feeding
 * replies by dispatching serialized envelopes, and checks SyncInvoker against stub unwrappers.
 */
package com.ui.rpc;

import com.ui.protocol.EnvelopeMapper;
import com.ui.protocol.message.Envelope;
import com.ui.protocol.message.header.Header;
import com.ui.protocol.message.header.error.ErrorCode;
import com.ui.super_.dispatch.MessageDispatcher;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ExecutionException;
import java.util.function.Predicate;

import static com.ui.rpc.types.MessageTypes.NOTIFICATION;
import static com.ui.rpc.types.MessageTypes.REQUEST;
import static org.junit.jupiter.api.Assertions.*;

class MessageBusTest {

    record Pair(int a, int b) {
    }

    final EnvelopeMapper mapper = new EnvelopeMapper();
    final MessageDispatcher dispatcher = new MessageDispatcher(mapper);
    final List<byte[]> sent = new ArrayList<>();
    /**
     * Each outbound byte array lands in sent, so the test can count and decode what the bus sent.
     */
    final EnvelopeDispatcher bus = new EnvelopeDispatcher(sent::add, mapper, dispatcher);
    final List<Envelope<Pair>> received = new ArrayList<>();

    /**
     * Every body is Pair(1, 2), so envelopes differ only by id and type and compare by record
     * equality.
     */
    static Envelope<Pair> envelope(String id, String type) {
        return new Envelope<>(new Header(id, type, null, null), new Pair(1, 2));
    }

    /**
     * An error reply with code 7, text "bad" and a null body.
     */
    byte[] errorReply(String id) {
        return mapper.serialize(new Envelope<>(new Header(id, "reply", new ErrorCode(7), "bad"), null));
    }

    /**
     * Arguments alternate id then type, so ("1", NOTIFICATION, "2", "reply") dispatches two
     * envelopes; an odd count throws ArrayIndexOutOfBoundsException on the last id.
     */
    void dispatch(String... idTypePairs) {
        for (int i = 0; i < idTypePairs.length; i += 2) {
            dispatcher.dispatch(mapper.serialize(envelope(idTypePairs[i], idTypePairs[i + 1])));
        }
    }

    @Test
    void dispatcherSendsAndAwaitsReplyOfSameIdOnlyForRequests() throws Exception {
        var future = bus.sendRequest(envelope("1", REQUEST), Pair.class);
        assertEquals(envelope("1", REQUEST), mapper.deserialize(sent.get(0), Pair.class));
        // A reply with another id must leave the future pending.
        dispatch("2", "reply");
        assertFalse(future.isDone());
        dispatch("1", "reply");
        assertEquals(envelope("1", "reply"), future.get());

        var failing = bus.sendRequest(envelope("3", REQUEST), Pair.class);
        // The error reply is expected to fail the future with ErrorWithCode as its cause.
        dispatcher.dispatch(errorReply("3"));
        var error = (ErrorWithCode) assertThrows(ExecutionException.class, failing::get).getCause();
        assertEquals("bad", error.getErrorText());
        assertEquals(new ErrorCode(7), error.getErrorCode());

        // A notification is expected to return null yet still be sent: requests 1 and 3 plus
        // notification 4 make three.
        assertNull(bus.sendRequest(envelope("4", NOTIFICATION), Pair.class));
        assertEquals(3, sent.size());

        // A throwing transport must propagate its exception, and afterwards no subscription from
        // any request above may remain in the dispatcher.
        var closed = new EnvelopeDispatcher(data -> { throw new IllegalStateException(); }, mapper, dispatcher);
        assertThrows(IllegalStateException.class, () -> closed.sendRequest(envelope("5", REQUEST), Pair.class));
        var subscriptions = MessageDispatcher.class.getDeclaredField("subscriptions");
        subscriptions.setAccessible(true);
        assertEquals(Map.of(), subscriptions.get(dispatcher));
    }

    @Test
    void subscribeWithoutMatcherReceivesNotificationsOnly() {
        // Without a matcher only the notification is delivered; the reply and request are not.
        bus.subscribe(received::add, Pair.class);
        dispatch("1", NOTIFICATION, "2", "reply", "3", REQUEST);
        assertEquals(List.of(envelope("1", NOTIFICATION)), received);
    }

    @Test
    void subscribeWithMatcherReceivesUntilUnsubscribed() {
        Predicate<Header> matcher = header -> header.id().startsWith("a");
        bus.subscribe(matcher, received::add, Pair.class);
        // The matcher accepts a1 and rejects b1.
        dispatch("a1", "reply", "b1", "reply");
        bus.unsubscribe(matcher);
        // After unsubscribing with the same predicate instance, a2 must not arrive.
        dispatch("a2", "reply");
        assertEquals(List.of(envelope("a1", "reply")), received);
    }

    @Test
    void syncInvokerDecodesReplyOrThrowsErrorOrMissingResponse() throws Exception {
        // Optional::of echoes the request bytes, so the decoded reply equals the request.
        var echo = new SyncInvoker(Optional::of, mapper);
        assertEquals(envelope("1", REQUEST), echo.sendRequest(envelope("1", REQUEST), Pair.class).get());
        var failing = new SyncInvoker(data -> Optional.of(errorReply("2")), mapper);
        assertThrows(ErrorWithCode.class, () -> failing.sendRequest(envelope("2", REQUEST), Pair.class));
        // An empty reply must throw MissingResponseException for a request but return null for a
        // notification.
        var silent = new SyncInvoker(data -> Optional.empty(), mapper);
        assertThrows(MissingResponseException.class, () -> silent.sendRequest(envelope("3", REQUEST), Pair.class));
        assertNull(silent.sendRequest(envelope("4", NOTIFICATION), Pair.class));
    }
}
