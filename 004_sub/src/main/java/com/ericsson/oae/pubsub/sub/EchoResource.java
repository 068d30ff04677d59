package com.ericsson.oae.pubsub.sub;

import com.ericsson.oae.feeds.core.ASFeed;
import com.sun.syndication.feed.WireFeed;
import com.sun.syndication.io.WireFeedOutput;

/**
 * An EchoResource can be used in conjunction with {@link Subscriber} to demonstrate
 * functionality and subscription to a given topic.
 */
public class EchoResource extends CallbackResource {
	public void handleFeed(ASFeed feed) {
		System.out.println(feed.toString());
	}

	public void handleFeed(WireFeed feed) throws UnsupportedOperationException {
		try {
			// Errors are only logged, so a feed that cannot be serialized does not fail the push
			// request.
			System.out.println(new WireFeedOutput().outputString(feed, true));
		} catch (Exception e) {
			this.getLogger().throwing(this.getClass().getName(), "handleFeed", e);
		}
	}
}
