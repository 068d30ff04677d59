package com.ericsson.oae.pubsub.hub;

import com.ericsson.oae.pubsub.JSONDiscoveryDocument;

import java.io.Writer;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.json.JSONObject;
import org.restlet.data.MediaType;
import org.restlet.ext.json.JsonRepresentation;
import org.restlet.representation.Representation;

/**
 * Class takes a representation of a feed document (atom, RSS or JSON) and outputs a Writer containing the contents
 * that have not been seen previously.
 */
public class FeedDigester {

    /**
     * Shared by every call; it picks pretty or compact XML output for all later digests of Atom
     * and RSS.
     */
    public static boolean prettyPrint = true;

    /**
     * Parses a representation of an RSS/Atom feed and writes the unseen contents to the Writer.
     *
     * @param r
     *            Representation document of the RSS/Atom feed.
     * @param output
     *            Writer receiving the non-seen contents.
     * @param purgeDate
     *            Date in Milliseconds since the epoch. This is used to filter out entries less than the given purgeDate.
     *            Use minimum long value (Long.MIN_VALUE) to have all entries returned.
     * @return DigestOutput containing statistics about the digester and the output.
     * @throws Exception
     */
    public static DigestOutput digest(Representation r, Writer output, long purgeDate)
        throws Exception {
        return digest(r, output, purgeDate, null);
    }

    /**
     * JSON goes through the per-topic store. Any other media type is parsed as XML, and its root
     * must be feed or rss, in any case. Any other root throws before anything is written. topic is
     * only used for JSON.
     */
    public static DigestOutput digest(Representation r, Writer output, long purgeDate, String topic)
        throws Exception {
        DigestOutput dOut = null;

        if (r.getMediaType().equals(MediaType.APPLICATION_JSON)) {
            dOut = digestJSON(r, output, purgeDate, topic);
        }
        else {

            SAXBuilder builder = new SAXBuilder();
            // do not resolve external entities of the fetched feed
            builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
            // Both entity features stay off, so the parser reads nothing outside the fetched feed.
            builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            Document d = builder.build(r.getReader());
            Element e = d.getRootElement();
            // determine the type of the node
            if (e.getName().equalsIgnoreCase("feed")) {
                dOut = digestAtom(e, purgeDate);
            }
            else if (e.getName().equalsIgnoreCase("rss")) {
                dOut = digestRss(e, purgeDate);
            }
            else {
                throw new Exception("Unknown Feed Type");
            }
            // Output happens after the filter has removed matched children, so the document keeps
            // its other elements and only the entries that were not matched.
            XMLOutputter outputter = new XMLOutputter(prettyPrint ? Format.getPrettyFormat() : Format
                .getCompactFormat());

            outputter.output(d, output);
        }
        return dOut;
    }

    /**
     * Writes the JSON items of the input that have not been stored for the topic before.
     *
     * @param input
     * @param out
     * @param purgeDate
     * @param topic
     * @return statistics about the digested document
     * @throws Exception
     */
    protected static DigestOutput digestJSON(Representation input, Writer out, long purgeDate, String topic) throws Exception {
        // purgeDate is not used for JSON. An item is new only if the store has not yet held its
        // string form for this topic.
        DigestOutput output = new DigestOutput();
        output.type = MediaType.APPLICATION_JSON;
        JSONObject obj = new JsonRepresentation(input).getJsonObject();
        JSONDiscoveryDocument inputDoc = new JSONDiscoveryDocument(obj);

        // Iterate over the input, keep only the items that have not been seen before
        JSONDiscoveryDocument outputDoc = new JSONDiscoveryDocument();

        // Copy the hubs
        outputDoc.setHubs(inputDoc.getHubs());

        for (Iterator<JSONObject> iter = inputDoc.items(); iter.hasNext();) {
            JSONObject item = iter.next();
            // putJSONObject records the item and tests it in one step. An item is output only the
            // first time, so digesting the same document twice yields zero items the second time.
            if (HubStoreDB.getStore().putJSONObject(topic, item)) {
                outputDoc.addItem(item);
            }
        }
        out.write(outputDoc.getDocument().toString());
        output.numEntries = outputDoc.getNumItems();
        output.totalEntries = inputDoc.getNumItems();
        // This is the digest time, not a date taken from any item.
        output.lastDate = System.currentTimeMillis();
        return output;
    }

    protected static DigestOutput digestAtom(Element feed, long purgeDate) throws Exception {
        DigestOutput out = new DigestOutput();
        out.type = MediaType.APPLICATION_ATOM;

        EntryFilter ef = new EntryFilter(purgeDate);

        // iterate through the elements of the atom feed
        List<Element> elems = feed.getChildren();

        // getChildren is live, so removing through the iterator deletes the entry from the
        // document that is written later.
        for (Iterator<Element> iter = elems.iterator(); iter.hasNext();) {
            if (ef.matches(iter.next())) {
                iter.remove();
            }
        }
        out.numEntries = ef.entriesSaved();
        out.lastDate = ef.getLatestDate();
        out.totalEntries = ef.getTotalEntries();

        return out;
    }

    protected static DigestOutput digestRss(Element rss, long purgeDate) throws Exception {
        DigestOutput out = new DigestOutput();
        out.type = MediaType.APPLICATION_RSS;

        ItemFilter itemF = new ItemFilter(purgeDate);

        // Only the first channel element is filtered; the break below leaves any later channel
        // untouched.
        List<Element> elems = rss.getChildren();

        // iterate over the elements of the rss feed
        for (Iterator<Element> iter = elems.iterator(); iter.hasNext();) {
            Element e = iter.next();
            // first find the channel element
            if (!e.getName().equalsIgnoreCase("channel")) {
                continue;
            }

            List<Element> channel = e.getChildren();
            for (Iterator<Element> channelIter = channel.iterator(); channelIter.hasNext();) {
                if (itemF.matches(channelIter.next())) {
                    channelIter.remove();
                }
            }
            break;
        }

        out.numEntries = itemF.entriesSaved();
        out.lastDate = itemF.getLatestDate();
        out.totalEntries = itemF.getTotalEntries();
        return out;
    }

}
