// Stand-in for Google Sign-In in Google Play services (not served here): the account the result
// intent named. Accounts are remembered by id token so that the Firebase Auth stand-in can tell
// whose token a GoogleAuthProvider credential carries, as Google's servers would.
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public class GoogleSignInAccount {
    private static final Map<String, GoogleSignInAccount> byIdToken = new HashMap<>();

    private final String id;
    private final String idToken;
    private final String email;
    private final String displayName;
    private final String photoUrl;

    GoogleSignInAccount(String id, String idToken, String email, String displayName, String photoUrl) {
        this.id = id;
        this.idToken = idToken;
        this.email = email;
        this.displayName = displayName;
        this.photoUrl = photoUrl;
    }

    static synchronized void remember(GoogleSignInAccount account) {
        byIdToken.put(account.idToken, account);
    }

    static synchronized void forgetAll() {
        byIdToken.clear();
    }

    /** The account a sign-in result on this device gave this id token to, or null. */
    public static synchronized GoogleSignInAccount findByIdToken(String idToken) {
        return byIdToken.get(idToken);
    }

    public String getId() {
        return id;
    }

    public String getIdToken() {
        return idToken;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Uri getPhotoUrl() {
        return photoUrl == null ? null : Uri.parse(photoUrl);
    }
}
