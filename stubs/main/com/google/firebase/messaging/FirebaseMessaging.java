// Stand-in for Firebase Cloud Messaging (not served here): the registration token is made on this
// device the first time it is asked for and kept in the app's own preferences file.
package com.google.firebase.messaging;

import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.UUID;

public class FirebaseMessaging {
    private static final String PREFS = "com.google.firebase.messaging.standin";
    private static final String KEY_TOKEN = "token";
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public Task<String> getToken() {
        return Tasks.forResult(token());
    }

    /** The token itself; FirebaseInstanceId hands out the same one. */
    public synchronized String token() {
        SharedPreferences prefs = FirebaseApp.getInstance().getApplicationContext().getSharedPreferences(PREFS, 0);
        String token = prefs.getString(KEY_TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_TOKEN, token).apply();
        }
        return token;
    }
}
