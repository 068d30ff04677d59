package com.ericsson.oae.pubsub.hub;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * Does not persist subscriptions across restarts or multiple instances of the hub
 */
public class InMemoryHubStore implements HubStore {

    /**
     * TreeMap without a comparator, so Sub must be Comparable. Its compareTo decides which
     * subscriptions count as the same.
     */
    private TreeMap<Sub, Sub> subs;
    /**
     * Both indices map a key to its subs. A key is dropped once its set empties, so each keySet
     * lists only keys that still have subscriptions.
     */
    private TreeMap<String, Set<Sub>> topicIndex = new TreeMap<String, Set<Sub>>();
    private TreeMap<String, Set<Sub>> callbackIndex = new TreeMap<String, Set<Sub>>();

    /**
     * Per topic, the string forms of JSON items already seen. Items with equal strings count as
     * one item.
     */
    private TreeMap<String, Set<String>> jsonObjects;

    private Map<String, Long> retrievedMap;

    public InMemoryHubStore() {
        this.subs = new TreeMap<Sub, Sub>();
        this.retrievedMap = new HashMap<String, Long>();
        this.jsonObjects = new TreeMap<String, Set<String>>();
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ericsson.oae.pubsub.hub.HubStore#setRetrieved(java.lang.String, long)
     */
    @Override
    public void setRetrieved(String topicURL, long date) {
        retrievedMap.put(topicURL, date);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ericsson.oae.pubsub.hub.HubStore#getRetrieved(java.lang.String)
     */
    @Override
    public Long getRetrieved(String topicURL) {
        return this.retrievedMap.get(topicURL);
    }

    @Override
    public Collection<Sub> getSubs() {
        return this.subs.values();
    }

    @Override
    public boolean hasSubs() {
        return !this.subs.isEmpty();
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ericsson.oae.pubsub.hub.HubStore#getSubsForTopic(java.lang.String)
     */
    @Override
    public Collection<Sub> getSubsForTopic(String topic) {
        // Returns null, not an empty collection, for a topic without subs, and it hands out the
        // live set.
        return this.topicIndex.get(topic);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ericsson.oae.pubsub.hub.HubStore#hasTopic(java.lang.String)
     */
    @Override
    public boolean hasTopic(String topic) {
        // removeFromIndex drops empty sets, so an empty set should not occur, but it is still
        // reported as no topic.
        if (this.topicIndex.containsKey(topic)) {
            if (!this.topicIndex.get(topic).isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ericsson.oae.pubsub.hub.HubStore#getSubsForCallback(java.lang.String)
     */
    @Override
    public Collection<Sub> getSubsForCallback(String callbackURL) {
        return this.callbackIndex.get(callbackURL);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ericsson.oae.pubsub.hub.HubStore#get(com.ericsson.oae.pubsub.hub.Sub)
     */
    @Override
    public Sub get(Sub s) {
        return this.subs.get(s);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ericsson.oae.pubsub.hub.HubStore#get(java.lang.String, java.lang.String)
     */
    @Override
    public Sub get(String callbackURL, String topic) {
        return this.subs.get(new Sub(callbackURL, topic));
    }

    /**
     * Checks whether HubStore contains a sub or not
     *
     * @param s
     *            Sub we're checking
     * @return true if it's in the list, false otherwise
     */
    public boolean contains(Sub s) {
        return this.subs.containsKey(s);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ericsson.oae.pubsub.hub.HubStore#put(com.ericsson.oae.pubsub.hub.Sub)
     */
    public Sub put(Sub s) {
        /*
         * Put the subscription in the list and update the indices appropriately
         */
        Sub origSub = this.subs.put(s, s);
        // The replaced sub leaves both indices before the new one is added, so each index holds
        // only the current instance.
        if (origSub != null) {
            removeFromIndex(this.callbackIndex, s.getCallbackURL(), origSub);
            removeFromIndex(this.topicIndex, s.getTopic(), origSub);
        }

        addToIndex(this.callbackIndex, s.getCallbackURL(), s);
        addToIndex(this.topicIndex, s.getTopic(), s);
        // The previous Sub under the same key, or null if this was a new subscription.
        return origSub;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ericsson.oae.pubsub.hub.HubStore#remove(java.lang.String, java.lang.String)
     */
    @Override
    public Sub remove(String callbackURL, String topic) {
        // Matching goes through Sub's ordering on the two strings, not through object identity.
        Sub s = this.subs.remove(new Sub(callbackURL, topic));
        if (s != null) {
            removeFromIndex(this.callbackIndex, s.getCallbackURL(), s);
            removeFromIndex(this.topicIndex, s.getTopic(), s);
        }
        return s;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ericsson.oae.pubsub.hub.HubStore#getTopics()
     */
    @Override
    public Collection<String> getTopics() {
        // Live key view; later puts and removes show through.
        return this.topicIndex.keySet();
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ericsson.oae.pubsub.hub.HubStore#getCallbacks()
     */
    @Override
    public Collection<String> getCallbacks() {
        return this.callbackIndex.keySet();
    }

    /**
     * Add a given sub to a given index
     *
     * @param index
     *            TreeMap index we're manipulating [should be callbackIndex or topicIndex]
     * @param key
     *            Key in the map that we're going to add the sub to
     * @param s
     *            Sub we're adding
     */
    private void addToIndex(Map<String, Set<Sub>> index, String key, Sub s) {
        // Get the Set that we want to add the value to
        if (!index.containsKey(key)) {
            // Sets are created on first use for a key.
            index.put(key, new HashSet<Sub>());
        }
        index.get(key).add(s);
    }

    /**
     * Remove a given sub from a given index
     *
     * @param index
     *            TreeMap index we're manipulating [should be callbackIndex or topicIndex]
     * @param key
     *            Key in the map that we're going to remove the sub from
     * @param s
     *            Sub we're removing
     */
    private void removeFromIndex(Map<String, Set<Sub>> index, String key, Sub s) {
        if (index.containsKey(key)) {
            index.get(key).remove(s);
            if (index.get(key).isEmpty()) {
                // Removing the emptied set keeps getTopics and getCallbacks limited to keys with
                // subscriptions.
                index.remove(key);
            }
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ericsson.oae.pubsub.hub.HubStore#putJSONObject(java.lang.String, org.json.JSONObject)
     */
    @Override
    public boolean putJSONObject(String topic, JSONObject obj) {
        // The seen set for a topic is created on first use. No method here removes it, so seen
        // strings accumulate for the store's lifetime.
        Set<String> objs = this.jsonObjects.get(topic);
        if (objs == null) {
            objs = new HashSet<String>();
            this.jsonObjects.put(topic, objs);
        }
        // Set.add returns false for a string already present, which is what marks the item as not
        // new.
        return objs.add(obj.toString());
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ericsson.oae.pubsub.hub.HubStore#containsJSONObject(java.lang.String, org.json.JSONObject)
     */
    @Override
    public boolean containsJSONObject(String topic, JSONObject obj) {
        Set<String> objs = this.jsonObjects.get(topic);
        // An unknown topic reports false without creating a set.
        return (objs == null) ? false : objs.contains(obj.toString());
    }
}
