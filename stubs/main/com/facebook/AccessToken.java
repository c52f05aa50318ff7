// Stand-in for the Facebook SDK (needs Facebook's servers, so not used here): the token a login
// gave, with the profile of the account it belongs to (which Firebase would otherwise fetch from
// Facebook). The last login's token is the current one until LoginManager.logOut.
package com.facebook;

public final class AccessToken {
    private static AccessToken current;

    private final String token;
    private final String userId;
    private final String email;
    private final String name;
    private final String photoUrl;

    public AccessToken(String token, String userId, String email, String name, String photoUrl) {
        this.token = token;
        this.userId = userId;
        this.email = email;
        this.name = name;
        this.photoUrl = photoUrl;
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return current;
    }

    public static synchronized void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public String getEmail() {
        return email;
    }

    public String getName() {
        return name;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }
}
