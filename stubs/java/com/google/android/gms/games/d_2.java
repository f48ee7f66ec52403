// Stand-in for Play Games' entry point: the clients for the signed-in local player.
package com.google.android.gms.games;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public final class d_2 {
    private d_2() {}

    /** The achievements client. */
    public static AchievementsClient a(Context context, GoogleSignInAccount account) { return new AchievementsClient(context, account); }

    /** The leaderboards client. */
    public static LeaderboardsClient b(Context context, GoogleSignInAccount account) { return new LeaderboardsClient(context, account); }

    /** The players client. */
    public static PlayersClient c(Context context, GoogleSignInAccount account) { return new PlayersClient(account); }

    /** The snapshots client. */
    public static SnapshotsClient d(Context context, GoogleSignInAccount account) { return new SnapshotsClient(context, account); }

    static SharedPreferences playerPrefs(Context context, GoogleSignInAccount account) {
        return context.getSharedPreferences("games-local-" + account.getId(), Context.MODE_PRIVATE);
    }
}
