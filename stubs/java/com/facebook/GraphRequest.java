// Stand-in for the Facebook SDK's GraphRequest: answers "me" from the local player's profile and
// "my friends" from the local friend list, files/facebook/friends.json in the app's storage (a JSON
// array of graph friend objects; none when absent). No network; an absent or expired token gets
// the OAuth error.
package com.facebook;

import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class GraphRequest {
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    public interface GraphJSONArrayCallback {
        void onCompleted(JSONArray objects, GraphResponse response);
    }

    static final int INVALID_TOKEN = 190;

    private final AccessToken token;
    private final GraphJSONObjectCallback objectCallback;
    private final GraphJSONArrayCallback arrayCallback;
    private Bundle parameters = new Bundle();
    private JSONObject object;
    private JSONArray array;
    private GraphResponse response;

    private GraphRequest(AccessToken token, GraphJSONObjectCallback objectCallback, GraphJSONArrayCallback arrayCallback) {
        this.token = token;
        this.objectCallback = objectCallback;
        this.arrayCallback = arrayCallback;
    }

    public static GraphRequest newMeRequest(AccessToken token, GraphJSONObjectCallback callback) {
        return new GraphRequest(token, callback, null);
    }

    public static GraphRequest newMyFriendsRequest(AccessToken token, GraphJSONArrayCallback callback) {
        return new GraphRequest(token, null, callback);
    }

    public void setParameters(Bundle parameters) { this.parameters = parameters; }

    /**
     * The version is ignored here, whereas the SDK sends the request to the graph version set.
     */
    public void setVersion(String version) {}

    void run() {
        if (token == null || token.isExpired()) {
            response = new GraphResponse(new FacebookRequestError(INVALID_TOKEN, "Invalid OAuth access token"));
            return;
        }
        try {
            if (objectCallback != null) {
                Profile profile = Profile.getCurrentProfile();
                // The answer always carries id, name and an empty picture URL, whatever fields
                // were asked for, unlike the SDK, which returns the fields named.
                object = new JSONObject().put("id", token.getUserId())
                        .put("name", profile != null ? profile.getName() : "")
                        .put("picture", new JSONObject().put("data", new JSONObject().put("url", "")));
            } else {
                array = new JSONArray();
                File file = new File(FacebookSdk.getApplicationContext().getFilesDir(), "facebook/friends.json");
                if (file.exists()) {
                    JSONArray all = new JSONArray(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
                    // Only limit is read, and it just caps the count: there is no paging, unlike
                    // the SDK.
                    int limit = Integer.parseInt(parameters.getString("limit", "" + Integer.MAX_VALUE));
                    for (int i = 0; i < all.length() && i < limit; i++) array.put(all.get(i));
                }
            }
            response = new GraphResponse(null);
        } catch (Exception e) {
            response = new GraphResponse(new FacebookRequestError(-1, e.toString()));
        }
    }

    void deliver() {
        if (objectCallback != null) objectCallback.onCompleted(object, response);
        else arrayCallback.onCompleted(array, response);
    }
}
