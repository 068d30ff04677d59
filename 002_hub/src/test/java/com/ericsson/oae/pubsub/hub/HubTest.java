/*
 * Runs one hub and its peers for the whole class and drives them over HTTP as publishers and
 * subscribers would. It covers subscription verification and removal. It covers publishing Atom,
 * RSS and JSON, where each later push holds only entries not pushed before. It also covers a
 * publish with no subscribers or the wrong mode, a SyndFeed pushed straight through PushService,
 * and the rescheduling of a failed delivery. The hub and its store are shared, so each test uses
 * its own topic and no test sees another's subscriptions.
 */
package com.ericsson.oae.pubsub.hub;

import static org.junit.jupiter.api.Assertions.*;

import com.ericsson.oae.pubsub.sub.Subscriber;
import com.ericsson.oae.pubsub.sub.SubscriptionResponse;
import com.sun.syndication.feed.synd.SyndEntry;
import com.sun.syndication.feed.synd.SyndEntryImpl;
import com.sun.syndication.feed.synd.SyndFeed;
import com.sun.syndication.feed.synd.SyndFeedImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.restlet.Context;
import org.restlet.data.Form;
import org.restlet.data.MediaType;
import org.restlet.data.Status;
import org.restlet.resource.ClientResource;
import org.restlet.resource.ResourceException;

class HubTest {

    static Network net;

    @BeforeAll
    static void start() throws Exception {
        net = new Network();
    }

    @AfterAll
    static void stop() throws Exception {
        net.close();
    }

    @Test
    void subscribeIsStoredOnlyWhenTheCallbackConfirms() {
        String topic = net.peersURL + "/topic/subscribed";
        String callback = net.peersURL + "/sub/push";
        // The DefaultSubscriber at /sub confirms verification for a request it made itself, so
        // this Sub is stored active with its 3600-second lease.
        SubscriptionResponse r = net.subscriber.getSubscriber().subscribe(net.hubURL + "/subscribe", callback, topic,
                "token", "3600", true);
        assertEquals(Status.SUCCESS_NO_CONTENT, r.getStatus());
        Sub sub = HubStoreDB.getStore().get(callback, topic);
        assertTrue(sub.isActive());
        assertEquals(3600, sub.getLease());

        // a Subscriber without the callback's context: the callback does not know the request
        String other = net.peersURL + "/topic/refused";
        r = new Subscriber().subscribe(net.hubURL + "/subscribe", callback, other, null, null, true);
        // The callback does not echo this time, so the hub answers 409 with a reason and stores
        // nothing for the second topic.
        assertEquals(Status.CLIENT_ERROR_CONFLICT, r.getStatus());
        assertFalse(r.getErrorString().isEmpty());
        assertNull(HubStoreDB.getStore().get(callback, other));

        // A missing callback is rejected with 400 before any verification is tried.
        r = new Subscriber().subscribe(net.hubURL + "/subscribe", null, other, null, null, true);
        assertEquals(Status.CLIENT_ERROR_BAD_REQUEST, r.getStatus());
    }

    @Test
    void unsubscribeRemovesTheSubscription() {
        String topic = net.peersURL + "/topic/unsubscribed";
        String callback = net.peersURL + "/sub/push";
        Subscriber subscriber = net.subscriber.getSubscriber();
        // Subscribing through the same Subscriber lets the callback at /sub confirm the later
        // unsubscribe as well.
        subscriber.subscribe(net.hubURL + "/subscribe", callback, topic, null, null, true);
        assertNotNull(HubStoreDB.getStore().get(callback, topic));

        SubscriptionResponse r = subscriber.unsubscribe(net.hubURL + "/subscribe", callback, topic, null, null, true);
        assertEquals(Status.SUCCESS_NO_CONTENT, r.getStatus());
        assertNull(HubStoreDB.getStore().get(callback, topic));
    }

    @Test
    void atomPublishPushesOnlyEntriesNewerThanTheHubSaw() throws Exception {
        // The feed holds one entry and the hub has seen none for this topic, so the first publish
        // pushes that entry.
        String topic = net.topic("/atom", Network.atom("2026-01-01"), MediaType.APPLICATION_ATOM);
        assertEquals(Status.SUCCESS_NO_CONTENT, net.subscribe("/atom", topic, null));
        assertEquals(Status.SUCCESS_NO_CONTENT, net.publish(topic));
        assertTrue(net.push("/atom", 5).contains("entry-2026-01-01"));

        // The served text is replaced by a feed with a later entry; the push must carry only the
        // new one.
        net.topic("/atom", Network.atom("2026-01-01", "2026-01-02"), MediaType.APPLICATION_ATOM);
        net.publish(topic);
        String push = net.push("/atom", 5);
        // Network records each push as its media type, a space, then the body, so the type is
        // checked with startsWith.
        assertTrue(push.startsWith("application/atom+xml"));
        assertTrue(push.contains("entry-2026-01-02"));
        assertFalse(push.contains("entry-2026-01-01"));

        // Publishing the unchanged feed still answers 204, but no push arrives within a second.
        assertEquals(Status.SUCCESS_NO_CONTENT, net.publish(topic));
        assertNull(net.push("/atom", 1));
    }

