// Stand-in for Firebase's common core (not served here). The real library finds the application
// through a content provider at process start; the stand-in asks the process for it.
package com.google.firebase;

import android.app.ActivityThread;
import android.content.Context;

public class FirebaseApp {
    private static final FirebaseApp INSTANCE = new FirebaseApp();

    private FirebaseApp() {
    }

    public static FirebaseApp getInstance() {
        return INSTANCE;
    }

    public Context getApplicationContext() {
        return ActivityThread.currentApplication();
    }
}
