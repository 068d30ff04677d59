/*
 * Checks that InMemoryHubStore keeps its topic and callback indices in step with put, replacement
 * and remove, down to an empty store.
 */
package com.ericsson.oae.pubsub.hub;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;

class InMemoryHubStoreTest {

    @Test
    void indicesFollowPutReplaceAndRemove() {
        InMemoryHubStore store = new InMemoryHubStore();
        Sub first = new Sub("cb1", "t1");
        assertNull(store.put(first));
        Sub replacement = new Sub("cb1", "t1");
        // put returns the Sub it replaced, and null for a new callback and topic pair.
        assertSame(first, store.put(replacement));
        store.put(new Sub("cb2", "t1"));

        assertEquals(2, store.getSubsForTopic("t1").size());
        assertSame(replacement, store.getSubsForCallback("cb1").iterator().next());
        assertSame(replacement, store.get("cb1", "t1"));

        assertSame(replacement, store.remove("cb1", "t1"));
        // Removing a callback's last Sub drops its index entry, so the lookup returns null rather
        // than an empty set.
        assertNull(store.getSubsForCallback("cb1"));
        assertEquals(List.of("cb2"), List.copyOf(store.getCallbacks()));
        assertTrue(store.hasTopic("t1"));

        store.remove("cb2", "t1");
        // The topic disappears only with its last Sub.
        assertFalse(store.hasTopic("t1"));
        assertTrue(store.getTopics().isEmpty());
        assertFalse(store.hasSubs());
    }
}
