// Stand-in for Firebase Remote Config (not served) and for its server: the server's values for each
// Firebase project are held in this process (empty unless a run sets them through serverValues before
// the app starts); nothing is fetched. fetchAndActivate activates them.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import java.util.HashMap;
import java.util.Map;

public final class FirebaseRemoteConfig {
    private static final Map<FirebaseApp, FirebaseRemoteConfig> instances = new HashMap<>();
    private static final Map<String, Map<String, String>> server = new HashMap<>();
    private final String projectId;
    private final Map<String, String> active = new HashMap<>();
    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();

    private FirebaseRemoteConfig(String projectId) {
        this.projectId = projectId;
    }

    /** The values that the Remote Config server holds for the Firebase project [projectId]. */
    public static synchronized Map<String, String> serverValues(String projectId) {
        return server.computeIfAbsent(projectId, id -> new HashMap<>());
    }

    public static synchronized FirebaseRemoteConfig getInstance(FirebaseApp app) {
        FirebaseRemoteConfig config = instances.get(app);
        if (config == null) {
            config = new FirebaseRemoteConfig(app.getOptions().getProjectId());
            instances.put(app, config);
        }
        return config;
    }

    public synchronized Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
        return Tasks.forResult(null);
    }

    public Task<Boolean> fetchAndActivate() {
        Map<String, String> values = new HashMap<>(serverValues(projectId));
        synchronized (this) {
            boolean changed = !active.equals(values);
            active.clear();
            active.putAll(values);
            return Tasks.forResult(changed);
        }
    }

    public synchronized String getString(String key) {
        String value = active.get(key);
        return value == null ? "" : value;
    }
}
