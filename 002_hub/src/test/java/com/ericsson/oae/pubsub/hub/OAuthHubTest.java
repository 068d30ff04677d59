/*
 * Runs a hub with the oauth option. A publish that names the validator pushes only to the callback
 * whose token the validator accepts. The publish token, its parameter name and a separate URL
 * shape the URL the hub fetches.
 */
package com.ericsson.oae.pubsub.hub;

import static org.junit.jupiter.api.Assertions.*;

import com.ericsson.oae.pubsub.pub.Publisher;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.restlet.data.MediaType;
import org.restlet.data.Status;

class OAuthHubTest {

    @Test
    void onlySubscribersWhoseTokenTheValidatorAcceptsArePushedTo() throws Exception {
        try (Network net = new Network("oauth")) {
            String topic = net.topic("/feed", Network.atom("2026-01-01"), MediaType.APPLICATION_ATOM);
            // Three callbacks on one topic: one with the accepted token good, one with bad and one
            // with none.
            net.subscribe("/good", topic, "good");
            net.subscribe("/bad", topic, "bad");
            net.subscribe("/none", topic, null);

            // The third argument names the validator, so the hub checks each subscriber's token
            // with it before pushing.
            Status s = new Publisher().notify(net.hubURL + "/publish", topic, net.peersURL + "/validator", null, null,
                    null, null, null);
            assertEquals(Status.SUCCESS_NO_CONTENT, s);
            assertTrue(net.push("/good", 5).contains("entry-2026-01-01"));
            // A token the validator does not accept gets no push, and neither does a subscription
            // without a token.
            assertNull(net.push("/bad", 1));
            assertNull(net.push("/none", 0));
        }
    }

    @Test
    void publishTokenAndTopicUrlShapeTheFetchedUrl() throws Exception {
        try (Network net = new Network("oauth")) {
            String topic = net.topic("/feed", Network.atom("2026-01-01"), MediaType.APPLICATION_ATOM);
            String elsewhere = net.topic("/elsewhere", Network.atom("2026-01-01"), MediaType.APPLICATION_ATOM);
            Publisher publisher = new Publisher();
            publisher.notify(net.hubURL + "/publish", topic, null, null, null, "secret", null, null);
            publisher.notify(net.hubURL + "/publish", topic, null, null, null, "secret", "pt", null);
            publisher.notify(net.hubURL + "/publish", topic, null, null, null, "secret", "pt", elsewhere);
            // In order: the token alone goes in hub.publish_token, a given name replaces that
            // parameter name, and a given URL is fetched as it is, without the token.
            assertEquals(List.of(topic + "?hub.publish_token=secret", topic + "?pt=secret", elsewhere), net.fetched);
        }
    }
}
