// Stand-in for Firebase Realtime Database's DatabaseReference: a path into the in-memory tree.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class DatabaseReference {
    private final JSONObject root;
    private final String path;

    DatabaseReference(JSONObject root, String path) {
        this.root = root;
        this.path = path;
    }

    public DatabaseReference child(String name) {
        return new DatabaseReference(root, path + "/" + name);
    }

    /**
     * Answers once, on the main looper, with the value stored now, after a round trip's delay as the
     * service does (system property stubs.latencyMs, default 500). A read that the service refuses
     * ends in onCancelled instead: here every read while stubs.readsDenied is "true".
     */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        Object value = root;
        for (String key : keys()) {
            value = value instanceof JSONObject ? ((JSONObject) value).opt(key) : null;
        }
        DataSnapshot snapshot = new DataSnapshot(value);
        boolean denied = Boolean.getBoolean("stubs.readsDenied");
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (denied) listener.onCancelled(new DatabaseError());
            else listener.onDataChange(snapshot);
        }, Long.parseLong(System.getProperty("stubs.latencyMs", "500")));
    }

    /** Stores the value; ServerValue.increment(n) adds n to the number stored there. */
    public void setValue(Object value) {
        String[] keys = keys();
        JSONObject node = root;
        try {
            for (int i = 0; i < keys.length - 1; i++) {
                if (!(node.opt(keys[i]) instanceof JSONObject)) node.put(keys[i], new JSONObject());
                node = node.getJSONObject(keys[i]);
            }
            String key = keys[keys.length - 1];
            if (value instanceof ServerValue.Increment) {
                Object old = node.opt(key);
                long base = old instanceof Number ? ((Number) old).longValue() : 0L;
                node.put(key, base + ((ServerValue.Increment) value).delta);
            } else {
                node.put(key, value);
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    private String[] keys() {
        return path.split("/");
    }
}
