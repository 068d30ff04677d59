package com.ericsson.oae.feeds.core;

/**
 * An ActivityStreams entry is an Atom 1.0 entry: its own elements are in the Atom namespace, and
 * activity elements may stand beside them.
 */
public class ASEntry {

	/** The Atom 1.0 namespace of an entry's elements, such as updated and published. */
	public static final String namespace = "http://www.w3.org/2005/Atom";
}
