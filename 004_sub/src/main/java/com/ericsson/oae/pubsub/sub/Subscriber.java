package com.ericsson.oae.pubsub.sub;

import static com.ericsson.oae.pubsub.PSHBConstants.*;

import org.restlet.Context;
import org.restlet.data.Form;
import org.restlet.resource.ClientResource;
import org.restlet.resource.ResourceException;

/**
 * The Subscriber sends a synchronous subscription request to the hub.
 */
public class Subscriber {
	/**
	 * With no context, no key is stored, so no CallbackResource can verify the request and nothing
	 * is logged.
	 */
	protected Context c = null;
	/**
	 * Holds only the key of the most recent subscribe or unsubscribe call on this instance.
	 */
	protected String verifyString = null;

	/**
	 * @param c:  The Context of the Application it is called from.
	 * 	It will store the key for the callback in the Context application attributes, and
	 * 	NOT do anything unless the proper callback occurs.
	 */
	public Subscriber(Context c) {
		this.c = c;
	}

	public Subscriber() {
		this(null);
	}

	public SubscriptionResponse subscribe(String hub, String callback,
			String topic, String verifyToken, String lease,
			boolean sync
			) {
		return subscribe(hub,callback,topic,verifyToken,lease,sync,null);
	}
	
	/**
	 * This method will first attempt to subscribe to the hub.
	 * The hub is always asked to verify synchronously, and will respond with 204 NO CONTENT if successful.
	 * SubscriptionResponse contains the Status returned by the hub.
	 * 
	 * @param hub				The location of the hub to subscribe to.
	 * @param callback		The location we wish the hub to send ASFeeds when published.
	 * @param topic			The feed URL we wish to subscribe to.
	 * @param verifyToken 		A token used for verification--should be shared secret, not revealing
	 * 				topic or callback.  We expect the hub to submit a GET request with the following
	 * 				query parameters intact:<br>
	 * 				<ul>
	 * 				<li>mode</li>
	 * 				<li>topic</li>
	 * 				<li>challenge</li>
	 * 				<li>verify_token</li>
	 * 				</ul>
	 * @param lease			The desired amount of seconds the subscription should last.
	 * @param sync			Currently ignored; verification is always requested synchronously.
	 * @param oauthToken	An optional OAuth token sent to the hub.
	 */
	public SubscriptionResponse subscribe(String hub, String callback,
			String topic, String verifyToken, String lease,
			boolean sync, String oauthToken
			) {
		Form f = new Form();
		if (callback != null) {
			f.add(HUB_CALLBACK, callback);
		}
		if (topic != null) {
			f.add(HUB_TOPIC, topic);
		}
		if (verifyToken != null) {
			f.add(HUB_TOKEN, verifyToken);
		}
		if (lease != null) {
			f.add(HUB_LEASE, lease);
		}
		if (oauthToken != null) {
			f.add(HUB_OAUTH_TOKEN, oauthToken);
		}
		// Mode and verify are always added after the caller's optional fields.
		f.add(HUB_MODE,SUBSCRIBE);
		
		f.add(HUB_VERIFY, SYNC);

		// This hook runs only for subscribe; unsubscribe does not call it and sends no OAuth
		// token.
		addOptionalFields(f);
		verifyString = "subscribe#"+topic+"#"+verifyToken;
		// The key must be stored before the POST, because the hub verifies synchronously while the
		// POST is still pending. The stored value is only logged by verify.
		if (c != null) {
			c.getAttributes().put(verifyString,"dummy");
			c.getLogger().info(f.toString());
		}
		
		ClientResource cr = new ClientResource(hub);
		SubscriptionResponse sr;
		try {
			cr.post(f.getWebRepresentation());
			sr = new SubscriptionResponse(cr.getStatus());
		} catch (ResourceException re) {
			// On an error status, the hub's response body is kept as the error string.
			sr = new SubscriptionResponse(re.getStatus(),cr.getResponse().getEntityAsText());
		}
		// Runs on both the success and error paths.
		cr.getResponse().release();
		cr.release();
		return sr;
	}

	/**
	 * This method should add any optional fields to the request.
	 */
	protected void addOptionalFields(Form f) {
	}

	public String getVerifyString() {
		return verifyString;
	}

	/**
	 * This method will first attempt to unsubscribe to the hub.
	 * The hub is always asked to verify synchronously, and will return with a 204 NO CONTENT if it successfully verifies.
	 * The returns value is a SubscriptionResponse from the hub.
	 * 
	 * @param hub				The location of the hub to unsubscribe to.
	 * @param callback		The callback of the subscription.
	 * @param topic			The feed URL we wish to unsubscribe from.
	 * @param verifyToken 		A token used for verification--should be shared secret, not revealing
	 * 				topic or callback.  We expect the hub to submit a GET request with the following
	 * 				query parameters intact:<br>
	 * 				<ul>
	 * 				<li>mode</li>
	 * 				<li>topic</li>
	 * 				<li>challenge</li>
	 * 				<li>verify_token</li>
	 * 				</ul>
	 * @param lease			The desired amount of seconds the subscription should last.
	 * @param sync			Currently ignored; verification is always requested synchronously.
	 */
	public SubscriptionResponse unsubscribe(String hub, String callback,
			String topic, String verifyToken, String lease,
			boolean sync
			) {
		Form f = new Form();
		if (callback != null) {
			f.add(HUB_CALLBACK, callback);
		}
		if (topic != null) {
			f.add(HUB_TOPIC, topic);
		}
		if (verifyToken != null) {
			f.add(HUB_TOKEN, verifyToken);
		}
		if (lease != null) {
			f.add(HUB_LEASE, lease);
		}
		f.add(HUB_MODE,UNSUBSCRIBE);
		
		f.add(HUB_VERIFY, SYNC);
		
		// Same mode#topic#token form as CallbackResource's lookup key, so a null topic or token
		// appears as "null".
		verifyString = "unsubscribe#"+topic+"#"+verifyToken;
		if (c != null) {
			c.getAttributes().put(verifyString,"dummy");
			c.getLogger().info(f.toString());
		}

		ClientResource cr = new ClientResource(hub);
		SubscriptionResponse sr;
		try {
			cr.post(f.getWebRepresentation());
			sr = new SubscriptionResponse(cr.getStatus());
		} catch (ResourceException re) {
			sr = new SubscriptionResponse(re.getStatus(),cr.getResponse().getEntityAsText());
		}
		cr.getResponse().release();
		cr.release();
		return sr;
	}
}
