/*
 * Reads feed XML for hub discovery and for conversion. XPath lookups pull the hub or self link
 * href from raw text or from a DOM tree. Rome parsing turns a representation into a SyndFeed or a
 * WireFeed. convertToAsFeed takes a parsed SyndFeed, forces it into Atom 1.0, writes it back out
 * as XML, and parses that string as an ASFeed.
 */
package com.ericsson.oae.pubsub;

import com.ericsson.oae.feeds.core.ASFeed;
import com.ericsson.oae.feeds.core.ASFeedXMLRepresentation;
import com.sun.syndication.feed.WireFeed;
import com.sun.syndication.feed.atom.Feed;
import com.sun.syndication.feed.synd.Converter;
import com.sun.syndication.feed.synd.SyndFeed;
import com.sun.syndication.feed.synd.impl.Converters;
import com.sun.syndication.io.SyndFeedInput;
import com.sun.syndication.io.WireFeedInput;
import com.sun.syndication.io.WireFeedOutput;

import org.restlet.data.MediaType;
import org.restlet.ext.xml.DomRepresentation;
import org.restlet.ext.xml.SaxRepresentation;
import org.restlet.ext.xml.XmlRepresentation;
import org.restlet.representation.Representation;
import org.restlet.representation.StringRepresentation;
import org.w3c.dom.Document;

public class PSHBUtils {

	/**
	 * Each expression selects the href attribute of link elements at any depth, one with rel hub
	 * and one with rel self.
	 */
	protected static final String HUB_EXP = "//link[@rel='hub']/@href";
	protected static final String TOPIC_EXP = "//link[@rel='self']/@href";
	
	//feed type identifier for Atom 1.0
	public static final String ATOM_1 = "atom_1.0";
	
	public static String getHubURL(String feed){
		SaxRepresentation xml= new SaxRepresentation(new StringRepresentation(feed));
		return getXPathString(xml, HUB_EXP);
	}
	
	public static String getHubURL(Document d){
		DomRepresentation xml= new DomRepresentation(MediaType.APPLICATION_ALL_XML,d);
		return getXPathString(xml, HUB_EXP);
	}
		
	public String getTopicURL(String feed){
		SaxRepresentation xml= new SaxRepresentation(new StringRepresentation(feed));
		return getXPathString(xml, TOPIC_EXP);
	}
	
	public static String getTopicURL(Document d){
		DomRepresentation xml= new DomRepresentation(MediaType.APPLICATION_ALL_XML,d);
		return getXPathString(xml, TOPIC_EXP);
	}
	
	public static SyndFeed getSyndFeed(Representation rep) throws Exception{
		SyndFeedInput inp = new SyndFeedInput();
		// Keeping the wire feed lets convertToAsFeed call createWireFeed later and get back the
		// parsed Atom object instead of a rebuilt one.
		inp.setPreserveWireFeed(true);
		return inp.build(rep.getReader());
	}
	
	public static WireFeed getWireFeed(Representation rep) throws Exception{
		WireFeedInput input = new WireFeedInput();
		return input.build(rep.getReader());
	}
	
	public static boolean isAtomFeed(SyndFeed feed) throws Exception{
		return feed.getFeedType().equalsIgnoreCase(PSHBUtils.ATOM_1);
	}
	
	public static ASFeed convertToAsFeed(SyndFeed feed) throws Exception{
		Feed f;
		// Non-Atom input, such as a feed of type rss_2.0, is rebuilt as an Atom 1.0 Feed by Rome's
		// converter. Atom input reuses the preserved wire feed.
		if(!feed.getFeedType().equalsIgnoreCase(PSHBUtils.ATOM_1)){
			Converters c = new Converters();
			Converter conv = c.getConverter(PSHBUtils.ATOM_1);
			f = (Feed)conv.createRealFeed(feed);
		}else{
			f = (Feed)feed.createWireFeed();
		}
		
		// The Atom feed is serialized to a string and handed to the ASFeed parser, so that parser
		// only ever receives Atom XML.
		ASFeedXMLRepresentation rep = new ASFeedXMLRepresentation(new StringRepresentation(new WireFeedOutput().outputString(f)));
		return rep.getFeed();
	}
	
	private static String getXPathString(XmlRepresentation rep, String xpath){
		return rep.getText(xpath);
	}
}
