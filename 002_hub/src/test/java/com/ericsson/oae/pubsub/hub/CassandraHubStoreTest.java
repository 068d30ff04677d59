/*
 * Checks the CassandraHubStore, first inside a whole hub started with the cassandra option and
 * then directly. End to end, a subscribe, publish and unsubscribe go over HTTP, and the removed
 * callback then gets nothing. Directly, a second put for the same callback and topic replaces the
 * first, and the topic and callback indices follow puts and removes. A topic's retrieval time
 * round-trips, and listing callbacks returns all of many keys.
 */
package com.ericsson.oae.pubsub.hub;

import static org.junit.jupiter.api.Assertions.*;

import com.ericsson.oae.pubsub.sub.Subscriber;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.restlet.data.MediaType;
import org.restlet.data.Status;

class CassandraHubStoreTest {

    @Test
    void hubWithTheCassandraStoreSubscribesPublishesAndUnsubscribes() throws Exception {
        try (Network net = new Network("cassandra")) {
            // Fails early if the option picked another store, since everything after would then
            // exercise that one instead.
            assertTrue(HubStoreDB.getStore() instanceof CassandraHubStore);
            String topic = net.topic("/cassandra", Network.atom("2026-01-01"), MediaType.APPLICATION_ATOM);
            assertEquals(Status.SUCCESS_NO_CONTENT, net.subscribe("/cassandra", topic, null));
            net.publish(topic);
            assertTrue(net.push("/cassandra", 5).contains("entry-2026-01-01"));

            Status s = new Subscriber().unsubscribe(net.hubURL + "/subscribe", net.peersURL + "/callback/cassandra",
                    topic, null, null, true).getStatus();
            assertEquals(Status.SUCCESS_NO_CONTENT, s);
            // After the unsubscribe a newer entry is published, and no push within one second
            // shows the callback was really dropped.
            net.topic("/cassandra", Network.atom("2026-01-01", "2026-01-02"), MediaType.APPLICATION_ATOM);
            net.publish(topic);
            assertNull(net.push("/cassandra", 1));
        }
    }

    @Test
    void oneSubscriptionPerCallbackAndTopicFoundThroughBothIndices() {
        CassandraHubStore store = new CassandraHubStore();
        String topic = "http://publisher/rules";
        Sub first = new Sub("http://one/cb", topic);
        first.setSecret("old");
        store.put(first);
        // This Sub equals the first by callback and topic, so every field read back below must
        // come from it, not from the first.
        Sub again = new Sub("http://one/cb", topic);
        again.setSecret("new");
        again.setOAuth("token");
        again.setLease(60);
        again.setVerificationRequests(2);
        store.put(again);
        store.put(new Sub("http://two/cb", topic));

        // The replacement counts once, plus the second callback, giving two Subs for the topic and
        // one for the first callback.
        assertEquals(2, store.getSubsForTopic(topic).size());
        assertEquals(1, store.getSubsForCallback("http://one/cb").size());
        Sub stored = store.get("http://one/cb", topic);
        assertEquals("new", stored.getSecret());
        assertEquals("token", stored.getOAuth());
        assertEquals(60, stored.getLease());
        assertEquals(2, stored.getVerificationRequests());
        assertTrue(store.getTopics().contains(topic));
        assertTrue(store.getCallbacks().containsAll(java.util.List.of("http://one/cb", "http://two/cb")));

        // remove hands back the stored replacement, and removing the same pair again yields null.
        assertEquals("new", store.remove("http://one/cb", topic).getSecret());
        assertNull(store.get("http://one/cb", topic));
        assertNull(store.remove("http://one/cb", topic));
        // Unlike the in-memory store, an emptied callback index reads back as an empty collection,
        // not null.
        assertTrue(store.getSubsForCallback("http://one/cb").isEmpty());
        assertFalse(store.getCallbacks().contains("http://one/cb"));
        assertEquals(1, store.getSubsForTopic(topic).size());

        // A topic with no retrieval time recorded reads as null, not zero.
        assertNull(store.getRetrieved(topic));
        store.setRetrieved(topic, 42L);
        assertEquals(42L, store.getRetrieved(topic));
    }

    @Test
    void keysPastTheServersFirstPageAreListedToo() {
        CassandraHubStore store = new CassandraHubStore();
        List<String> callbacks = new ArrayList<>();
        // 150 callbacks on one topic, enough that a listing stopping after a first batch of keys
        // would miss some.
        for (int i = 0; i < 150; i++) {
            callbacks.add("http://paged/cb" + i);
            store.put(new Sub(callbacks.get(i), "http://publisher/paged"));
        }
        assertTrue(store.getCallbacks().containsAll(callbacks));
    }
}
