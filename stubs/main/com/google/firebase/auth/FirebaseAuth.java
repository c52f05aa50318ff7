// Stand-in for Firebase Auth (not served here). signInWithCredential signs in at once, without a
// server, as the account the credential names; the user is kept in the app's own preferences file
// until signOut, as Firebase keeps it across launches. The uid is made from the provider and the
// provider's account id, so the same account gets the same uid each time. Task and auth state
// listeners are called on the main looper; a listener also hears the current state when added.
package com.google.firebase.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class FirebaseAuth {
    private static final String PREFS = "com.google.firebase.auth.standin";
    private static FirebaseAuth instance;

    private final Context app;
    private final List<AuthStateListener> listeners = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth firebaseAuth);
    }

    private FirebaseAuth(Context app) {
        this.app = app;
    }

    /** One instance per application, so listeners never outlive the application they came from. */
    public static synchronized FirebaseAuth getInstance() {
        Context app = FirebaseApp.getInstance().getApplicationContext();
        if (instance == null || instance.app != app) {
            instance = new FirebaseAuth(app);
        }
        return instance;
    }

    private SharedPreferences prefs() {
        return app.getSharedPreferences(PREFS, 0);
    }

    public FirebaseUser getCurrentUser() {
        SharedPreferences prefs = prefs();
        String uid = prefs.getString("uid", null);
        if (uid == null) {
            return null;
        }
        return new FirebaseUser(uid, prefs.getString("provider", null), prefs.getString("email", null),
                prefs.getString("name", null), prefs.getString("photo", null));
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        if (credential.token == null || credential.token.isEmpty()) {
            return Tasks.forException(new IllegalArgumentException("The credential carries no token."));
        }
        String uid = UUID.nameUUIDFromBytes((credential.providerId + ":" + credential.providerUid)
                .getBytes(StandardCharsets.UTF_8)).toString().replace("-", "").substring(0, 28);
        prefs().edit()
                .putString("uid", uid)
                .putString("provider", credential.providerId)
                .putString("email", credential.email)
                .putString("name", credential.displayName)
                .putString("photo", credential.photoUrl)
                .commit();
        notifyListeners();
        return Tasks.forResult(new AuthResult() {
        });
    }

    public void signOut() {
        prefs().edit().clear().commit();
        notifyListeners();
    }

    public void addAuthStateListener(AuthStateListener listener) {
        listeners.add(listener);
        post(listener);
    }

    public void removeAuthStateListener(AuthStateListener listener) {
        listeners.remove(listener);
    }

    private void notifyListeners() {
        for (AuthStateListener listener : new ArrayList<>(listeners)) {
            post(listener);
        }
    }

    /** A listener removed before its turn comes is not called. */
    private void post(AuthStateListener listener) {
        mainHandler.post(() -> {
            if (listeners.contains(listener)) {
                listener.onAuthStateChanged(this);
            }
        });
    }
}
