// Stand-in for the Facebook SDK's AccessToken: no one is logged in, so there is no current token
// and a refresh fails.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import java.util.Set;

public final class AccessToken {
    private final String token;
    private final Set<String> permissions;

    private AccessToken(String token, Set<String> permissions) {
        this.token = token;
        this.permissions = permissions;
    }

    /**
     * Always null here, unlike the SDK, which gives the token of a logged-in user; no instance is
     * ever made.
     */
    public static AccessToken getCurrentAccessToken() {
        return null;
    }

    public static void refreshCurrentAccessTokenAsync(AccessTokenRefreshCallback callback) {
        if (callback == null) return;
        new Handler(Looper.getMainLooper()).post(
                () -> callback.OnTokenRefreshFailed(new FacebookException("No current access token to refresh")));
    }

    public String getToken() {
        return token;
    }

    public Set<String> getPermissions() {
        return permissions;
    }

    public interface AccessTokenRefreshCallback {
        void OnTokenRefreshed(AccessToken accessToken);

        void OnTokenRefreshFailed(FacebookException exception);
    }
}
