// Stand-in for Firebase Remote Config (not served here): answers from the defaults the app sets.
package com.google.firebase.remoteconfig;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig instance = new FirebaseRemoteConfig();
    private final Map<String, Object> values = new HashMap<>();

    public static FirebaseRemoteConfig getInstance() {
        return instance;
    }

    public void setDefaultsAsync(Map<String, Object> defaults) {
        values.putAll(defaults);
    }

    public String getString(String key) {
        Object v = values.get(key);
        return v == null ? "" : String.valueOf(v);
    }

    public long getLong(String key) {
        Object v = values.get(key);
        if (v instanceof Number) return ((Number) v).longValue();
        try {
            return Long.parseLong(getString(key).trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }
}
