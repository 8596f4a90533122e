// Stand-in for the Firebase Remote Config info: exposes the settings in effect.
package com.google.firebase.remoteconfig;

public interface FirebaseRemoteConfigInfo {
    FirebaseRemoteConfigSettings getConfigSettings();
}
