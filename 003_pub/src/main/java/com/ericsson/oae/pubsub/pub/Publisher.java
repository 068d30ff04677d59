package com.ericsson.oae.pubsub.pub;

import static com.ericsson.oae.pubsub.PSHBConstants.*;

import org.json.JSONArray;
import org.restlet.data.Form;
import org.restlet.data.Status;
import org.restlet.resource.ClientResource;
import org.restlet.resource.ResourceException;

/**
 * Represents a PublisherClient. A Publisher can be used in order to notify a Hubbub Server about new content changes.
 *
 */
public class Publisher {





	/**
	 * Function that notifies a hub, about a given topic (normally a ATOM+Xml feed)
	 *
	 * @param hub
	 *            the hub to notify
	 * @param topic
	 *            the topic that has changed.
	 * @throws IllegalArgumentException
	 *             if either <code>hub</code> or <code>topic</code> was null
	 * @return the status
	 *
	 */
	public Status notify(String hub, String topic)throws IllegalArgumentException {
		// Every optional hub parameter is null, so the form carries only hub.mode and hub.url.
		return notify(hub,topic,null,null,null,null,null,null);
	}





	/**
	 *
	 * Function that notifies a hub, about a given topic (normally a ATOM+Xml feed).
	 *
	 * This function uses the experimental parameters
	 *
	 * @param hub
	 *            the hub to notify
	 * @param topic
	 *            the topic that has changed.
	 * @param validator
	 *            the validator for this topic
	 * @param scopes
	 *            the scopes for this topic
	 * @param owner
	 *            the owner of this topic (typically the URL for the originator Identity)
	 * @param ptoken
	 *            the publication token presented to all subscribers
	 * @param ptokenParameterName
	 *            the name for the parameter containing the token
	 * @param feedURL
	 *            the URL to the feed containing the topic
	 * @throws IllegalArgumentException
	 *             if either <code>hub</code> or <code>topic</code> was null
	 * @return the status
	 */
	public Status notify(String hub, String topic, String validator, String[] scopes, String owner, String ptoken,
			String ptokenParameterName, String feedURL)  {
		// Both values are needed: hub is the POST target and topic fills hub.url.
		if (hub == null || topic == null) {
			throw new IllegalArgumentException("hub or topic was null");
		}

		Form f = new Form();
		f.add(HUB_MODE, PUBLISH);
		f.add(HUB_URL, topic);

		// experimental parameters
		if (validator != null) {
			f.add(HUB_VALIDATOR, validator);
		}
		if (scopes != null) {
			// Scopes travel as one field holding a JSON array text, e.g. {"a","b"} becomes
			// ["a","b"].
			JSONArray arr = new JSONArray();
			for (String scope : scopes) {
				arr.put(scope);
			}
			f.add(HUB_SCOPES, arr.toString());
		}
		if (owner != null) {
			f.add(HUB_OWNER, owner);
		}
		if (ptoken != null) {
			f.add(HUB_PTOKEN, ptoken);
		}
		if (ptokenParameterName != null) {
			f.add(HUB_PTOKEN_QUERY_PARAM_NAME, ptokenParameterName);
		}
		if (feedURL != null) {
			f.add(HUB_TOPIC_URL, feedURL);
		}

		// Subclass fields are added after the standard ones, so a duplicate name appears twice in
		// the form rather than replacing it.
		addOptionalFields(f);
		ClientResource cr = new ClientResource(hub);
		Status s;
		try {
			cr.post(f.getWebRepresentation());
			s= cr.getStatus();
		} catch (ResourceException re) {
			// A failed POST is logged, not thrown; the caller learns about it only from the
			// returned status.
			cr.getLogger().warning("Could not notify: " + re.getStatus().getDescription());
			s=cr.getStatus();
		}
		// Release
		cr.getResponse().release();
		// The response and the client are released on both success and failure, since the catch
		// block does not return or rethrow.
		cr.release();
		return s;
	}




	/**
	 * Allows futher publisher classes to add fields.
	 *
	 * @param form
	 *            The form
	 */
	protected void addOptionalFields(Form form) {

	}
}
