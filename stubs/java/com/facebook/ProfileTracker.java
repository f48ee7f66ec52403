// Stand-in for the Facebook SDK's ProfileTracker: told of each change of the current profile
// while tracking.
package com.facebook;

import java.util.ArrayList;
import java.util.List;

public abstract class ProfileTracker {
    static final List<ProfileTracker> started = new ArrayList<>();

    protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile);

    public void startTracking() { if (!started.contains(this)) started.add(this); }

    public void stopTracking() { started.remove(this); }
}
