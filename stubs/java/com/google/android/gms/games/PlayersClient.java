// Stand-in for Play Games' players client: the current player is the signed-in account's.
package com.google.android.gms.games;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.g;
import com.google.android.gms.tasks.j;

public class PlayersClient {
    private final GoogleSignInAccount account;

    PlayersClient(GoogleSignInAccount account) { this.account = account; }

    public g<Player> getCurrentPlayer() {
        if (account == null) return j.d(new ApiException(Status.SIGN_IN_REQUIRED));
        return j.e(new Player(account.getId(), account.getDisplayName()));
    }
}
