// Stand-in for Firebase Auth (not served here): a credential from a Google id token, carrying the
// account that the Google Sign-In stand-in gave that token to.
package com.google.firebase.auth;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public class GoogleAuthProvider {
    public static final String PROVIDER_ID = "google.com";

    private GoogleAuthProvider() {
    }

    public static AuthCredential getCredential(String idToken, String accessToken) {
        GoogleSignInAccount account = idToken == null ? null : GoogleSignInAccount.findByIdToken(idToken);
        if (account == null) {
            return new AuthCredential(PROVIDER_ID, idToken, idToken, null, null, null);
        }
        String uid = account.getId() != null ? account.getId()
                : account.getEmail() != null ? account.getEmail() : idToken;
        return new AuthCredential(PROVIDER_ID, idToken, uid, account.getEmail(), account.getDisplayName(),
                account.getPhotoUrl() == null ? null : account.getPhotoUrl().toString());
    }
}
