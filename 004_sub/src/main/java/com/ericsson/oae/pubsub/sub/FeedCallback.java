package com.ericsson.oae.pubsub.sub;

import com.ericsson.oae.feeds.core.ASFeed;
import com.sun.syndication.feed.WireFeed;

/**
 * A resource that can be subscribed to and can process feeds
 * should implement one of these callbacks, which will receive pushed feeds. 
 */
public interface FeedCallback {
	/**
	 * @param feed		The ASFeed of actions received from the Publisher.
	 */
	public void handleFeed(ASFeed feed);
	/**
	 * @param feed		The WireFeed, either Atom or RSS, received from the Publisher.
	 * @throws UnsupportedOperationException 	Thrown if this implementation cannot handle a WireFeed
	 */
	public void handleFeed(WireFeed feed) throws UnsupportedOperationException;
}
