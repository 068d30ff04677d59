/*
 * A fixture that starts a hub with the given options and a second component on localhost that
 * plays every other party. Topics are served from the topics and types maps. Callbacks answer a
 * verification GET by echoing hub.challenge and queue every other request per path, and each topic
 * fetch is logged. Tests call topic, subscribe and publish, then read results with push; close
 * stops both components.
 */
package com.ericsson.oae.pubsub.hub;

import com.ericsson.oae.pubsub.pub.Publisher;
import com.ericsson.oae.pubsub.sub.DefaultSubscriber;
import com.ericsson.oae.pubsub.sub.EchoResource;
import com.ericsson.oae.pubsub.sub.Subscriber;

import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.restlet.Component;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.Restlet;
import org.restlet.data.MediaType;
import org.restlet.data.Method;
import org.restlet.data.Protocol;
import org.restlet.data.Status;
import org.restlet.representation.StringRepresentation;

import stubs.OAuthValidator;

/**
 * A hub started as DefaultHub.main starts it, and beside it on localhost: topics, callbacks that
 * record what is pushed to them, a DefaultSubscriber at /sub and the validator stand-in, which
 * accepts the token "good".
 */
class Network implements AutoCloseable {

    final Component hub;
    final Component peers = new Component();
    final String hubURL;
    final String peersURL;
    final DefaultSubscriber subscriber = new DefaultSubscriber(EchoResource.class);
    /**
     * Both maps are keyed by the full path, /topic plus the suffix passed to topic.
     */
    final Map<String, String> topics = new ConcurrentHashMap<>();
    final Map<String, MediaType> types = new ConcurrentHashMap<>();
    /**
     * Every topic URL requested, query included, in arrival order; OAuthHubTest compares the whole
     * list.
     */
    final List<String> fetched = new CopyOnWriteArrayList<>();
    /**
     * Filled by server threads and drained by test threads, hence blocking queues that push can
     * wait on.
     */
    final Map<String, BlockingQueue<String>> pushes = new ConcurrentHashMap<>();

    Network(String... hubOptions) throws Exception {
        // Port 0 lets the hub bind any free port; the port actually bound is read back for hubURL.
        hub = DefaultHub.start(0, List.of(hubOptions));
        hubURL = "http://localhost:" + hub.getServers().get(0).getActualPort();
        peers.getServers().add(Protocol.HTTP, "localhost", 0);
        peers.getDefaultHost().attach("/topic", new Restlet() {
            public void handle(Request request, Response response) {
                // The reference string keeps the query, so a token the hub appends to the topic
                // URL shows up in fetched.
                fetched.add(request.getResourceRef().toString());
                String path = request.getResourceRef().getPath();
                // Lookup goes by path only, ignoring the query; an unregistered path is served a
                // null text and type.
                response.setEntity(new StringRepresentation(topics.get(path), types.get(path)));
            }
        });
        peers.getDefaultHost().attach("/callback", new Restlet() {
            public void handle(Request request, Response response) {
                if (Method.GET.equals(request.getMethod())) {
                    // Every GET is taken as verification and answered with the challenge, so each
                    // subscribe and unsubscribe to a recording callback is confirmed.
                    response.setEntity(request.getResourceRef().getQueryAsForm().getFirstValue("hub.challenge"),
                            MediaType.TEXT_PLAIN);
                } else {
                    // Stored as media type, one space, then the body, which is why tests check the
                    // type with startsWith.
                    pushes(request.getResourceRef().getPath()).add(request.getEntity().getMediaType() + " "
                            + request.getEntityAsText());
                }
            }
        });
        peers.getDefaultHost().attach("/validator", new OAuthValidator(List.of("good")));
        // The DefaultSubscriber confirms only the verification requests it started, which HubTest
        // uses for its refusal case.
        peers.getDefaultHost().attach("/sub", subscriber);
        peers.start();
        // Read after start, since the free port is known only once the server is bound.
        peersURL = "http://localhost:" + peers.getServers().get(0).getActualPort();
    }

    /** An Atom feed with an entry "entry-DATE" updated at each date. */
    static String atom(String... dates) {
        StringBuilder feed = new StringBuilder("<feed xmlns=\"http://www.w3.org/2005/Atom\"><title>t</title>");
        for (String date : dates) {
            feed.append("<entry><id>entry-").append(date).append("</id><updated>").append(date)
                    .append("T10:00:00Z</updated></entry>");
        }
        return feed.append("</feed>").toString();
    }

    /** Serves the text at the path under /topic and returns its URL. */
    String topic(String path, String text, MediaType type) {
        // A later call with the same path replaces the served text and type, which is how tests
        // change a feed between publishes.
        topics.put("/topic" + path, text);
        types.put("/topic" + path, type);
        return peersURL + "/topic" + path;
    }

    /** Subscribes the recording callback at /callback + path to the topic. */
    Status subscribe(String path, String topic, String oauth) {
        // No verify token or lease is sent; the last argument is the OAuth token handed to the
        // hub.
        return new Subscriber().subscribe(hubURL + "/subscribe", peersURL + "/callback" + path, topic, null, null,
                true, oauth).getStatus();
    }

    Status publish(String topic) {
        return new Publisher().notify(hubURL + "/publish", topic, null, null, null, null, null, null);
    }

    BlockingQueue<String> pushes(String path) {
        // Callers may pass /atom or /callback/atom; both map to one queue, created on first use by
        // either side.
        return pushes.computeIfAbsent(path.startsWith("/callback") ? path : "/callback" + path,
                k -> new LinkedBlockingQueue<>());
    }

    /** The next push to the callback, or null when none comes within the seconds. */
    String push(String path, int seconds) throws InterruptedException {
        // Waits at most the given seconds; zero only looks at pushes that already arrived.
        return pushes(path).poll(seconds, TimeUnit.SECONDS);
    }

    @Override
    public void close() throws Exception {
        peers.stop();
        hub.stop();
    }
}
