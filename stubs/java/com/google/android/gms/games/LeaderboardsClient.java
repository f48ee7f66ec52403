// Stand-in for Play Games' leaderboards client: no network. The player's best (highest) score on
// each leaderboard is kept in the app's storage (shared preferences "games-local-<player id>").
// The screens are the intents SHOW_LEADERBOARD, with "leaderboardId" and "score" (-1 for none), and
// SHOW_LEADERBOARDS, with "scores", a Bundle of every leaderboard's best score.
package com.google.android.gms.games;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;

public class LeaderboardsClient {
    public static final String SHOW_LEADERBOARD = "com.google.android.gms.games.SHOW_LEADERBOARD";
    public static final String SHOW_LEADERBOARDS = "com.google.android.gms.games.SHOW_LEADERBOARDS";

    private final SharedPreferences prefs;

    LeaderboardsClient(Context context, GoogleSignInAccount account) { prefs = Games.playerPrefs(context, account); }

    public Task<Intent> getLeaderboardIntent(String leaderboardId) {
        return Tasks.forResult(new Intent(SHOW_LEADERBOARD).putExtra("leaderboardId", leaderboardId)
                .putExtra("score", prefs.getLong("score:" + leaderboardId, -1)));
    }

    public Task<Intent> getAllLeaderboardsIntent() {
        Bundle scores = new Bundle();
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            if (entry.getKey().startsWith("score:")) scores.putLong(entry.getKey().substring(6), (Long) entry.getValue());
        }
        return Tasks.forResult(new Intent(SHOW_LEADERBOARDS).putExtra("scores", scores));
    }

    public void submitScore(String leaderboardId, long score) {
        if (score > prefs.getLong("score:" + leaderboardId, Long.MIN_VALUE)) {
            prefs.edit().putLong("score:" + leaderboardId, score).apply();
        }
    }
}
