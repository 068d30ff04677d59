/*
 * Stand-in for the OAuth validator service that the hub's PushService.verifyOAuth posts to, which
 * can't be had here: a small Restlet server that takes a port and the tokens it accepts. It answers
 * the posted JSON with {"authenticated": true} when its access_token is one of those tokens, else
 * with false.
 */
package stubs;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.Restlet;
import org.restlet.Server;
import org.restlet.data.Protocol;
import org.restlet.data.Status;
import org.restlet.ext.json.JsonRepresentation;

public class OAuthValidator extends Restlet {

    private final Set<String> tokens;

    public OAuthValidator(Collection<String> tokens) {
        this.tokens = new HashSet<String>(tokens);
    }

    @Override
    public void handle(Request request, Response response) {
        try {
            String token = new JsonRepresentation(request.getEntity()).getJsonObject().optString("access_token", null);
            response.setEntity(new JsonRepresentation(new JSONObject().put("authenticated", tokens.contains(token))));
        } catch (Exception e) {
            response.setStatus(Status.CLIENT_ERROR_BAD_REQUEST);
        }
    }

    /** Arguments: the port, then the tokens it accepts. It runs until stopped. */
    public static void main(String[] args) throws Exception {
        new Server(Protocol.HTTP, Integer.parseInt(args[0]), new OAuthValidator(Arrays.asList(args).subList(1, args.length))).start();
    }
}
