// Stand-in for Play Games' entry point: the clients for the signed-in local player.
package com.google.android.gms.games;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public final class Games {
    private Games() {}

    public static AchievementsClient getAchievementsClient(Context context, GoogleSignInAccount account) { return new AchievementsClient(context, account); }

    public static LeaderboardsClient getLeaderboardsClient(Context context, GoogleSignInAccount account) { return new LeaderboardsClient(context, account); }

    public static PlayersClient getPlayersClient(Context context, GoogleSignInAccount account) { return new PlayersClient(account); }

    public static SnapshotsClient getSnapshotsClient(Context context, GoogleSignInAccount account) { return new SnapshotsClient(context, account); }

    /**
     * Keeps player data on the device, one preferences file per account id, whereas Play Games
     * keeps it on its servers.
     */
    static SharedPreferences playerPrefs(Context context, GoogleSignInAccount account) {
        return context.getSharedPreferences("games-local-" + account.getId(), Context.MODE_PRIVATE);
    }
}
