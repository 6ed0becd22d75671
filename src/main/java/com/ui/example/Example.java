/*
 * Builds a mapper and dispatcher, plays the remote peer with an Unwrapper lambda that replies to
 * an int pair with its sum under the same id, and sends one request through an EnvelopeDispatcher
 * and one through a SyncInvoker.
 */
package com.ui.example;

import com.ui.protocol.EnvelopeMapper;
import com.ui.protocol.message.Envelope;
import com.ui.protocol.message.header.Header;
import com.ui.rpc.EnvelopeDispatcher;
import com.ui.rpc.SyncInvoker;
import com.ui.super_.dispatch.MessageDispatcher;
import com.ui.super_.transport.Unwrapper;

import java.util.Optional;

import static com.ui.rpc.types.MessageTypes.NOTIFICATION;
import static com.ui.rpc.types.MessageTypes.REQUEST;

/**
 * Wires the library to a remote peer, played by a lambda, that answers a request with the sum of its numbers.
 */
public class Example {

    public static void main(String[] args) throws Exception {
        EnvelopeMapper mapper = new EnvelopeMapper();
        MessageDispatcher dispatcher = new MessageDispatcher(mapper);
        // The reply reuses the request's id so it can be matched to its request; for the body {20,
        // 22} it carries 42.
        Unwrapper peer = data -> {
            Envelope<int[]> request = mapper.deserialize(data, int[].class);
            Header reply = new Header(request.header().id(), "reply", null, null);
            return Optional.of(mapper.serialize(new Envelope<>(reply, request.body()[0] + request.body()[1])));
        };
        // The transport feeds the peer's reply straight back into the dispatcher, so the reply
        // arrives within the same call that sends the request.
        EnvelopeDispatcher bus = new EnvelopeDispatcher(data -> peer.unwrap(data).ifPresent(dispatcher::dispatch),
                mapper, dispatcher);

        // The subscription must exist before the notification below is dispatched, or nothing is
        // printed.
        bus.subscribe(note -> System.out.println("notification: " + note.body()), String.class);
        dispatcher.dispatch(mapper.serialize(new Envelope<>(new Header("n", NOTIFICATION, null, null), "ready")));
        var request = new Envelope<>(new Header("r", REQUEST, null, null), new int[]{20, 22});
        System.out.println("20 + 22 = " + bus.sendRequest(request, Integer.class).get().body());
        // SyncInvoker calls the peer directly and never goes through the dispatcher.
        System.out.println("20 + 22 = " + new SyncInvoker(peer, mapper).sendRequest(request, Integer.class).get().body());
    }
}
