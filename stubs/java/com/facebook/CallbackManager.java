// Stand-in for the Facebook SDK's CallbackManager: routes activity results, by request code, to the
// login and share stand-ins that registered for them.
package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class CallbackManager {
    /** A registered receiver of activity results. */
    public interface Receiver {
        void onResult(int resultCode, Intent data);
    }

    private final Map<Integer, Receiver> receivers = new HashMap<>();

    public static class Factory {
        public static CallbackManager create() { return new CallbackManager(); }
    }

    public void register(int requestCode, Receiver receiver) { receivers.put(requestCode, receiver); }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Receiver receiver = receivers.get(requestCode);
        if (receiver == null) return false;
        receiver.onResult(resultCode, data);
        return true;
    }
}
