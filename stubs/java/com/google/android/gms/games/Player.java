// Stand-in for Play Games' player: the signed-in local player.
package com.google.android.gms.games;

public final class Player {
    private final String id;
    private final String displayName;

    Player(String id, String displayName) {
        this.id = id;
        this.displayName = displayName;
    }

    public String getDisplayName() { return displayName; }

    public String getPlayerId() { return id; }
}
