package com.ericsson.oae.pubsub.hub;

import java.util.Collection;

import org.json.JSONObject;

/**
 * Interface for managing subscriptions
 */
public interface HubStore {

    /**
     * get all subscriptions
     *
     * @return all the subscriptions
     */
    public Collection<Sub> getSubs();
    /**
     * get all subscriptions for a given topic
     *
     * @param topic
     *            Topic we're searching for
     * @return all the subscriptions for a topic
     */
    public Collection<Sub> getSubsForTopic(String topic);

    /**
     * True only when at least one subscription exists for the topic. Publishing uses it to skip
     * fetching topics nobody follows.
     */
    public boolean hasTopic(String topic);

    public boolean hasSubs();

    /**
     * Stores, in milliseconds since the epoch, the latest entry date seen for the topic.
     * Publishing passes it back as the purge date.
     */
    public void setRetrieved(String topicURL, long date);

    /**
     * Null means the topic was never retrieved. Callers then use Long.MIN_VALUE, so every dated
     * entry counts as new.
     */
    public Long getRetrieved(String topicURL);

    /**
     * get all subscriptions for a given callback
     *
     * @param callbackURL
     *            Callback we are looking for
     * @return all the subscriptions for a callback
     */
    public Collection<Sub> getSubsForCallback(String callbackURL);

    /**
     * Put a Sub in the List of Subscriptions. Equality is based on whether the topic AND the callbackURL are identical.
     *
     * @param sub
     *            Sub to put in the list
     * @return returns the Sub that already contains the same topic and callbackURL OR null if none was found.
     */
    public Sub put(Sub sub);

    /**
     * Gets a Sub from the List of Subscriptions. Equality is based on whether the topic AND the callbackURL are
     * identical.
     *
     * @param sub
     *            Sub to match
     * @return sub that already contains the same topic and callbackURL OR null if none was found
     */
    public Sub get(Sub sub);

    public Sub get(String callbackURL, String topic);

    /**
     * Returns the removed Sub, or null when nothing matched.
     */
    public Sub remove(String callbackURL, String topic);

    public Collection<String> getTopics();

    public Collection<String> getCallbacks();

    /**
     * Puts the JSON object for the given topic into storage.
     *
     * @param topic
     *            Topic for the object.
     * @param entry
     *            JSON object being sent. Objects are equal based on their strings representation.
     * @return True if the object is new, false otherwise.
     */
    public boolean putJSONObject(String topic, JSONObject entry);

    /**
     * Checks whether the JSON object is stored for the given topic.
     *
     * @param topic
     * @param item
     * @return True if the object is stored, false otherwise.
     */
    public boolean containsJSONObject(String topic, JSONObject item);

}
