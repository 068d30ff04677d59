package com.ericsson.oae.pubsub.hub;

/**
 * Walks over the subscriptions; no lease handling is done yet.
 */
public class LeaseService implements Runnable {

    int defaultPeriod;

    public LeaseService(int defaultPeriod) {
        this.defaultPeriod = defaultPeriod;
    }

    /**
     * Reads the global store, so HubStoreDB must have a store set before this runs.
     */
    public void run() {
        // get all the subscriptions from the HubStore
        // nothing to do here yet
        for (Sub s : HubStoreDB.getStore().getSubs()) {
        }

    }

}
