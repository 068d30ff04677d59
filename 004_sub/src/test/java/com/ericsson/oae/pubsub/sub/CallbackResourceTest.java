/*
 * Runs a subscriber application over HTTP on a free local port and posts pushes and verification
 * requests to its callback path. The subscriber is built with the Recorder class, which puts each
 * ASFeed it receives into a static queue that the tests poll. One component and one subscriber
 * serve all the tests; they are started once before the tests and stopped once after them. The
 * push tests post Atom and RSS documents and look up the pushed entry by its id. The verification
 * test makes a subscription pending, then checks that a matching challenge is echoed the first
 * time and refused the second.
 */
package com.ericsson.oae.pubsub.sub;

import static org.junit.jupiter.api.Assertions.*;

import com.ericsson.oae.feeds.core.ASFeed;
import com.sun.syndication.feed.WireFeed;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.restlet.Component;
import org.restlet.data.MediaType;
import org.restlet.data.Protocol;
import org.restlet.data.Reference;
import org.restlet.data.Status;
import org.restlet.representation.StringRepresentation;
import org.restlet.resource.ClientResource;
import org.restlet.resource.ResourceException;

class CallbackResourceTest {

    /** Keeps each feed handed to it. */
    public static class Recorder extends CallbackResource {
        /**
         * The queue is static, so every Recorder instance shares it. poll returns null when the
         * queue is empty, which makes the getEntry call that follows throw and the test fail.
         */
        static final BlockingQueue<ASFeed> feeds = new LinkedBlockingQueue<>();

        public void handleFeed(ASFeed feed) {
            feeds.add(feed);
        }

        /**
         * Throwing here fails a test if a push is handed on as a WireFeed rather than an ASFeed.
         */
        public void handleFeed(WireFeed feed) {
            throw new UnsupportedOperationException();
        }
    }

    static Component component = new Component();
    static DefaultSubscriber subscriber = new DefaultSubscriber(Recorder.class);
    static String callback;

    @BeforeAll
    static void start() throws Exception {
        component.getServers().add(Protocol.HTTP, "localhost", 0);
        component.getDefaultHost().attach(subscriber);
        component.start();
        callback = "http://localhost:" + component.getServers().get(0).getActualPort() + DefaultSubscriber.DEFAULT_CALLBACK_PATH;
    }

    @AfterAll
    static void stop() throws Exception {
        component.stop();
    }

    @Test
    void atomPushIsHandedOnAsAnASFeed() throws Exception {
        new ClientResource(callback).post(new StringRepresentation("<feed xmlns=\"http://www.w3.org/2005/Atom\">"
                + "<title>t</title><entry><id>urn:pushed</id><title>pushed</title></entry></feed>",
                MediaType.APPLICATION_ATOM));
        // poll does not wait, so this relies on the feed being queued before the post returns.
        assertNotNull(Recorder.feeds.poll().getEntry("urn:pushed"));
    }

    @Test
    void rssPushIsConvertedWithItsItemsAsEntries() throws Exception {
        new ClientResource(callback).post(new StringRepresentation("<rss version=\"2.0\"><channel><title>t</title>"
                + "<link>http://publisher/</link><description>d</description>"
                + "<item><title>item</title><guid>urn:item</guid></item></channel></rss>", MediaType.APPLICATION_RSS));
        // The item's guid is looked up as the entry id of the converted feed.
        assertNotNull(Recorder.feeds.poll().getEntry("urn:item"));
    }

    @Test
    void verificationEchoesTheChallengeOnceForAPendingRequest() throws Exception {
        // no hub answers here, but the request is pending all the same
        subscriber.getSubscriber().subscribe(callback + "/nohub", callback, "http://publisher/feed", "token", null, true);
        Reference verify = new Reference(callback);
        verify.addQueryParameter("hub.mode", "subscribe");
        verify.addQueryParameter("hub.topic", "http://publisher/feed");
        verify.addQueryParameter("hub.challenge", "challenge");
        verify.addQueryParameter("hub.verify_token", "token");
        // With the mode, topic and token all matching the pending request, the body that comes
        // back is the challenge text itself.
        assertEquals("challenge", new ClientResource(verify).get().getText());
        // The identical request now gets 404, so the first successful verification uses up the
        // pending request.
        ResourceException e = assertThrows(ResourceException.class, () -> new ClientResource(verify).get());
        assertEquals(Status.CLIENT_ERROR_NOT_FOUND, e.getStatus());
    }
}
