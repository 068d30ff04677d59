package com.ericsson.oae.pubsub.pub;

import com.ericsson.oae.feeds.core.ASFeedXMLRepresentation;
import com.ericsson.oae.feeds.rest.ASEntryResource;
import com.ericsson.oae.feeds.rest.ASFeedResource;
import com.ericsson.oae.pubsub.JSONDiscoveryDocument;
import com.ericsson.oae.pubsub.JSONDocumentResource;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.json.JSONObject;
import org.restlet.Application;
import org.restlet.Component;
import org.restlet.Context;
import org.restlet.Restlet;
import org.restlet.data.Protocol;
import org.restlet.representation.StringRepresentation;
import org.restlet.routing.Router;

/**
 * A default implementation of a Publisher application.  Provides a default feed that can be overriden by
 * the user.
 * @see  {@link com.ericsson.oae.pubsub.JSONDocumentResource}
 */
@SuppressWarnings("deprecation")
public class DefaultPublisherResource extends Application {

	/** The path a the feed resource */
	public static final String DEFAULT_FEED_PATH = "/feed";
	/**
	 * Route prefix for the feed; createInboundRoot concatenates it directly, so it is expected to
	 * start with "/" and not end with one.
	 */
	String feedPath ;
	boolean auth = false;
	boolean json =false;

	/**
	 * create a application, with the bare minimal resources and a feed on {@link #DEFAULT_FEED_PATH}.
	 * </p>
	 *
	 */
	public DefaultPublisherResource() {
		this(null);
	}

	/** constructs a application as described for {@link DefaultPublisherResource#DefaultPublisherResource()}, but with the
	 * possibility to serve the feed as a JSON document.
	 *
	 * @param acceptJSON If <code>true</code>, the feed is served by a JSONDocumentResource
	 */
	public DefaultPublisherResource(boolean acceptJSON) {
		// Delegating constructors resets json to false, so the flag has to be set afterwards.
		this(null);
		this.json = acceptJSON;

	}
	/**
	 * Create a application, with the bare minimal resources and a feed on {@link #DEFAULT_FEED_PATH}.
	 *
	 * @param context The Restlet context
	 * </p>
	 */
	public DefaultPublisherResource(Context context) {
		// Passes false for the last argument, so this path always serves the ActivityStreams feed
		// and entry resources.
		this(DEFAULT_FEED_PATH,context,false);
	}



	/**
	 * Create a application, with the bare minimal resources and a feed on <code>feed</code>
	 *
	 * @param feed the feed URL (must start with "/")
	 * @param context the restlet Context
	 * @param acceptJSON true if the feed should be served as a JSON document.
	 */
	public DefaultPublisherResource(String feed, Context context, boolean acceptJSON) {
		super(context);
		this.feedPath = feed;
		json=acceptJSON;
	}



	/*
	 * (non-Javadoc)
	 *
	 * @see org.restlet.Application#createInboundRoot()
	 */
	@SuppressWarnings("deprecation")
	public Restlet createInboundRoot() {

		getLogger().entering(this.getClass().getName(), "createInboundRoot");

		Router r = new Router(getContext());


		// In JSON mode only the feed path itself is routed, so requests to individual entries
		// under it get no resource.
		if (!json) {
			r.attach(feedPath, ASFeedResource.class);
			r.attach(feedPath + "/{entry}", ASEntryResource.class);
		} else {
			r.attach(feedPath, JSONDocumentResource.class);

		}

		getLogger().exiting(this.getClass().getName(), "createInboundRoot");
		return r;
	}

	/**
	 * An example publisher. Arguments: the port, the hub's publish URL, the feed file (Atom, or a
	 * JSON discovery document when it ends in ".json") and optionally a validator URL. It serves the
	 * file at http://localhost:PORT/feed; each line read from standard input reloads the file and
	 * notifies the hub. End of input stops it.
	 */
	public static void main(String[] args) throws Exception {
		Path file = Paths.get(args[2]);
		boolean json = file.toString().endsWith(".json");
		String topic = "http://localhost:" + args[0] + DEFAULT_FEED_PATH;
		String validator = args.length > 3 ? args[3] : null;

		load(file, json);
		Component component = new Component();
		component.getServers().add(Protocol.HTTP, Integer.parseInt(args[0]));
		component.getDefaultHost().attach(new DefaultPublisherResource(json));
		component.start();
		System.out.println("Serving " + topic + "; press Enter to publish it to " + args[1]);

		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		while (in.readLine() != null) {
			load(file, json);
			System.out.println(new Publisher().notify(args[1], topic, validator, null, null, null, null, null));
		}
		component.stop();
	}

	private static void load(Path file, boolean json) throws Exception {
		String text = Files.readString(file);
		if (json) {
			JSONDocumentResource.setJSONDocument(new JSONDiscoveryDocument(new JSONObject(text)));
		} else {
			ASFeedResource.setFeed(new ASFeedXMLRepresentation(new StringRepresentation(text)).getFeed());
		}
	}
}
