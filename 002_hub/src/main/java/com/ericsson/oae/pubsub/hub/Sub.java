package com.ericsson.oae.pubsub.hub;

/**
 * One subscription of a callback to a topic. Subs are equal, and ordered, by topic and callback
 * URL together.
 */
public class Sub implements Comparable<Sub> {

    private final String callbackURL;
    private final String topic;

    private String secret;
    private String oauth;
    private Integer lease;
    /**
     * Set when the Sub is constructed; a stored subscription may replace it through setStartDate.
     */
    private long startDate = System.currentTimeMillis();
    private boolean active;
    /**
     * Incremented by each verification request and never reset here.
     */
    private int verificationRequests;

    public Sub(String callbackURL, String topic) {
        this.callbackURL = callbackURL;
        this.topic = topic;
    }

    public String getCallbackURL() {
        return callbackURL;
    }

    public String getTopic() {
        return topic;
    }

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public String getOAuth() {
        return oauth;
    }

    public void setOAuth(String oauth) {
        this.oauth = oauth;
    }

    /**
     * Lease in seconds, or null when none was asked for.
     */
    public Integer getLease() {
        return lease;
    }

    public void setLease(Integer lease) {
        this.lease = lease;
    }

    /**
     * Start of the subscription in epoch milliseconds; the creation time unless set.
     */
    public long getStartDate() {
        return startDate;
    }

    public void setStartDate(long startDate) {
        this.startDate = startDate;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * How many verification requests the hub sent for this subscription.
     */
    public int getVerificationRequests() {
        return verificationRequests;
    }

    public void setVerificationRequests(int verificationRequests) {
        this.verificationRequests = verificationRequests;
    }

    /**
     * Topic first, so sorted subs of one topic stand together. A null topic or callback URL throws
     * here and in equals and hashCode.
     */
    @Override
    public int compareTo(Sub other) {
        int c = topic.compareTo(other.topic);
        return c != 0 ? c : callbackURL.compareTo(other.callbackURL);
    }

    @Override
    public boolean equals(Object o) {
        // Secret, lease, OAuth token and state are ignored, so a resubscription with a new secret
        // equals the old subscription.
        return (o instanceof Sub) && compareTo((Sub) o) == 0;
    }

    @Override
    public int hashCode() {
        // Built from the same two fields as equals, so equal subs hash alike.
        return 31 * topic.hashCode() + callbackURL.hashCode();
    }
}
