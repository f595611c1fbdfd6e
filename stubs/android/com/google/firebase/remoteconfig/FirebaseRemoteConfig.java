// Stand-in for Firebase Remote Config (com.google.firebase:firebase-config), which no registry here serves.
// Replaces only what LoginActivity calls. fetch() reads the project's remote-config template, a JSON object of
// key -> string value, from the file named by the system property "remoteconfig.template"
// (default stubs/remote-config.json, relative to the working directory).
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FirebaseRemoteConfig {

    private static FirebaseRemoteConfig instance;

    private final FirebaseRemoteConfigInfo info = new FirebaseRemoteConfigInfo();
    private final Map<String, String> defaults = new HashMap<>();
    private final Map<String, String> active = new HashMap<>();
    private Map<String, String> fetched;

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public void setConfigSettings(FirebaseRemoteConfigSettings settings) {
        info.configSettings = settings;
    }

    public FirebaseRemoteConfigInfo getInfo() {
        return info;
    }

    public void setDefaults(Map<String, Object> values) {
        defaults.clear();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            defaults.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
    }

    /**
     * In this stub cacheExpirationSeconds is ignored and the values are read synchronously from a
     * local JSON file, so the returned Task is already complete. Firebase instead fetches the
     * template from its servers, asynchronously, and throttles fetches by cache age.
     */
    public Task<Void> fetch(long cacheExpirationSeconds) {
        try (InputStream in = new FileInputStream(System.getProperty("remoteconfig.template", "stubs/remote-config.json"))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            JSONObject template = new JSONObject(out.toString("UTF-8"));
            Map<String, String> values = new HashMap<>();
            for (Iterator<String> keys = template.keys(); keys.hasNext(); ) {
                String key = keys.next();
                values.put(key, template.getString(key));
            }
            fetched = values;
            return Tasks.forResult(null);
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    public boolean activateFetched() {
        if (fetched == null) {
            return false;
        }
        active.clear();
        active.putAll(fetched);
        fetched = null;
        return true;
    }

    public String getString(String key) {
        if (active.containsKey(key)) {
            return active.get(key);
        }
        return defaults.containsKey(key) ? defaults.get(key) : "";
    }
}
