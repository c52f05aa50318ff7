// Stand-in for Firebase Auth (not served here): a provider's token, with the account it belongs
// to as far as this device knows it (Firebase would learn that from the provider's servers).
package com.google.firebase.auth;

public class AuthCredential {
    final String providerId;
    final String token;
    final String providerUid;
    final String email;
    final String displayName;
    final String photoUrl;

    AuthCredential(String providerId, String token, String providerUid, String email,
                   String displayName, String photoUrl) {
        this.providerId = providerId;
        this.token = token;
        this.providerUid = providerUid;
        this.email = email;
        this.displayName = displayName;
        this.photoUrl = photoUrl;
    }
}
