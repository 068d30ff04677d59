/*
 * Builds a Restlet application that routes a publish path and a subscribe path to resource
 * classes; an oauth flag decides which publish resource is used. createInboundRoot sets up the
 * router and places a ten-thread scheduled executor in the context attributes under EXEC_S.
 * getExecutor reads the executor from there and shutdownExecutor removes it, so createInboundRoot
 * must run before getExecutor returns anything but null. start chooses the global HubStore and
 * then runs the hub in a Component with HTTP server and client connectors.
 */
package com.ericsson.oae.pubsub.hub;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.restlet.Application;
import org.restlet.Component;
import org.restlet.Context;
import org.restlet.Restlet;
import org.restlet.data.Protocol;
import org.restlet.routing.Router;

public class DefaultHub extends Application {

    public static String DEFAULT_SUB_PATH = "/subscribe";
    public static String DEFAULT_PUB_PATH = "/publish";

    public static final String EXEC_S = "com.ericsson.oae.pshb.hub.executor";

    /**
     * These paths are fixed by the constructor and read when createInboundRoot builds the router.
     */
    protected String subPath, pubPath;
    protected boolean oauth = false;

    public DefaultHub() {
        this(null);
    }

    public DefaultHub(Context context) {
        this(DEFAULT_PUB_PATH, DEFAULT_SUB_PATH, context);
    }

    public DefaultHub(boolean oauth) {
        this(DEFAULT_PUB_PATH, DEFAULT_SUB_PATH, null, oauth);
    }

    public DefaultHub(String pubPath, String subPath, Context context) {
        this(pubPath, subPath, context, false);
    }

    /**
     * Every other constructor funnels into this one; without a context argument, null is passed to
     * Application.
     */
    public DefaultHub(String pubPath, String subPath, Context context, boolean oauth) {
        super(context);
        this.subPath = subPath;
        this.pubPath = pubPath;
        this.oauth = oauth;
    }

    @Override
    public Restlet createInboundRoot() {

        getLogger().entering(getClass().getName(), "createInboundRoot");

        // newScheduledThreadPool returns a ScheduledExecutorService, which is why getExecutor can
        // cast the stored value back to that type.
        ExecutorService es = Executors.newScheduledThreadPool(10);
        getContext().getAttributes().put(EXEC_S, es);

        Router r = new Router(getContext());
        if (!oauth) {
            r.attach(pubPath, PublishResource.class);
        } else {
            r.attach(pubPath, PublishResourceOAuth.class);
        }

        r.attach(subPath, SubscribeResource.class);
        getLogger().exiting(getClass().getName(), "createInboundRoot");
        return r;
    }

    public ScheduledExecutorService getExecutor() {
        return (ScheduledExecutorService) getContext().getAttributes().get(EXEC_S);
    }

    public void shutdownExecutor() {

        getLogger().entering(getClass().getName(), "shutdownExecutor");

        // Removing the attribute means a second call finds null and does nothing.
        ExecutorService es = (ExecutorService) getContext().getAttributes().remove(EXEC_S);
        getLogger().info("shutting down timer");
        if (es != null) {
            es.shutdownNow();
        }
    }

    @Override
    protected void finalize() throws Throwable {
        shutdownExecutor();
    }

    /**
     * Starts a hub on the port given first; "cassandra" after it keeps the subscriptions in a
     * CassandraHubStore instead of an InMemoryHubStore, and "oauth" serves publish with
     * PublishResourceOAuth. It runs until stopped.
     */
    public static void main(String[] args) throws Exception {
        // For example, "8080 cassandra oauth" serves on port 8080 with the Cassandra store and the
        // OAuth publish resource. A missing or non-numeric first argument throws before anything
        // starts.
        start(Integer.parseInt(args[0]), Arrays.asList(args).subList(1, args.length));
    }

    /**
     * Sets the store and starts a Component with an HTTP server on the port, an HTTP client and
     * this hub.
     */
    public static Component start(int port, List<String> options) throws Exception {
        // The global store is set before the component starts, so it is in place before the first
        // request arrives.
        HubStoreDB.setStore(options.contains("cassandra") ? new CassandraHubStore() : new InMemoryHubStore());
        Component component = new Component();
        component.getServers().add(Protocol.HTTP, port);
        component.getClients().add(Protocol.HTTP);
        component.getDefaultHost().attach(new DefaultHub(options.contains("oauth")));
        component.start();
        return component;
    }
}
