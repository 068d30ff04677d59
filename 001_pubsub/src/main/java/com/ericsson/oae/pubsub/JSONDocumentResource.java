/*
 * Serves one process-wide discovery document as JSON on GET. The static field is set through
 * setJSONDocument, and every resource instance reads it.
 */
package com.ericsson.oae.pubsub;

import org.restlet.data.Status;
import org.restlet.ext.json.JsonRepresentation;
import org.restlet.representation.Representation;
import org.restlet.resource.Get;
import org.restlet.resource.ServerResource;

public class JSONDocumentResource extends ServerResource {

	public static JSONDiscoveryDocument doc;
	
	public static void setJSONDocument(JSONDiscoveryDocument doc){
		JSONDocumentResource.doc=doc;
	}
	
	@Get(":json")
	public Representation getDocument() throws Exception{
		// Until a document is set, requests get 404 with no body.
		if(doc==null){
			setStatus(Status.CLIENT_ERROR_NOT_FOUND);
			return null;
		}
		return new JsonRepresentation(doc.getDocument());
	}
	
}
