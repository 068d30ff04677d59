package com.ericsson.oae.pubsub.hub;

import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;
import org.jdom.filter.ElementFilter;
import org.restlet.engine.util.DateUtils;

/**
 * Implements an org.jdom.filter.Filter for the "entry" elements inside an RSS channel. Counts the number of entries
 * newer than a given date.
 */
public class ItemFilter extends ElementFilter {

    private static final long serialVersionUID = -3426061052883735283L;
    private long beforeDate;
    private Long latestDate;
    private int numEntries;
    private int totalEntries;

    /**
     * beforeDate is the purge date in milliseconds. reset leaves it unchanged. Only elements named
     * entry pass super.matches.
     */
    public ItemFilter(long beforeDate) {
        super("entry");
        this.beforeDate = beforeDate;
        reset();
    }

    /**
     * Clears the counters and the latest date. The constructor calls it to set the starting state.
     */
    public void reset() {
        this.latestDate = null;
        this.numEntries = 0;
        this.totalEntries = 0;
    }

    /**
     * Null until an entry with a parseable putDate has been seen.
     */
    public Long getLatestDate() {
        return this.latestDate;
    }

    public int entriesSaved() {
        return this.numEntries;
    }

    public int getTotalEntries() {
        return this.totalEntries;
    }

    @Override
    public boolean matches(Object o) {
        boolean matches = super.matches(o);

        if (matches) {
            // Counts every entry element, whether kept or removed.
            this.totalEntries += 1;
            Element elem = (Element) o;
            Long val = null;
            List<Element> elems = elem.getChildren();

            // iterate through all of the elements of the entry
            // we're looking for <putDate> which is the date on which the
            // entry was put into the model
            for (Iterator<Element> iter = elems.iterator(); iter.hasNext();) {
                Element e = iter.next();
                // Only the first putDate child decides, since both branches below return from the
                // loop.
                if (e.getName().equals("putDate")) {
                    // we now have a date field in e
                    // we want to get the most recent dated entry in this feed
                    Date d = parseDate(e.getText());
                    // d may be null if it cannot be parsed, that's ok
                    if (d != null) {
                        val = d.getTime();
                    }

                    // update the latest date in this feed
                    if (this.latestDate == null) {
                        this.latestDate = val;
                    }
                    else if (val != null && val > this.latestDate) {
                        this.latestDate = val;
                    }

                    // the super class matches every "entry" element, so this
                    // decides instead: entries newer than the purge date are kept (false),
                    // the others are matched for removal (true)
                    if (val != null && val > this.beforeDate) {
                        // The comparison is strict. With beforeDate 1000, a putDate of 2000 is
                        // kept and one of exactly 1000 is removed. With Long.MIN_VALUE, every
                        // parseable date is kept.
                        this.numEntries++;
                        return false;
                    }
                    else {
                        // An unparseable putDate also lands here, so its entry is removed.
                        return true;
                    }
                }
            }
        }
        // Non-entry elements and entries without a putDate child are kept.
        return false;
    }

    /**
     * Parse the date from the string, according to RFC822, or RFC3339
     *
     * @param dateStr
     *            String containing the String representation of the date
     * @return Date object if it can be parsed, otherwise null
     */
    public static Date parseDate(String dateStr) {
        if (dateStr == null) {
            return null;
        }
        // try RFC 822 first
        Date d = DateUtils.parse(dateStr, DateUtils.FORMAT_RFC_822);
        // RFC 822 is tried first and wins whenever it parses the string.
        if (d != null) {
            return d;
        }
        // otherwise RFC3339
        return DateUtils.parse(dateStr, DateUtils.FORMAT_RFC_3339);
    }

}
