// Stand-in for Firebase Auth (not served here): one identity of a user, by provider.
package com.google.firebase.auth;

public interface UserInfo {
    String getProviderId();

    String getEmail();
}
