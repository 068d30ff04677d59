/*
 * Stand-in for Restlet's ROME extension (org.restlet.ext.rome), which no registry serves: only the
 * part PushService calls. A ROME SyndFeed written as XML by ROME's WireFeedOutput.
 */
package org.restlet.ext.rome;

import com.sun.syndication.feed.synd.SyndFeed;
import com.sun.syndication.io.FeedException;
import com.sun.syndication.io.WireFeedOutput;

import java.io.IOException;
import java.io.Writer;

import org.restlet.data.MediaType;
import org.restlet.representation.WriterRepresentation;

public class SyndFeedRepresentation extends WriterRepresentation {

    private final SyndFeed feed;

    /** Typed application/atom+xml for an Atom feed, application/rss+xml for RSS. */
    public SyndFeedRepresentation(SyndFeed feed) {
        super(feed.getFeedType().startsWith("atom") ? MediaType.APPLICATION_ATOM : MediaType.APPLICATION_RSS);
        this.feed = feed;
    }

    @Override
    public void write(Writer writer) throws IOException {
        try {
            new WireFeedOutput().output(feed.createWireFeed(), writer);
        } catch (FeedException e) {
            throw new IOException(e);
        }
    }
}
