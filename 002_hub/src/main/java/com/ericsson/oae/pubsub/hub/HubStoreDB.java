package com.ericsson.oae.pubsub.hub;

/**
 * Singleton pattern which stores the global HubStore
 */
public class HubStoreDB {

    /**
     * Private inner static class with the Singleton instance to facilitate lazy loading.
     */
    private static class SingletonHolder {
    	/**
    	 * The holder class, and with it the instance, is initialised on the first getInstance
    	 * call. Class initialisation makes this thread-safe without locking.
    	 */
    	private final static HubStoreDB hubStoreDB = new HubStoreDB();
    }

    /**
     * Returns the single instance of this class.
     *
     * @return the single instance of this class
     */
    public static HubStoreDB getInstance() {
    	return SingletonHolder.hubStoreDB;
    }

    /**
     * A method that we can call statically to get the singleton class
     *
     * @return the single instance of this class
     */
    public static HubStoreDB I() {
        return HubStoreDB.getInstance();
    }

    /**
     * Null until setStore is called. The synchronized accessors make a store set on one thread
     * visible to the others.
     */
    private HubStore store = null;

    /**
     * get the HubStore
     *
     * @return the current HubStore
     */
    public synchronized HubStore getHubStore() {
        return this.store;
    }

    /**
     * static method to make it easier to retrieve the HubStore
     *
     * @return the current HubStore
     */
    public static HubStore getStore() {
        return I().getHubStore();
    }

    /**
     * static method to set the HubStore
     *
     * @param store
     */
    public static void setStore(HubStore store) {
        I().setHubStore(store);
    }

    /**
     * set the HubStore
     *
     * @param store
     */
    public synchronized void setHubStore(HubStore store) {
        this.store = store;
    }

}
