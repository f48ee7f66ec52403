// Stand-in for Google sign-in's options: the scopes asked for.
package com.google.android.gms.auth.api.signin;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_GAMES_SIGN_IN = new GoogleSignInOptions(Collections.singleton("games"));

    private final Set<String> scopes;

    private GoogleSignInOptions(Set<String> scopes) { this.scopes = Collections.unmodifiableSet(scopes); }

    public static final class Builder {
        private final Set<String> scopes;

        public Builder(GoogleSignInOptions options) { scopes = new HashSet<>(options.scopes); }

        /** Asks for one more scope. */
        public Builder requestScopes(String scope) {
            // Scopes are plain strings here, while the real builder takes Scope objects.
            scopes.add(scope);
            return this;
        }

        public GoogleSignInOptions build() { return new GoogleSignInOptions(scopes); }
    }
}
