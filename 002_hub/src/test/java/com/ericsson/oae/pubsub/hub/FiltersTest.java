/*
 * Checks EntryFilter on Atom entries and ItemFilter on channel entries against a cut-off time. In
 * both, entriesSaved ends equal to the number of matches calls that returned true. getTotalEntries
 * counts only elements named entry. getLatestDate is the latest date seen, whatever matches
 * returned for it.
 */
package com.ericsson.oae.pubsub.hub;

import static org.junit.jupiter.api.Assertions.*;

import com.ericsson.oae.feeds.core.ASEntry;

import org.jdom.Element;
import org.jdom.Namespace;
import org.junit.jupiter.api.Test;

class FiltersTest {

    static final Namespace ATOM = Namespace.getNamespace(ASEntry.namespace);

    /**
     * Takes child name and text in pairs; an odd count of arguments throws
     * ArrayIndexOutOfBoundsException on the last name.
     */
    static Element entry(String... childAndText) {
        Element entry = new Element("entry", ATOM);
        for (int i = 0; i < childAndText.length; i += 2) {
            entry.addContent(new Element(childAndText[i], ATOM).setText(childAndText[i + 1]));
        }
        return entry;
    }

    @Test
    void entryFilterKeepsEntriesNewerThanTheDateByTheLaterOfUpdatedAndPublished() {
        EntryFilter f = new EntryFilter(EntryFilter.parseDate("2026-01-02T00:00:00Z").getTime());
        assertFalse(f.matches(entry("updated", "2026-01-03T00:00:00Z")));
        // The updated date is older, but the published date is later than the cut-off, and the
        // later of the two decides.
        assertFalse(f.matches(entry("updated", "2026-01-01T00:00:00Z", "published", "2026-01-04T00:00:00Z")));
        assertTrue(f.matches(entry("updated", "2026-01-01T00:00:00Z")));
        // Text that does not parse as a date returns true, like an older date.
        assertTrue(f.matches(entry("updated", "not a date")));
        assertFalse(f.matches(new Element("title", ATOM)));

        // Two true results: the older entry and the undated one. Four entry elements: the title
        // element is not counted.
        assertEquals(2, f.entriesSaved());
        assertEquals(4, f.getTotalEntries());
        // The latest date comes from a published element of an entry that returned false, so every
        // dated entry updates it.
        assertEquals(EntryFilter.parseDate("2026-01-04T00:00:00Z").getTime(), f.getLatestDate());
    }

    @Test
    void itemFilterKeepsChannelEntriesWithANewerPutDateAndThoseWithout() {
        ItemFilter f = new ItemFilter(ItemFilter.parseDate("Fri, 02 Jan 2026 00:00:00 GMT").getTime());
        assertFalse(f.matches(new Element("entry").addContent(new Element("putDate").setText("Sat, 03 Jan 2026 00:00:00 GMT"))));
        // A putDate in ISO form rather than RFC 822 form returns true.
        assertTrue(f.matches(new Element("entry").addContent(new Element("putDate").setText("2026-01-01T00:00:00Z"))));
        assertFalse(f.matches(new Element("entry").addContent(new Element("title").setText("undated"))));
        assertFalse(f.matches(new Element("item")));

        // One true result; three entries, because the element named item is left out of the total.
        assertEquals(1, f.entriesSaved());
        assertEquals(3, f.getTotalEntries());
        assertEquals(ItemFilter.parseDate("Sat, 03 Jan 2026 00:00:00 GMT").getTime(), f.getLatestDate());
    }
}
