/*
 * Collects the string names of the hub request parameters and the values used for subscribe,
 * unsubscribe, sync, async and publish modes. Code that builds requests and code that parses them
 * can then share one spelling of each key.
 */
package com.ericsson.oae.pubsub;

public class PSHBConstants {
	/** request parameters **/
	public static final String HUB_MODE ="hub.mode";
	public static final String HUB_TOPIC ="hub.topic";
	public static final String HUB_CHALLENGE ="hub.challenge";
	public static final String HUB_TOKEN = "hub.verify_token";
	public static final String HUB_LEASE = "hub.lease_seconds";
	public static final String HUB_CALLBACK = "hub.callback";
	public static final String HUB_SECRET = "hub.secret";
	public static final String HUB_VERIFY = "hub.verify";
	public static final String HUB_URL = "hub.url";
	public static final String HUB_OAUTH_TOKEN = "hub.oauth";
	public static final String HUB_OWNER = "hub.owner";
	public static final String HUB_SCOPES = "hub.scopes";
	public static final String HUB_VALIDATOR = "hub.validator";
	public static final String HUB_PTOKEN = "hub.publish_token";
	public static final String HUB_PTOKEN_QUERY_PARAM_NAME = "hub.ptoken_param";
	public static final String HUB_TOPIC_URL = "hub.topic_url";
	
	/** subscription and verification modes **/
	public static final String SUBSCRIBE = "subscribe";
	public static final String UNSUBSCRIBE = "unsubscribe";
	public static final String ASYNC = "async";
	public static final String SYNC = "sync";
	
	/** publish mode **/
	public static final String PUBLISH = "publish";

}
