package com.ericsson.oae.feeds.core;

import org.jdom.input.SAXBuilder;
import org.restlet.data.MediaType;
import org.restlet.representation.Representation;
import org.restlet.representation.StringRepresentation;

/**
 * An ASFeed as Atom XML: parsed from a representation, or written as application/atom+xml.
 */
public class ASFeedXMLRepresentation extends StringRepresentation {

	private final ASFeed feed;

	public ASFeedXMLRepresentation(ASFeed feed) {
		// The text is fixed at construction, so later changes to the feed's document are not seen
		// by this representation.
		super(feed.toString(), MediaType.APPLICATION_ATOM);
		this.feed = feed;
	}

	/**
	 * Parses the Atom XML of the given representation.
	 */
	public ASFeedXMLRepresentation(Representation xml) throws Exception {
		// The representation's reader is consumed by the parse, so it cannot be read again.
		this(new ASFeed(parser().build(xml.getReader())));
	}

	public ASFeed getFeed() {
		return feed;
	}

	/**
	 * Every parse gets a new builder with both external-entity features turned off.
	 */
	private static SAXBuilder parser() throws Exception {
		SAXBuilder builder = new SAXBuilder();
		// do not resolve external entities of a received feed
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		return builder;
	}
}
