// Stand-in for Firebase Remote Config's value (not served on Maven Central).
package com.google.firebase.remoteconfig;

public interface FirebaseRemoteConfigValue {
    String asString();

    boolean asBoolean();
}
