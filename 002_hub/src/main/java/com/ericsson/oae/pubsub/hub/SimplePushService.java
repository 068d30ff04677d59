package com.ericsson.oae.pubsub.hub;

import org.restlet.Context;
import org.restlet.data.MediaType;
import org.restlet.representation.Representation;
import org.restlet.representation.StringRepresentation;

/**
 * Pushes the digested text of a feed, typed with the digest's media type, to the subscribers of a
 * topic, with PushService's checks and retries.
 */
public class SimplePushService extends PushService {

    private final String content;
    private final MediaType type;

    public SimplePushService(StringBuffer content, MediaType type, String topic, Context c) {
        // No validation parameters are passed, so the super constructor gets null.
        this(content, type, topic, c, null);
    }

    public SimplePushService(StringBuffer content, MediaType type, String topic, Context c, ValidationParams vp) {
        super(topic, c, vp);
        // The buffer is copied once, so appends made after construction are never pushed.
        this.content = content.toString();
        this.type = type;
    }

    @Override
    protected Representation getRepresentation() {
        // A fresh, unread entity on every call.
        return new StringRepresentation(content, type);
    }
}
