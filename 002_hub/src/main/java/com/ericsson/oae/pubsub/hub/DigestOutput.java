/*
 * Holds the result of a digest: how many entries were kept, the total count, the media type and
 * the latest entry date in milliseconds.
 */
package com.ericsson.oae.pubsub.hub;

import java.util.Date;

import org.restlet.data.MediaType;

public class DigestOutput {
    public int numEntries = 0;
    public MediaType type = null;
    public Long lastDate = null;
    public int totalEntries = 0;

    public String toString() {
        // The date is shown only when lastDate is set; otherwise "null" is printed.
        return "Kept Entries: " + numEntries + " TotalEntries: " + totalEntries +
               " MediaType: " + type + " Date: " + (lastDate != null ? new Date(lastDate) : null);
    }
}
