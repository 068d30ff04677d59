/*
 * Starts the publisher application over real HTTP on a free local port and checks what it serves.
 * The first test expects 404 on the feed path before any feed is set. It then sets the static feed
 * of ASFeedResource, fetches the feed, and fetches one entry by its encoded id. The second test
 * builds the publisher in JSON mode, sets a JSON discovery document, and reads its hubs back from
 * the same path. Both tests rely on static state that outlives each component, so what one sets is
 * still there for later requests in the same JVM.
 */
package com.ericsson.oae.pubsub.pub;

import static org.junit.jupiter.api.Assertions.*;

import com.ericsson.oae.feeds.core.ASFeedXMLRepresentation;
import com.ericsson.oae.feeds.rest.ASFeedResource;
import com.ericsson.oae.pubsub.JSONDiscoveryDocument;
import com.ericsson.oae.pubsub.JSONDocumentResource;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.restlet.Component;
import org.restlet.data.MediaType;
import org.restlet.data.Protocol;
import org.restlet.data.Reference;
import org.restlet.data.Status;
import org.restlet.representation.Representation;
import org.restlet.representation.StringRepresentation;
import org.restlet.resource.ClientResource;
import org.restlet.resource.ResourceException;

class DefaultPublisherResourceTest {

    static final String FEED = "<feed xmlns=\"http://www.w3.org/2005/Atom\" xmlns:activity=\"http://activitystrea.ms/spec/1.0/\">"
            + "<title>t</title><entry><id>tag:publisher,2026:1</id><title>first</title>"
            + "<activity:verb>post</activity:verb></entry></feed>";

    /** Starts the publisher application in a Component on a free port and returns its feed URL. */
    static String serve(Component component, DefaultPublisherResource publisher) throws Exception {
        // Port 0 lets the system pick a free port, and the port actually bound can only be read
        // after start.
        component.getServers().add(Protocol.HTTP, "localhost", 0);
        component.getDefaultHost().attach(publisher);
        component.start();
        return "http://localhost:" + component.getServers().get(0).getActualPort() + DefaultPublisherResource.DEFAULT_FEED_PATH;
    }

    /**
     * ClientResource throws ResourceException on an error status instead of returning, so the
     * status is taken from the exception, and the helper fails the test if the request succeeds.
     */
    static Status status(String url) {
        return assertThrows(ResourceException.class, () -> new ClientResource(url).get()).getStatus();
    }

    @Test
    void servesTheFeedAndItsEntries() throws Exception {
        Component component = new Component();
        try {
            String feed = serve(component, new DefaultPublisherResource());
            // This holds only while ASFeedResource.feed is still null, that is, when nothing
            // earlier in this JVM has set it.
            assertEquals(Status.CLIENT_ERROR_NOT_FOUND, status(feed));

            // The feed is parsed from the Atom text by the same representation class that
            // ASFeedResource uses to write it back.
            ASFeedResource.setFeed(new ASFeedXMLRepresentation(new StringRepresentation(FEED)).getFeed());
            Representation served = new ClientResource(feed).get();
            assertEquals(MediaType.APPLICATION_ATOM, served.getMediaType());
            assertTrue(served.getText().contains("<activity:verb>post</activity:verb>"));

            // The id contains ':' and ',', so it is percent-encoded into one path segment;
            // ASEntryResource decodes it before the lookup and serves only the bare entry element.
            String entry = new ClientResource(feed + "/" + Reference.encode("tag:publisher,2026:1")).get().getText();
            assertTrue(entry.startsWith("<entry") && entry.contains("first"));
            assertEquals(Status.CLIENT_ERROR_NOT_FOUND, status(feed + "/unknown"));
        } finally {
            component.stop();
        }
    }

    @Test
    void servesTheJsonDocumentInJsonMode() throws Exception {
        Component component = new Component();
        try {
            // The publisher is built with true, and the test expects the feed path to serve the
            // JSON document set below rather than a feed.
            String feed = serve(component, new DefaultPublisherResource(true));
            JSONDiscoveryDocument doc = new JSONDiscoveryDocument();
            doc.addHub("http://hub/publish");
            JSONDocumentResource.setJSONDocument(doc);
            JSONObject served = new JSONObject(new ClientResource(feed).get().getText());
            assertEquals("http://hub/publish", served.getJSONArray("hubs").getString(0));
        } finally {
            component.stop();
        }
    }
}
