/*
 * Stand-in for Firebase's instance ID: with no messaging server, each app's push token is made
 * here, at random, once.
 */
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class FirebaseInstanceId {
    private static final Map<FirebaseApp, FirebaseInstanceId> instances = new HashMap<>();

    private final String token = UUID.randomUUID().toString();

    public static synchronized FirebaseInstanceId getInstance(FirebaseApp app) {
        FirebaseInstanceId id = instances.get(app);
        if (id == null) {
            id = new FirebaseInstanceId();
            instances.put(app, id);
        }
        return id;
    }

    /** The instance's id and push token, as a task that has already succeeded. */
    public Task<InstanceIdResult> getInstanceId() {
        return Tasks.forResult(new InstanceIdResult(token));
    }
}
