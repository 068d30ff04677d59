package com.ericsson.oae.feeds.rest;

import org.jdom.Element;
import org.jdom.output.XMLOutputter;
import org.restlet.data.MediaType;
import org.restlet.data.Reference;
import org.restlet.data.Status;
import org.restlet.representation.Representation;
import org.restlet.representation.StringRepresentation;
import org.restlet.resource.Get;
import org.restlet.resource.ServerResource;

/**
 * Serves the entry of the current {@link ASFeedResource} feed whose atom:id is the decoded
 * {entry} of the path.
 */
public class ASEntryResource extends ServerResource {

	@Get(":atom")
	public Representation getEntry() {
		// The {entry} segment arrives percent-encoded, and ids such as tag URIs hold ':' and ',',
		// so they match atom:id only once decoded.
		String id = Reference.decode(getAttribute("entry"));
		// With no feed set yet this answers 404, the same as an unknown id.
		Element entry = ASFeedResource.feed == null ? null : ASFeedResource.feed.getEntry(id);
		if (entry == null) {
			setStatus(Status.CLIENT_ERROR_NOT_FOUND);
			return null;
		}
		return new StringRepresentation(new XMLOutputter().outputString(entry), MediaType.APPLICATION_ATOM);
	}
}
