package com.ericsson.oae.feeds.core;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.output.XMLOutputter;

/**
 * An ActivityStreams feed: an Atom 1.0 feed document whose entries may carry activity elements.
 * It is kept as the parsed XML, so no element is lost.
 */
public class ASFeed {

	private final Document document;

	public ASFeed(Document document) {
		this.document = document;
	}

	/**
	 * Returns the entry whose atom:id is the given id, or null when the feed has none.
	 */
	public Element getEntry(String id) {
		Namespace atom = Namespace.getNamespace(ASEntry.namespace);
		// Only direct children named entry in the Atom namespace are searched; an entry without
		// that namespace, or nested deeper, is never found.
		for (Object child : document.getRootElement().getChildren("entry", atom)) {
			Element entry = (Element) child;
			// A null id throws here. An entry without atom:id never matches, and the id text is
			// trimmed before comparing.
			if (id.equals(entry.getChildTextTrim("id", atom))) {
				return entry;
			}
		}
		return null;
	}

	/**
	 * The feed's XML.
	 */
	public String toString() {
		// The whole document is serialized again on every call.
		return new XMLOutputter().outputString(document);
	}
}
