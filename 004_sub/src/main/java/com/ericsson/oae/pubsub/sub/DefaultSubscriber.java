package com.ericsson.oae.pubsub.sub;

import org.restlet.Application;
import org.restlet.Component;
import org.restlet.Context;
import org.restlet.Restlet;
import org.restlet.data.Protocol;
import org.restlet.routing.Router;

/**
 * The DefaultSubscriber is an Application that routes the callback path to a
 * {@link CallbackResource} and provides a {@link Subscriber} sharing its context.
 */
public class DefaultSubscriber extends Application {
	public static final String DEFAULT_CALLBACK_PATH = "/push";

	/**
	 * Stays null until createInboundRoot runs, so getSubscriber only returns a usable Subscriber
	 * once the application has started.
	 */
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
		// Sharing the context is what links the two sides: keys that Subscriber puts into the
		// attributes are the ones CallbackResource removes in verify.
		subscriber = new Subscriber(getContext());
		this.getLogger().exiting(this.getClass().getName(), "createInboundRoot");
		return r;
	}

	public Subscriber getSubscriber() {
		return subscriber;
	}

	/**
	 * An example subscriber. Arguments: the port, the hub's subscribe URL, the topic URL and
	 * optionally an OAuth token. It serves an {@link EchoResource} at http://localhost:PORT/push,
	 * which prints each pushed feed, and subscribes it; at end of standard input it unsubscribes and
	 * stops.
	 */
	public static void main(String[] args) throws Exception {
		String callback = "http://localhost:" + args[0] + DEFAULT_CALLBACK_PATH;
		DefaultSubscriber app = new DefaultSubscriber(EchoResource.class);
		Component component = new Component();
		component.getServers().add(Protocol.HTTP, Integer.parseInt(args[0]));
		component.getDefaultHost().attach(app);
		// The component must be started before subscribing, since the hub's verification GET
		// arrives during the subscribe call and getSubscriber is null before start.
		component.start();

		// The verify token is null, so the stored key ends in "#null" and matches a hub GET that
		// carries no token.
		print("subscribe", app.getSubscriber().subscribe(args[1], callback, args[2], null, null, true,
				args.length > 3 ? args[3] : null));
		// Blocks until end of standard input; each byte read is ignored.
		while (System.in.read() != -1) {
		}
		print("unsubscribe", app.getSubscriber().unsubscribe(args[1], callback, args[2], null, null, true));
		component.stop();
	}

	private static void print(String request, SubscriptionResponse response) {
		System.out.println(request + ": " + response.getStatus()
				+ (response.getErrorString() != null ? " " + response.getErrorString() : ""));
	}

}
