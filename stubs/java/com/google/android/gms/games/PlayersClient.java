// Stand-in for Play Games' players client: the current player is the signed-in account's.
package com.google.android.gms.games;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class PlayersClient {
    private final GoogleSignInAccount account;

    PlayersClient(GoogleSignInAccount account) { this.account = account; }

    public Task<Player> getCurrentPlayer() {
        if (account == null) return Tasks.forException(new ApiException(Status.SIGN_IN_REQUIRED));
        // Uses the account id as the player id, whereas Play Games assigns its own separate player
        // ids.
        return Tasks.forResult(new Player(account.getId(), account.getDisplayName()));
    }
}
