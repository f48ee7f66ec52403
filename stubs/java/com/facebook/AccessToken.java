// Stand-in for the Facebook SDK's access token: the local login stand-in issues it; no network.
package com.facebook;

import java.util.Collections;
import java.util.Set;

public final class AccessToken {
    private static AccessToken current;

    private final String token;
    private final String userId;
    private final Set<String> permissions;
    private final long expires;
    private final long dataAccessExpires;

    public AccessToken(String token, String userId, Set<String> permissions, long expires, long dataAccessExpires) {
        this.token = token;
        this.userId = userId;
        this.permissions = Collections.unmodifiableSet(permissions);
        this.expires = expires;
        this.dataAccessExpires = dataAccessExpires;
    }

    public static AccessToken getCurrentAccessToken() { return current; }

    /**
     * Here the token lives only in this field; the SDK also caches it on disk and broadcasts the
     * change.
     */
    public static void setCurrentAccessToken(AccessToken token) { current = token; }

    public String getToken() { return token; }

    public String getUserId() { return userId; }

    public Set<String> getPermissions() { return permissions; }

    public boolean isExpired() { return System.currentTimeMillis() >= expires; }

    public boolean isDataAccessExpired() { return System.currentTimeMillis() >= dataAccessExpires; }
}
