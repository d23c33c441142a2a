/* Stand-in for Facebook SDK 3.x: Request, answered from the Graph file -Dfacebook.graph names (see README). */
package com.facebook;

import android.os.*;
import android.util.Log;
import com.facebook.model.*;
import org.json.*;
import java.util.*;

public class Request {
    public interface Callback { void onCompleted(Response response); }
    public interface GraphUserCallback { void onCompleted(GraphUser user, Response response); }
    public interface GraphUserListCallback { void onCompleted(List<GraphUser> users, Response response); }

    static JSONObject graph = new JSONObject();
    final Session session;
    final String path;
    final Bundle params;
    final HttpMethod method;
    final Callback callback;

    public Request(Session session, String graphPath, Bundle params, HttpMethod method, Callback callback) {
        this.session = session;
        path = graphPath.replaceFirst("^/", "");
        this.params = params;
        this.method = method;
        this.callback = callback;
    }

    public static Request newMeRequest(Session session, GraphUserCallback callback) {
        return new Request(session, "me", null, HttpMethod.GET, r -> callback.onCompleted((GraphUser) r.getGraphObject(), r));
    }

    public static Request newMyFriendsRequest(Session session, GraphUserListCallback callback) {
        return new Request(session, "me/friends", null, HttpMethod.GET, r -> {
            List<GraphUser> friends = new ArrayList<>();
            JSONArray data = r.getError() == null ? r.getGraphObject().getInnerJSONObject().optJSONArray("data") : null;
            for (int i = 0; data != null && i < data.length(); i++) friends.add(GraphObject.wrap(data.optJSONObject(i)));
            callback.onCompleted(friends, r);
        });
    }

    /**
     * Each request runs on its own here, whereas the SDK sends them as one batch and returns its
     * task.
     */
    public static void executeBatchAsync(Request... requests) { for (Request request : requests) request.executeAsync(); }

    /**
     * The lookup runs on the main thread and nothing is returned, whereas the SDK's executeAsync
     * returns a RequestAsyncTask that does its work in the background.
     */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(execute()));
    }

    private Response execute() {
        JSONObject found = graph.optJSONObject(path);
        String error = !session.isOpened() ? "no open session"
                : found == null ? (method == HttpMethod.POST ? null : "nothing at " + path)
                : found.has("error") ? found.opt("error").toString() : null;
        if (error != null) return new Response(null, new FacebookRequestError(error));
        try {
            if (method == HttpMethod.DELETE) {
                graph.remove(path);
                Log.i("Facebook", "graph delete " + path + " " + found);
            } else if (method == HttpMethod.POST) {
                if (found == null) graph.put(path, found = new JSONObject().put("data", new JSONArray()));
                JSONArray data = found.getJSONArray("data");
                JSONObject added = new JSONObject().put("id", path.replace('/', '_') + "_" + (data.length() + 1));
                for (String key : params.keySet()) added.put(key, params.get(key));
                data.put(added);
                Log.i("Facebook", "graph post " + path + " " + added);
                found = added;
            }
        } catch (JSONException e) {
            throw new FacebookException(e.toString());
        }
        return new Response(GraphObject.wrap(found), null);
    }
}
