package com.ericsson.oae.feeds.rest;

import com.ericsson.oae.feeds.core.ASFeed;
import com.ericsson.oae.feeds.core.ASFeedXMLRepresentation;

import org.restlet.data.Status;
import org.restlet.representation.Representation;
import org.restlet.resource.Get;
import org.restlet.resource.ServerResource;

/**
 * Serves one process-wide ActivityStreams feed as Atom.
 */
public class ASFeedResource extends ServerResource {

	/**
	 * Shared by every request; the GET handler reads whatever was last set.
	 */
	public static ASFeed feed;

	/**
	 * Replaces the feed seen by every later request; setting null makes GET answer 404 again.
	 */
	public static void setFeed(ASFeed feed) {
		ASFeedResource.feed = feed;
	}

	@Get(":atom")
	public Representation getFeed() {
		// Answers 404 until a feed has been set.
		if (feed == null) {
			setStatus(Status.CLIENT_ERROR_NOT_FOUND);
			return null;
		}
		return new ASFeedXMLRepresentation(feed);
	}
}
