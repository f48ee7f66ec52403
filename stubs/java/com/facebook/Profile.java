// Stand-in for the Facebook SDK's user profile: holds the local player's names; setting a
// different current profile notifies the started ProfileTrackers.
package com.facebook;

import java.util.ArrayList;

public final class Profile {
    private static Profile current;

    private final String id, firstName, lastName, name;

    public Profile(String id, String firstName, String lastName, String name) {
        this.id = id;
        this.firstName = firstName;
        this.lastName = lastName;
        this.name = name;
    }

    public static Profile getCurrentProfile() { return current; }

    public static void setCurrentProfile(Profile profile) {
        Profile old = current;
        if (old == profile) return;
        current = profile;
        for (ProfileTracker tracker : new ArrayList<>(ProfileTracker.started)) {
            tracker.onCurrentProfileChanged(old, profile);
        }
    }

    public String getId() { return id; }
    public String getFirstName() { return firstName; }
    public String getLastName() { return lastName; }
    public String getName() { return name; }
}
