package com.ericsson.oae.pubsub.hub;

import com.ericsson.oae.pubsub.PSHBUtils;
import com.sun.syndication.feed.synd.SyndFeed;
import com.sun.syndication.io.WireFeedOutput;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.restlet.Context;
import org.restlet.data.Status;
import org.restlet.ext.json.JsonRepresentation;
import org.restlet.ext.rome.SyndFeedRepresentation;
import org.restlet.representation.Representation;
import org.restlet.representation.StringRepresentation;
import org.restlet.resource.ClientResource;
import org.restlet.resource.ResourceException;

/**
 * Class that pushes messages to the subscribers
 */
public class PushService implements Runnable {

    /**
     * run reschedules while numTries is below MAX_TRIES. A subscriber that never succeeds gets 11
     * attempts, the last 10 * 60 = 600 seconds after the first.
     */
    public static final int MAX_TRIES = 10;
    public static final int NUM_SECS_BETWEEN_TRIES = 60;

    /**
     * Number of times that push has tried to push this update to subscribers
     */
    int numTries = 0;

    // the list of subscribers who haven't received the update yet
    List<Sub> sendList;

    // feed which contains the update
    SyndFeed sf;

    // context which contains the current client
    Context c;

    // params for validating subscribers
    ValidationParams vp;

    public PushService(SyndFeed feed, String urlTopic, Context c) {
        this(feed, urlTopic, c, null);
    }

    public PushService(SyndFeed feed, String urlTopic, Context c, ValidationParams vp) {
        this(urlTopic, c, vp);
        this.sf = feed;

        System.out.println("Feed TYPE: " + sf.getFeedType());
        if (sf.getFeedType().startsWith("atom")) {
            WireFeedOutput out = new WireFeedOutput();
            // The output is only printed. Any exception from it is swallowed, so construction
            // still succeeds.
            try {
                String outPrint = out.outputString(sf.createWireFeed(PSHBUtils.ATOM_1), true);
                System.out.println(outPrint);
                System.out.println(out.outputString(sf.originalWireFeed()));
            }
            catch (Exception e) {

            }
        }
    }

    /**
     * Collects the subscribers of the topic; the update itself is given by getRepresentation.
     */
    protected PushService(String urlTopic, Context c, ValidationParams vp) {
        // set the context
        this.c = c;
        // Subscribers are copied once here. Later subscriptions do not get this update, and
        // retries go only to this list. A null from the store gives an empty list.
        this.vp = vp;

        // get all the subscribers
        Collection<Sub> subs = HubStoreDB.getStore().getSubsForTopic(urlTopic);

        this.sendList = new ArrayList<Sub>();
        // add the subscriber to the list of users to send an update to
        if (subs != null) {
            for (Sub s : subs) {
                c.getLogger().info("Adding subscriber: " + s.getCallbackURL());
                sendList.add(s);
            }
        }
    }

    /**
     * The update that is posted to each subscriber.
     */
    protected Representation getRepresentation() {
        // Relies on sf, which only the public constructors set.
        c.getLogger().info("THIS IS THE TYPE: " + sf.getFeedType());
        return new SyndFeedRepresentation(sf);
    }

    @Override
    public void run() {
        c.getLogger().info("In Run: " + this.sendList.size());
        // iterate over the all the subscribers
        for (int i = 0; i < sendList.size(); i++) {

            // subscriber to send update
            Sub s = sendList.get(i);

            // if oauth is enabled then validate the subscriber
            // by posting its token to the validator
            if (vp != null) {
                // A subscriber that fails validation is dropped from this update for good and
                // never retried. An exception from the validator counts as failure.
                boolean validated = false;
                try {
                    validated = verifyOAuth(vp, s);
                    System.out.println("THIS IS VALIDATED: " + validated);
                }
                catch (Exception e) {
                    e.printStackTrace();
                    validated = false;
                }

                if (!validated) {
                    c.getLogger().info("Removing sub from sendList");
                    // Stepping i back keeps the loop on the element that shifted into this slot.
                    sendList.remove(i--);
                    // continue on to next subscriber
                    continue;
                }
            }

            // send update
            ClientResource cr = new ClientResource(s.getCallbackURL());
            c.getLogger().info("Sending to: " + s.getCallbackURL());
            // A fresh representation is built for each post.
            Representation rep = getRepresentation();

            Status status;
            // just take any exceptions so we don't crash
            try {
                // A ResourceException supplies the status. Other runtime exceptions leave run
                // before any retry is scheduled.
                cr.post(rep);
                status = cr.getStatus();
            }
            catch (ResourceException re) {
                status = re.getStatus();
            }

            // Only a success status removes the subscriber; any other status keeps it for the next
            // try.
            if (status.isSuccess()) {
                // update was successfully received and acknowledged
                // so remove the subscriber from the sendList
                sendList.remove(i--);
            }
            else {
                System.out.println("Could not send: " + cr.getStatus().getDescription());
            }

            cr.getResponse().release();
            cr.release();
        }

        // should we try again?

        // if the sendList is empty, set the numTries to max so the
        // if statement below will not be satisfied
        if (sendList.isEmpty()) {
            numTries = MAX_TRIES;
        }

        if (numTries < MAX_TRIES) {
            c.getLogger().info("Schedule a new try");
            ScheduledThreadPoolExecutor s = (ScheduledThreadPoolExecutor) c.getAttributes().get(
                    DefaultHub.EXEC_S);
            // The same instance is rescheduled, so sendList and numTries carry over between tries.
            this.numTries++;
            s.schedule(this, NUM_SECS_BETWEEN_TRIES, TimeUnit.SECONDS);
        }
    }

    /**
     * Subscribers without an OAuth token fail. The validator receives access_token and uri, plus
     * owner and scope when set. The result is true only when its reply has authenticated set to
     * true.
     */
    protected boolean verifyOAuth(ValidationParams vp, Sub s) throws Exception {

        if (s.getOAuth() == null) {
            return false;
        }
        // there is a token

        JSONObject obj = new JSONObject();
        obj.put("access_token", s.getOAuth());

        obj.put("uri", s.getTopic());

        if (vp.getOwner() != null) {
            obj.put("owner", vp.getOwner());
        }
        if (vp.getScopes() != null) {
            obj.put("scope", vp.getScopes());
        }

        // post this object to the validator and read
        // whether the subscriber is authenticated
        JsonRepresentation rep = null;
        ClientResource cr = null;
        try {
            cr = new ClientResource(vp.getValidator());

            JsonRepresentation repr = new JsonRepresentation(obj);

            // Used only to measure the JSON text in the representation's character set, so the
            // request declares its size.
            StringRepresentation sr = new StringRepresentation(obj.toString());
            sr.setCharacterSet(repr.getCharacterSet());
            repr.setSize(sr.getSize());

            rep = cr.post(repr, JsonRepresentation.class);
        }
        catch (ResourceException re) {
            // Log the exception
            c.getLogger().throwing(this.getClass().getName(), "verifyOAuth", re);
            re.printStackTrace();
            cr.release();
            cr.getResponse().release();
            return false;
        }

        // getBoolean throws if the key is missing or not a boolean. run counts that as not
        // validated.
        boolean authenticated = rep.getJsonObject().getBoolean("authenticated");

        c.getLogger().info("After validation: " + authenticated);

        // returns true if the token was accepted
        cr.getResponse().release();
        cr.release();
        return authenticated;
    }

}
