package com.ericsson.oae.pubsub.hub;

import static com.ericsson.oae.pubsub.PSHBConstants.*;

import java.io.StringWriter;
import java.util.Date;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.restlet.data.Form;
import org.restlet.data.Reference;
import org.restlet.data.Status;
import org.restlet.representation.Representation;
import org.restlet.resource.ClientResource;
import org.restlet.resource.Post;
import org.restlet.resource.ResourceException;
import org.restlet.resource.ServerResource;

/**
 * Class that manages publishing requests from feed publishing servers
 */
public class PublishResourceOAuth extends ServerResource {

    /**
     * Same contract as PublishResource, plus optional validator, scopes, owner, publish token and
     * feed URL. It fetches even when the topic has no subscribers.
     */
    @Post("form:")
    public void notification(Representation rep) {
        Form f = new Form(rep);

        String mode = f.getFirstValue(HUB_MODE);
        String url = f.getFirstValue(HUB_URL);

        // Built before the url check and used only for logging.
        Reference ref = new Reference(url);

        if (PUBLISH.equals(mode) && url != null) {
            // real handle the publishing here

            // grab any authentication parameters
            String validator = f.getFirstValue(HUB_VALIDATOR);
            String scopesJSON = f.getFirstValue(HUB_SCOPES);
            JSONArray scopes = null;
            // A malformed scopes value is printed and treated as absent, and publishing goes on.
            if (scopesJSON != null) {
                try {
                    scopes = new JSONArray(scopesJSON);
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            String owner = f.getFirstValue(HUB_OWNER);

            // publish token is for through the hub publication
            String ptoken = f.getFirstValue(HUB_PTOKEN);
            String ptokenQueryName = f.getFirstValue(HUB_PTOKEN_QUERY_PARAM_NAME);

            // feed url param is for publishing servers which process
            // incoming modifications and then have to change/add a publish
            // token to pull the data from the server
            String feedURL = f.getFirstValue(HUB_TOPIC_URL);

            getLogger().info("This is topic url: " + ref.toString());

            getLogger().info("Auth Params: " + validator + " " + scopes + " " + owner);

            // null means no OAuth is necessary
            ValidationParams vp = null;
            // ValidationParams exist only when a validator is given. Owner and scopes alone change
            // nothing.
            if (validator != null) {
                vp = new ValidationParams();
                vp.setOwner(owner);
                vp.setValidator(validator);
                vp.setScopes(scopes);
            }

            this.getFeedNew(url, ptoken, ptokenQueryName, vp, feedURL);
            setStatus(Status.SUCCESS_NO_CONTENT);

        }
        else {
            setStatus(Status.CLIENT_ERROR_BAD_REQUEST);
        }
    }

    /**
     * Fetch topic/feed contents, digest them and schedule a push of the new entries.
     *
     * @param topicURL
     */
    private void getFeedNew(String topicURL, String ptoken, String ptokenQueryName, ValidationParams vp, String feedURL) {
        getLogger().info("Getting Feed Contents");
        // get the feeds contents
        // Build reference to request
        // it may have to carry the publish token as a parameter
        Reference ref = null;
        // feedURL replaces the topic URL only for fetching. The topic URL stays the key for
        // retrieval dates, seen JSON items and subscribers. With feedURL set, no publish token is
        // appended.
        if (feedURL != null) {
            // The feedURL overrides the topic url
            ref = new Reference(feedURL);
        }
        else {
            // No feedURL to override, fetch the topic url instead
            ref = new Reference(topicURL);
            // check for a possible publish token
            if (ptoken != null) {
                getLogger().info("appending publish token");
                // The parameter is named HUB_PTOKEN unless ptokenQueryName was supplied.
                ptokenQueryName = (ptokenQueryName == null) ? HUB_PTOKEN : ptokenQueryName;
                ref.addQueryParameter(ptokenQueryName, ptoken);
            }
        }

        ClientResource cr = new ClientResource(ref);

        // feed digestor
        DigestOutput dOut = null;

        StringWriter sw;

        // Logging only; this reads the stored date ahead of the fetch.
        if (HubStoreDB.getStore().getRetrieved(topicURL) != null) {
            getLogger().info("HUB RETRIEVE FROM " + (new Date(HubStoreDB.getStore().getRetrieved(topicURL))));
        }
        else {
            getLogger().info("RETRIEVE FROM BEGINNING OF FEED");
        }

        try {

            Representation rep = cr.get();

            // get the most recent entry
            Long last = HubStoreDB.getStore().getRetrieved(topicURL);
            if (last == null) {
                // Long.MIN_VALUE keeps every dated entry when the topic was never retrieved.
                last = Long.MIN_VALUE;
            }

            // get the digested output
            sw = new StringWriter();
            dOut = FeedDigester.digest(rep, sw, last, topicURL);

            // update last date if necessary
            if ((dOut.lastDate != null) && (dOut.lastDate > last)) {
                last = dOut.lastDate;
            }
            HubStoreDB.getStore().setRetrieved(topicURL, last);
        }
        catch (Exception e) {
            // for now just catch all the exceptions that can be thrown
            cr.getResponse().release();
            // Released on failure too, before answering 422.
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
        // pass through the validation params
        // so that the subscribers can be verified
        try {
            getLogger().info("Creating new push service");
            getLogger().info("FEED DIGESTER STATS: " + dOut.toString());
            // vp is passed so each subscriber is validated before posting. A null vp posts to all
            // subscribers.
            SimplePushService ps = new SimplePushService(sw.getBuffer(), dOut.type, topicURL, getContext(), vp);
            ScheduledThreadPoolExecutor ex = (ScheduledThreadPoolExecutor) getContext().getAttributes().get(
                    DefaultHub.EXEC_S);
            getLogger().info("Executor: " + ex);
            ex.schedule(ps, 0, TimeUnit.SECONDS);
            getLogger().info("Push service submitted");
        }
        catch (Exception e) {
            e.printStackTrace();
            throw new ResourceException(Status.SERVER_ERROR_INTERNAL, e);
        }

    }

}
