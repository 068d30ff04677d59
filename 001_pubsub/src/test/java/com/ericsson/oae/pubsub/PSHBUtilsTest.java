/*
 * Checks PSHBUtils on two small feeds. It finds the hub and self link hrefs both in a feed's text
 * and in a DOM parsed from the same text. It also tells an Atom feed from an RSS 2.0 channel once
 * each is read into a SyndFeed.
 */
package com.ericsson.oae.pubsub;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.restlet.representation.StringRepresentation;
import org.w3c.dom.Document;

class PSHBUtilsTest {

    /**
     * The self and hub links carry different hrefs, so a lookup that picked the wrong rel would
     * fail the equality checks.
     */
    static final String ATOM = "<feed xmlns=\"http://www.w3.org/2005/Atom\"><title>t</title><id>urn:f</id>"
            + "<updated>2026-01-01T00:00:00Z</updated>"
            + "<link rel=\"self\" href=\"http://publisher/feed\"/><link rel=\"hub\" href=\"http://hub/publish\"/></feed>";

    static final String RSS = "<rss version=\"2.0\"><channel><title>t</title><link>http://publisher/</link>"
            + "<description>d</description></channel></rss>";

    @Test
    void findsTheHubAndSelfLinksInTextAndDom() throws Exception {
        // getHubURL is called statically on the text and getTopicURL on an instance; the DOM
        // overloads below must agree with both.
        assertEquals("http://hub/publish", PSHBUtils.getHubURL(ATOM));
        assertEquals("http://publisher/feed", new PSHBUtils().getTopicURL(ATOM));

        // The default factory is not namespace aware, and the DOM is built from the UTF-8 bytes of
        // the same Atom text.
        Document d = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(ATOM.getBytes("UTF-8")));
        assertEquals("http://hub/publish", PSHBUtils.getHubURL(d));
        assertEquals("http://publisher/feed", PSHBUtils.getTopicURL(d));
    }

    @Test
    void tellsAtomFromRss() throws Exception {
        assertTrue(PSHBUtils.isAtomFeed(PSHBUtils.getSyndFeed(new StringRepresentation(ATOM))));
        assertFalse(PSHBUtils.isAtomFeed(PSHBUtils.getSyndFeed(new StringRepresentation(RSS))));
    }
}
