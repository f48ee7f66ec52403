// Stand-in for Play Games' achievements client: no network. Unlocked achievement ids are kept per
// player in the app's storage (shared preferences "games-local-<player id>"). The achievements
// screen is the intent SHOW_ACHIEVEMENTS with the unlocked ids, sorted, in the extra "unlocked".
package com.google.android.gms.games;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

public class AchievementsClient {
    public static final String SHOW_ACHIEVEMENTS = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";

    private final SharedPreferences prefs;

    AchievementsClient(Context context, GoogleSignInAccount account) { prefs = Games.playerPrefs(context, account); }

    public Task<Intent> getAchievementsIntent() {
        Set<String> unlocked = new TreeSet<>(prefs.getStringSet("achievements", new HashSet<String>()));
        return Tasks.forResult(new Intent(SHOW_ACHIEVEMENTS).putExtra("unlocked", unlocked.toArray(new String[0])));
    }

    public void unlock(String id) {
        Set<String> unlocked = new HashSet<>(prefs.getStringSet("achievements", new HashSet<String>()));
        unlocked.add(id);
        prefs.edit().putStringSet("achievements", unlocked).apply();
    }
}
