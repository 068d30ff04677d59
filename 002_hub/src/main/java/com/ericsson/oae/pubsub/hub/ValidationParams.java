package com.ericsson.oae.pubsub.hub;

import org.json.JSONArray;

/**
 * What the hub sends to a publisher's validator to check a subscriber's OAuth token: the owner of
 * the topic, the validator's URL and the scopes.
 */
public class ValidationParams {

    private String owner;
    private String validator;
    /**
     * All three fields are null until set; the scopes are kept as the given JSON array.
     */
    private JSONArray scopes;

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getValidator() {
        return validator;
    }

    public void setValidator(String validator) {
        this.validator = validator;
    }

    public JSONArray getScopes() {
        return scopes;
    }

    public void setScopes(JSONArray scopes) {
        this.scopes = scopes;
    }
}
