/*
 * Run as a task, it fetches the current Restlet application and discards it.
 */
package com.ericsson.oae.pubsub.hub;

import org.restlet.Application;

public class Monitor implements Runnable {
    public void run() {
        Application.getCurrent();
    }
}
