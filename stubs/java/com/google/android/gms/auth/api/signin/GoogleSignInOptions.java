// Stand-in for Google sign-in's options: the scopes asked for. q is the games sign-in default,
// and a_2 is the builder.
package com.google.android.gms.auth.api.signin;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class GoogleSignInOptions {
    public static final GoogleSignInOptions q = new GoogleSignInOptions(Collections.singleton("games"));

    private final Set<String> scopes;

    private GoogleSignInOptions(Set<String> scopes) { this.scopes = Collections.unmodifiableSet(scopes); }

    public static final class a_2 {
        private final Set<String> scopes;

        public a_2(GoogleSignInOptions options) { scopes = new HashSet<>(options.scopes); }

        /** Asks for one more scope. */
        public a_2 d(String scope) {
            scopes.add(scope);
            return this;
        }

        /** Builds the options. */
        public GoogleSignInOptions a() { return new GoogleSignInOptions(scopes); }
    }
}
