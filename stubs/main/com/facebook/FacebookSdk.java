// Stand-in for the Facebook SDK (needs Facebook's servers, so not used here). The real SDK finds
// the application through a content provider at process start; the stand-in asks the process.
package com.facebook;

import android.app.ActivityThread;
import android.content.Context;

public final class FacebookSdk {
    private FacebookSdk() {
    }

    public static Context getApplicationContext() {
        return ActivityThread.currentApplication();
    }
}
