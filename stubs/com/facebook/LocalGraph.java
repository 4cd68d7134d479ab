/*
 * Part of the Facebook SDK 3.x stand-in (the SDK and Facebook can't be reached here): answers Graph
 * requests on this device from the class path file facebook-users.json (stubs/facebook-users.json):
 * "me" and the friends by id, "me/friends", "<id>/picture" (a plain placeholder picture, the class
 * path file facebook-picture.png) and posts to "<id>/feed", which are kept in memory.
 */
package com.facebook;

import android.os.Bundle;
import android.util.Log;

import com.facebook.model.GraphObject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

final class LocalGraph {
    private static final String TAG = "LocalGraph";
    private static JSONObject data;
    /**
     * Feed posts are kept only in this in-memory list, so they vanish when the process ends,
     * unlike the Graph API, which stores them on Facebook.
     */
    private static final List<JSONObject> feed = new ArrayList<JSONObject>();

    private LocalGraph() {
    }

    static String getSignInUserId() {
        return data().optJSONObject("me").optString("id");
    }

    static synchronized Response answer(Session session, String graphPath, Bundle parameters, HttpMethod method) {
        if (session == null || !session.isOpened()) {
            return error(190, "OAuthException", "An active access token must be used to query information about the current user.");
        }
        String[] parts = graphPath.replaceFirst("^/", "").split("/");
        String id = "me".equals(parts[0]) ? session.userId : parts[0];
        JSONObject user = findUser(id);
        if (user == null) {
            return error(803, "OAuthException", "Some of the aliases you requested do not exist: " + parts[0]);
        }
        try {
            String edge = parts.length > 1 ? parts[1] : "";
            JSONObject body;
            if (edge.equals("") && method == HttpMethod.GET) {
                body = select(user, parameters.getString("fields"));
            } else if (edge.equals("friends") && method == HttpMethod.GET && id.equals(session.userId)) {
                JSONArray friends = data().getJSONArray("friends");
                JSONArray list = new JSONArray();
                for (int i = 0; i < friends.length(); i++) {
                    list.put(select(friends.getJSONObject(i), parameters.getString("fields")));
                }
                body = new JSONObject().put("data", list);
            } else if (edge.equals("picture") && method == HttpMethod.GET) {
                // Every user gets the same class path image, always marked as a silhouette, unlike
                // the Graph API, which answers with that user's own picture.
                JSONObject picture = new JSONObject()
                        .put("url", LocalGraph.class.getResource("/facebook-picture.png").toString())
                        .put("is_silhouette", true);
                body = new JSONObject().put("data", picture);
            } else if (edge.equals("feed") && method == HttpMethod.POST) {
                // Post ids here are the target id plus a running count, so the first post to id 42
                // gets "42_1", unlike the ids Facebook assigns.
                JSONObject post = new JSONObject().put("id", id + "_" + (feed.size() + 1)).put("from", session.userId);
                for (String key : parameters.keySet()) {
                    post.put(key, parameters.getString(key));
                }
                feed.add(post);
                Log.i(TAG, "feed post " + post);
                body = new JSONObject().put("id", post.getString("id"));
            } else {
                return error(2500, "OAuthException", "Unknown path components: /" + edge);
            }
            return body(body);
        } catch (JSONException e) {
            return error(1, "JSONException", e.getMessage());
        }
    }

    private static JSONObject findUser(String id) {
        JSONObject me = data().optJSONObject("me");
        if (me.optString("id").equals(id)) {
            return me;
        }
        JSONArray friends = data().optJSONArray("friends");
        for (int i = 0; i < friends.length(); i++) {
            if (friends.optJSONObject(i).optString("id").equals(id)) {
                return friends.optJSONObject(i);
            }
        }
        return null;
    }

    /** The user's fields named in a "fields" parameter (id,name,...), or all of them. */
    private static JSONObject select(JSONObject user, String fields) throws JSONException {
        if (fields == null) {
            return new JSONObject(user.toString());
        }
        JSONObject result = new JSONObject();
        for (String field : fields.split(",")) {
            if (user.has(field.trim())) {
                result.put(field.trim(), user.get(field.trim()));
            }
        }
        return result;
    }

    private static Response body(final JSONObject json) {
        return new Response(new GraphObject() {
            @Override
            public JSONObject getInnerJSONObject() {
                return json;
            }
        }, null);
    }

    private static Response error(int code, String type, String message) {
        return new Response(null, new FacebookRequestError(code, type, message));
    }

    private static synchronized JSONObject data() {
        if (data == null) {
            try {
                InputStream in = LocalGraph.class.getResourceAsStream("/facebook-users.json");
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    bytes.write(buffer, 0, n);
                }
                in.close();
                data = new JSONObject(bytes.toString("UTF-8"));
            } catch (IOException e) {
                throw new IllegalStateException("facebook-users.json is missing from the class path", e);
            } catch (JSONException e) {
                throw new IllegalStateException("facebook-users.json is not valid JSON", e);
            }
        }
        return data;
    }
}
