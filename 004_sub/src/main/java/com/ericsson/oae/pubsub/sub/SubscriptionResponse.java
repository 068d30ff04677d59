package com.ericsson.oae.pubsub.sub;

import org.restlet.data.Status;

/**
 * Encodes the response from a subscription request sent to the hub. 
 */
public class SubscriptionResponse {

	private String error;
	private Status status;

	public SubscriptionResponse(Status s) {
		// Error is null, which DefaultSubscriber's printing treats as no error.
		this(s,null);
	}
	
	public SubscriptionResponse(Status s, String error) {
		status = s;
		this.error = error;
	}
	public Status getStatus() {
		return status;
	}

	public String getErrorString() {
		return error;
	}
}
