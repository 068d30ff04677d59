package com.ericsson.oae.pubsub.sub;

import org.restlet.Application;
import org.restlet.Context;
import org.restlet.Restlet;
import org.restlet.routing.Router;

/**
 * The DefaultSubscriber is an Application that routes the callback path to a
 * {@link CallbackResource} and provides a {@link Subscriber} sharing its context.
 */
public class DefaultSubscriber extends Application {
	public static final String DEFAULT_CALLBACK_PATH = "/push";

	Subscriber subscriber;
	String callbackPath;
	Class<? extends CallbackResource> cResource;

	public DefaultSubscriber(Class<? extends CallbackResource> callback) {
		this(null, callback);
	}

	public DefaultSubscriber(Context c, Class<? extends CallbackResource> callback) {
		this(DEFAULT_CALLBACK_PATH, c, callback);
	}

	public DefaultSubscriber(String callbackPath, Context c, Class<? extends CallbackResource> callback) {
		super(c);
		this.callbackPath = callbackPath;
		this.cResource = callback;
	}

	/**
	 * Initializes the server resources as appropriate:
	 * <ol>
	 * <li>the callback resource is attached to the callback path</li>
	 * <li>the <code>{@link Subscriber}</code> is initialized with this application's context</li>
	 * </ol>
	 */
	public Restlet createInboundRoot() {		
		this.getLogger().entering(this.getClass().getName(), "createInboundRoot");
		Router r = new Router(getContext());
		r.attach(callbackPath,cResource);
		subscriber = new Subscriber(getContext());
		this.getLogger().entering(this.getClass().getName(), "createOutboundRoot");
		return r;
	}

	public Subscriber getSubscriber() {
		return subscriber;
	}

}
