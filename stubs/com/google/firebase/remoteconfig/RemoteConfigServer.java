// Stand-in for the Firebase Remote Config service's side (not part of the SDK): the values a run
// publishes, by key, which FirebaseRemoteConfig.fetchAndActivate fetches.
package com.google.firebase.remoteconfig;

import java.util.HashMap;
import java.util.Map;

public class RemoteConfigServer {
    private static final Map<String, String> values = new HashMap<>();

    public static synchronized void set(String key, String value) {
        values.put(key, value);
    }

    public static synchronized void clear() {
        values.clear();
    }

    static synchronized Map<String, String> fetch() {
        return new HashMap<>(values);
    }
}
