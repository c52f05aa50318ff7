// Stand-in for Firebase Auth (not served here): a credential from a Facebook access token,
// carrying the profile of the current Facebook AccessToken when it is that token.
package com.google.firebase.auth;

import com.facebook.AccessToken;

public class FacebookAuthProvider {
    public static final String PROVIDER_ID = "facebook.com";

    private FacebookAuthProvider() {
    }

    public static AuthCredential getCredential(String accessToken) {
        AccessToken current = AccessToken.getCurrentAccessToken();
        if (current == null || accessToken == null || !accessToken.equals(current.getToken())) {
            return new AuthCredential(PROVIDER_ID, accessToken, accessToken, null, null, null);
        }
        String uid = current.getUserId() != null ? current.getUserId() : accessToken;
        return new AuthCredential(PROVIDER_ID, accessToken, uid, current.getEmail(), current.getName(),
                current.getPhotoUrl());
    }
}
