// Stand-in for the Facebook SDK (needs Facebook's servers, so not used here). Logging in starts
// nothing: a run or a test plays Facebook's login screen by handing the activity the result for
// REQUEST_CODE, which the activity passes to its CallbackManager. RESULT_OK with an
// EXTRA_ACCESS_TOKEN is a successful login (the other EXTRA_* describe the account); anything else
// is a cancelled one.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

public class LoginManager {
    /** The request code Facebook's login uses (0xface). */
    public static final int REQUEST_CODE = 0xface;
    public static final String EXTRA_ACCESS_TOKEN = "com.facebook.login.EXTRA_ACCESS_TOKEN";
    public static final String EXTRA_USER_ID = "com.facebook.login.EXTRA_USER_ID";
    public static final String EXTRA_EMAIL = "com.facebook.login.EXTRA_EMAIL";
    public static final String EXTRA_NAME = "com.facebook.login.EXTRA_NAME";
    public static final String EXTRA_PHOTO_URL = "com.facebook.login.EXTRA_PHOTO_URL";

    private static final LoginManager INSTANCE = new LoginManager();

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(REQUEST_CODE, (resultCode, data) -> {
            String token = data == null ? null : data.getStringExtra(EXTRA_ACCESS_TOKEN);
            if (resultCode != Activity.RESULT_OK || token == null || token.isEmpty()) {
                callback.onCancel();
                return true;
            }
            AccessToken accessToken = new AccessToken(token, data.getStringExtra(EXTRA_USER_ID),
                    data.getStringExtra(EXTRA_EMAIL), data.getStringExtra(EXTRA_NAME),
                    data.getStringExtra(EXTRA_PHOTO_URL));
            AccessToken.setCurrentAccessToken(accessToken);
            callback.onSuccess(new LoginResult(accessToken));
            return true;
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
