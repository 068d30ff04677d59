package com.ericsson.oae.pubsub.sub;

import static com.ericsson.oae.pubsub.PSHBConstants.*;

import com.ericsson.oae.feeds.core.ASFeedXMLRepresentation;
import com.ericsson.oae.pubsub.PSHBUtils;
import com.sun.syndication.io.SyndFeedInput;
import com.sun.syndication.io.WireFeedInput;

import org.restlet.data.Form;
import org.restlet.data.Status;
import org.restlet.representation.Representation;
import org.restlet.representation.StringRepresentation;
import org.restlet.resource.Get;
import org.restlet.resource.Post;
import org.restlet.resource.ServerResource;

/**
 * A CallbackResource can be used to subscribe to Feeds, and can be used either as
 * <ol>
 * <li>A nested resource, by attaching it to a specific part of an {@link org.restlet.Application} where
 * some other part of the application performs the subscribing.</li>
 * <li>Through {@link DefaultSubscriber}, which includes the functionality of this resource
 * as well as a {@link Subscriber}.</li>
 * </ol>
 */
public abstract class CallbackResource extends ServerResource implements FeedCallback {
	/**
	 * Defaults to false, but only the convertToASFeed constructor leaves it unset; the no-argument
	 * constructor turns conversion on.
	 */
	private boolean asAS = false;

	/**
	 * A resource attached to a router by class, as DefaultSubscriber does, is built through this
	 * constructor, so such resources hand feeds on as ASFeed.
	 */
	public CallbackResource() {
		asAS = true;
	}

	public CallbackResource(boolean convertToASFeed) {
		asAS = convertToASFeed;
	}

	/**
	 * Called by an incoming GET request to verify a subscription or unsubscription. If the verify token
	 * and query parameters match one record in the application attributes, the challenge is echoed in
	 * the response
	 */
	@Get
	public Representation verify(Representation entity) {
		this.getLogger().entering(this.getClass().getName(), "verify");
		Form query = getQuery();
		String hubMode = query.getFirstValue(HUB_MODE);
		String hubTopic = query.getFirstValue(HUB_TOPIC);
		String hubChallenge = query.getFirstValue(HUB_CHALLENGE);
		String hubVerify = query.getFirstValue(HUB_TOKEN);

		String verified = (String)getContext().getAttributes().remove(hubMode+"#"+hubTopic+"#"+hubVerify);
		if (verified != null) {
			this.getLogger().info("verified "+verified);
			return new StringRepresentation(hubChallenge);
		}
		else {
			this.getLogger().info("Could not verify "+hubMode+"#"+hubTopic+"#"+hubVerify);
			// A 404 tells the hub that this subscription request is not expected here.
			getResponse().setStatus(Status.CLIENT_ERROR_NOT_FOUND);
			return null;
		}
	}

	@Post("atom")
	public void atom(Representation entity) throws Exception {
		this.getLogger().entering(this.getClass().getName(), "atom");
		if (asAS) {
			ASFeedXMLRepresentation feedRep = new ASFeedXMLRepresentation(entity);
			handleFeed(feedRep.getFeed());
		}
		else {
			// WireFeedInput detects Atom or RSS itself, so a non-Atom body is not rejected here.
			// Parse errors propagate out of the request.
			handleFeed(new WireFeedInput().build(entity.getReader()));
		}
	}

	@Post("rss")
	public void rss(Representation entity) throws Exception {
		this.getLogger().entering(this.getClass().getName(), "rss");
		if (asAS) {
			// RSS is first read as a SyndFeed and then converted, unlike the Atom path, which
			// parses straight into an ASFeed.
			handleFeed(PSHBUtils.convertToAsFeed(
					new SyndFeedInput().build(entity.getReader())
			));
		}
		else {
			handleFeed(new WireFeedInput().build(entity.getReader()));
		}
	}

}
