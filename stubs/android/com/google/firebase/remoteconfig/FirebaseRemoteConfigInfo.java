// Stand-in for Firebase Remote Config's FirebaseRemoteConfigInfo (firebase-config is not served here).
// Replaces only getConfigSettings(), which LoginActivity reaches through FirebaseRemoteConfig.getInfo().
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigInfo {

    FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().build();

    /**
     * This stub always returns developer mode off, unlike Firebase, where it reflects the settings
     * last set.
     */
    public FirebaseRemoteConfigSettings getConfigSettings() {
        return configSettings;
    }
}
