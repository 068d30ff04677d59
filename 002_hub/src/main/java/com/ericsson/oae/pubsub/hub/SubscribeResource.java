/*
 * Handles a form-encoded POST asking to subscribe a callback to a topic or to unsubscribe it. A
 * request without a callback, a topic or one of the two modes gets 400. Otherwise a Sub is built
 * from the form, and verify sends the callback a GET with a random challenge. The hub changes the
 * store only when the callback's body equals that challenge: it stores an active Sub or removes
 * the stored one and answers 204. A refusal gets 409 and the reason as text.
 */
package com.ericsson.oae.pubsub.hub;

import static com.ericsson.oae.pubsub.PSHBConstants.*;

import java.util.UUID;

import org.restlet.data.Form;
import org.restlet.data.Reference;
import org.restlet.data.Status;
import org.restlet.representation.Representation;
import org.restlet.representation.StringRepresentation;
import org.restlet.resource.ClientResource;
import org.restlet.resource.Post;
import org.restlet.resource.ServerResource;

/**
 * Takes subscribe and unsubscribe requests, verifies the intent with the callback synchronously
 * and then stores or removes the subscription.
 */
public class SubscribeResource extends ServerResource {

    @Post("form:")
    public Representation subscription(Representation rep) {
        Form f = new Form(rep);
        getLogger().info("received subscription body: " + f.getQueryString());

        String mode = f.getFirstValue(HUB_MODE);
        String callback = f.getFirstValue(HUB_CALLBACK);
        String topic = f.getFirstValue(HUB_TOPIC);
        String lease = f.getFirstValue(HUB_LEASE);

        if (callback == null || topic == null || !(SUBSCRIBE.equals(mode) || UNSUBSCRIBE.equals(mode))) {
            setStatus(Status.CLIENT_ERROR_BAD_REQUEST);
            return null;
        }

        Sub sub = new Sub(callback, topic);
        sub.setSecret(f.getFirstValue(HUB_SECRET));
        sub.setOAuth(f.getFirstValue(HUB_OAUTH_TOKEN));
        if (lease != null) {
            // The raw lease text is also passed to verify, so the callback sees the value exactly
            // as the subscriber sent it.
            sub.setLease(Integer.valueOf(lease));
        }

        // Verification runs before any change to the store, so a refused request leaves the store
        // as it was.
        String refused = verify(mode, sub, f.getFirstValue(HUB_TOKEN), lease);
        if (refused != null) {
            setStatus(Status.CLIENT_ERROR_CONFLICT);
            return new StringRepresentation(refused);
        }

        if (SUBSCRIBE.equals(mode)) {
            sub.setActive(true);
            HubStoreDB.getStore().put(sub);
        } else {
            // Removal goes by the callback and topic pair, the same pair that makes two Subs
            // equal.
            HubStoreDB.getStore().remove(callback, topic);
        }
        setStatus(Status.SUCCESS_NO_CONTENT);
        return null;
    }

    /**
     * Asks the callback to confirm the intent by echoing a fresh challenge.
     *
     * @return null when the callback confirmed, else why not
     */
    private String verify(String mode, Sub sub, String verifyToken, String lease) {
        // A fresh random UUID per request means only a callback that actually received this GET
        // can echo the right value.
        String challenge = UUID.randomUUID().toString();
        Reference ref = new Reference(sub.getCallbackURL());
        ref.addQueryParameter(HUB_MODE, mode);
        ref.addQueryParameter(HUB_TOPIC, sub.getTopic());
        ref.addQueryParameter(HUB_CHALLENGE, challenge);
        if (verifyToken != null) {
            ref.addQueryParameter(HUB_TOKEN, verifyToken);
        }
        if (lease != null) {
            ref.addQueryParameter(HUB_LEASE, lease);
        }

        // The Sub is new and starts at zero, so a stored Sub records one verification request.
        sub.setVerificationRequests(sub.getVerificationRequests() + 1);
        ClientResource cr = new ClientResource(ref);
        try {
            Representation answer = cr.get();
            // The body must equal the challenge exactly; a null body or any extra character counts
            // as not echoed.
            if (answer != null && challenge.equals(answer.getText())) {
                return null;
            }
            return "The callback did not echo the challenge";
        }
        catch (Exception e) {
            // ClientResource.get throws on an error status, so a refusing callback ends here and
            // its status goes into the reason.
            return "The callback refused the verification: " + cr.getStatus();
        }
        finally {
            // Both releases sit in finally so the connection is freed whichever branch returned.
            cr.getResponse().release();
            cr.release();
        }
    }
}
