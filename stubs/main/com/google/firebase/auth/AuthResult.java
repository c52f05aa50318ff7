// Stand-in for Firebase Auth (not served here): what a finished sign-in gives back.
package com.google.firebase.auth;

public interface AuthResult {
}