    @Test
    void publishOfATopicWithoutSubscribersOrInAnotherModeFetchesNothing() {
        String topic = net.topic("/lonely", Network.atom("2026-01-01"), MediaType.APPLICATION_ATOM);
        // Nobody subscribes to this topic, so the hub answers 204 without ever fetching it, as the
        // fetched log shows.
        assertEquals(Status.SUCCESS_NO_CONTENT, net.publish(topic));
        assertFalse(net.fetched.contains(topic));

        // The subscribe mode sent to the publish endpoint gets 400, which ClientResource raises as
        // ResourceException.
        Form f = new Form();
        f.add("hub.mode", "subscribe");
        f.add("hub.url", topic);
        ResourceException e = assertThrows(ResourceException.class,
                () -> new ClientResource(net.hubURL + "/publish").post(f.getWebRepresentation()));
        assertEquals(Status.CLIENT_ERROR_BAD_REQUEST, e.getStatus());
    }

    @Test
    void rssTopicPushesTheChannelEntriesWithPutDate() throws Exception {
        // The channel holds elements named entry with putDate, the shape ItemFilter reads, not
        // standard item elements.
        String topic = net.topic("/rss", "<rss version=\"2.0\"><channel><title>t</title>"
                + "<entry><title>rss-entry</title><putDate>Thu, 01 Jan 2026 10:00:00 GMT</putDate></entry>"
                + "</channel></rss>", MediaType.APPLICATION_RSS);
        net.subscribe("/rss", topic, null);
        net.publish(topic);
        String push = net.push("/rss", 5);
        assertTrue(push.startsWith("application/rss+xml"));
        assertTrue(push.contains("rss-entry"));
    }

    @Test
    void jsonTopicPushesOnlyItemsNotPushedBefore() throws Exception {
        // JSON items are told apart by id, so the second publish pushes only the id not seen
        // before.
        String topic = net.topic("/json", "{\"hubs\":[],\"items\":[{\"id\":\"first\"}]}", MediaType.APPLICATION_JSON);
        net.subscribe("/json", topic, null);
        net.publish(topic);
        assertTrue(net.push("/json", 5).contains("first"));

        net.topic("/json", "{\"hubs\":[],\"items\":[{\"id\":\"first\"},{\"id\":\"second\"}]}", MediaType.APPLICATION_JSON);
        net.publish(topic);
        String push = net.push("/json", 5);
        assertTrue(push.startsWith("application/json"));
        assertTrue(push.contains("second"));
        assertFalse(push.contains("first"));

        // A JSON document without a hubs member is still fetched and pushed.
        String bare = net.topic("/json-bare", "{\"items\":[{\"id\":\"bare\"}]}", MediaType.APPLICATION_JSON);
        net.subscribe("/json-bare", bare, null);
        assertEquals(Status.SUCCESS_NO_CONTENT, net.publish(bare));
        assertTrue(net.push("/json-bare", 5).contains("bare"));
    }

    @Test
    void pushServicePushesASyndFeed() throws Exception {
        // This topic is never served through net.topic; what reaches the callback is the SyndFeed
        // built below.
        String topic = net.peersURL + "/topic/synd";
        net.subscribe("/synd", topic, null);
        SyndEntry entry = new SyndEntryImpl();
        entry.setTitle("synd-entry");
        SyndFeed feed = new SyndFeedImpl();
        feed.setFeedType("atom_1.0");
        feed.setTitle("t");
        feed.setEntries(List.of(entry));

        // run executes on the calling thread, and the atom_1.0 feed type makes the push
        // application/atom+xml.
        new PushService(feed, topic, new Context()).run();
        String push = net.push("/synd", 5);
        assertTrue(push.startsWith("application/atom+xml"));
        assertTrue(push.contains("synd-entry"));
    }

    @Test
    void failedDeliveryIsTriedAgainLater() {
        String topic = net.peersURL + "/topic/retried";
        // The Sub is put straight into the store, with no verification, for a path nothing is
        // attached to, so delivery fails.
        HubStoreDB.getStore().put(new Sub(net.peersURL + "/nowhere", topic));
        List<Long> delays = new ArrayList<>();
        Context c = new Context();
        // schedule only records the delay in seconds and returns null without running anything, so
        // the retry is observed without waiting.
        c.getAttributes().put(DefaultHub.EXEC_S, new ScheduledThreadPoolExecutor(1) {
            @Override
            public ScheduledFuture<?> schedule(Runnable command, long delay, TimeUnit unit) {
                delays.add(unit.toSeconds(delay));
                return null;
            }
        });

        new SimplePushService(new StringBuffer("update"), MediaType.TEXT_PLAIN, topic, c).run();
        // One failed delivery schedules exactly one retry, NUM_SECS_BETWEEN_TRIES seconds later.
        assertEquals(List.of((long) PushService.NUM_SECS_BETWEEN_TRIES), delays);
    }
}
