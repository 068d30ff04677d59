/*
 * Filters JDOM elements named "entry" by date. For each entry, matches takes the later of its
 * updated and published times, parsed as RFC 3339 or RFC 822. It matches only entries at or before
 * beforeDate, or entries with no date it can parse. Newer entries are counted in numEntries and
 * not matched. Across calls it keeps a running total of entries seen and the latest date, until
 * reset clears them.
 */
package com.ericsson.oae.pubsub.hub;

import com.ericsson.oae.feeds.core.ASEntry;

import java.util.Date;

import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.filter.ElementFilter;
import org.restlet.engine.util.DateUtils;

public class EntryFilter extends ElementFilter {

    private static final long serialVersionUID = -4067975475944625577L;

    /**
     * Cut-off in epoch milliseconds; an entry dated after this value is counted as kept instead of
     * matched.
     */
    private long beforeDate = 0;

    private Long latestDate = null;
    private int numEntries = 0;
    private int totalEntries = 0;

    public EntryFilter(long beforeDate) {
        // only filter for entries
        super("entry");

        this.beforeDate = beforeDate;
        reset();
    }

    public void reset() {
        latestDate = null;
        numEntries = 0;
        totalEntries = 0;
    }

    public int entriesSaved() {
        return numEntries;
    }

    public int getTotalEntries() {
        return totalEntries;
    }

    public Long getLatestDate() {
        return latestDate;
    }

    @Override
    public boolean matches(Object o) {

        // super.matches checks only that the object is an element named "entry"; anything else
        // returns false and is not counted.
        boolean matches = super.matches(o);

        if (matches) {
            totalEntries++;
            // check for date
            Element elem = (Element) o;

            Long val = null;
            Date d = parseDate(elem
                            .getChildText("updated", Namespace.getNamespace(ASEntry.namespace)));
            if (d != null) {
                val = d.getTime();
            }
            // When both dates parse, the later one wins. Example: updated 900 and published 1200
            // give 1200, which is newer than a beforeDate of 1000, so the entry counts as kept and
            // returns false.
            d = parseDate(elem.getChildText("published", Namespace.getNamespace(ASEntry.namespace)));
            if (d != null) {
                if (val == null || d.getTime() > val) {
                    val = d.getTime();
                }
            }

            // The first entry sets latestDate even when its date is null; after that, only a
            // larger non-null date replaces it.
            if (latestDate == null) {
                latestDate = val;
            } else if (val != null) {
                if (val > latestDate) {
                    latestDate = val;
                }
            }
            if (val != null) {
                if (val > beforeDate) {
                    numEntries++;
                    return false;
                } else {
                    return true;
                }
            }
        }
        // Reached for non-entries and for entries with no parsable date, which therefore match.
        return matches;
    }

    /**
     * Returns null for null input or text that neither format parses.
     */
    public static Date parseDate(String date) {
        if (date == null) return null;

        Date ret = DateUtils.parse(date, DateUtils.FORMAT_RFC_3339);
        if (ret == null) {
            ret = DateUtils.parse(date, DateUtils.FORMAT_RFC_822);
        }

        return ret;
    }

}
