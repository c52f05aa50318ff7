// Stand-in for Firebase Auth (not served here): the signed-in user. As in Firebase, the user's own
// provider id is "firebase" and getProviderData lists the user itself and then the provider
// (google.com or facebook.com) that signed it in.
package com.google.firebase.auth;

import android.net.Uri;

import java.util.Arrays;
import java.util.List;

public class FirebaseUser implements UserInfo {
    private final String uid;
    private final String email;
    private final String displayName;
    private final String photoUrl;
    private final UserInfo provider;

    FirebaseUser(String uid, String providerId, String email, String displayName, String photoUrl) {
        this.uid = uid;
        this.email = email;
        this.displayName = displayName;
        this.photoUrl = photoUrl;
        this.provider = new UserInfo() {
            @Override
            public String getProviderId() {
                return providerId;
            }

            @Override
            public String getEmail() {
                return email;
            }
        };
    }

    public String getUid() {
        return uid;
    }

    @Override
    public String getProviderId() {
        return "firebase";
    }

    @Override
    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Uri getPhotoUrl() {
        return photoUrl == null ? null : Uri.parse(photoUrl);
    }

    public List<? extends UserInfo> getProviderData() {
        return Arrays.asList(this, provider);
    }
}
