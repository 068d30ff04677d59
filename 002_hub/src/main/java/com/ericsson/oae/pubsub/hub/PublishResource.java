/*
 * Handles publish pings posted as forms: when the mode field equals PUBLISH and the URL has
 * subscribers, it fetches that feed and runs it through FeedDigester using the topic's last
 * retrieved date from the shared HubStore. It then stores the newer date and schedules a
 * SimplePushService to deliver only the new entries. Accepted pings answer 204, bad forms 400, and
 * fetch or digest failures 422.
 */
package com.ericsson.oae.pubsub.hub;

import static com.ericsson.oae.pubsub.PSHBConstants.*;

import java.io.StringWriter;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.restlet.data.Form;
import org.restlet.data.Status;
import org.restlet.representation.Representation;
import org.restlet.resource.ClientResource;
import org.restlet.resource.Post;
import org.restlet.resource.ResourceException;
import org.restlet.resource.ServerResource;

public class PublishResource extends ServerResource {

    @Post("form:")
    public Representation notification(Representation rep) {
        Form f = new Form(rep);
        getLogger().info("received publish body: " + f.getQueryString());

        String mode = f.getFirstValue(HUB_MODE);
        String url = f.getFirstValue(HUB_URL);

        if (PUBLISH.equals(mode) && url != null) {
            // With no subscribers for the URL the feed is never fetched, yet the ping still gets
            // 204.
            if (!HubStoreDB.getStore().hasTopic(url)) {
                getLogger().info("No subscriber for the topic...");
                setStatus(Status.SUCCESS_NO_CONTENT);
                return null;
            }
            this.getFeedNew(url);
            setStatus(Status.SUCCESS_NO_CONTENT);
        } else {
            setStatus(Status.CLIENT_ERROR_BAD_REQUEST);
        }
        return null;
    }

    /**
     * Fetch topic/feed contents, digest them and schedule a push of the new entries.
     *
     * @param topic
     */
    private void getFeedNew(String topic) {
        getLogger().info("Getting Feed Contents");
        // get the feeds contents
        ClientResource cr = new ClientResource(topic);

        // feed digestor
        DigestOutput dOut = null;

        StringWriter sw;

        try {

            // Any failure in fetching, parsing or digesting lands in the catch below and leaves
            // the stored retrieval date unchanged.
            Representation r = cr.get();

            // get the most recent entry
            Long last = HubStoreDB.getStore().getRetrieved(topic);
            // A topic never fetched before uses Long.MIN_VALUE, so the RSS date filter keeps every
            // entry with a parsable date.
            if (last == null) {
                last = Long.MIN_VALUE;
            }

            // get the digested output
            sw = new StringWriter();
            dOut = FeedDigester.digest(r, sw, last, topic);

            // update last date if necessary
            if ((dOut.lastDate != null) && (dOut.lastDate > last)) {
                last = dOut.lastDate;
            }
            HubStoreDB.getStore().setRetrieved(topic, last);
        }
        catch (Exception e) {
            // The catch always throws, which is why sw is known to be set after this block.
            cr.getResponse().release();
            cr.release();
            throw new ResourceException(Status.CLIENT_ERROR_UNPROCESSABLE_ENTITY);
        }

        cr.getResponse().release();
        cr.release();

        // only continue if there are new entries to send out
        if (dOut.numEntries < 1) {
            getLogger().info("No new entries found aborting publish");
            return;
        }

        // schedule an async job to deliver the messages
        try {
            getLogger().info("Creating new push service");
            System.out.println("TOTAL ENTRIES: " + dOut.totalEntries + " PUSHED ENTRIES: " + dOut.numEntries);
            SimplePushService ps = new SimplePushService(sw.getBuffer(), dOut.type, topic, getContext());
            ScheduledThreadPoolExecutor ex = (ScheduledThreadPoolExecutor) getContext().getAttributes().get(
                    DefaultHub.EXEC_S);
            getLogger().info("Executor: " + ex);
            // A zero delay starts delivery at once on the executor thread, so the publisher is not
            // kept waiting for it.
            ex.schedule(ps, 0, TimeUnit.SECONDS);
            getLogger().info("Push service submitted");
        }
        catch (Exception e) {
            e.printStackTrace();
            throw new ResourceException(Status.SERVER_ERROR_INTERNAL, e);
        }
    }

}
