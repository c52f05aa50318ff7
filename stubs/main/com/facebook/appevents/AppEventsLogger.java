// Stand-in for the Facebook SDK (needs Facebook's servers, so not used here): app events are
// recorded nowhere.
package com.facebook.appevents;

import android.app.Application;

public class AppEventsLogger {
    private AppEventsLogger() {
    }

    public static void activateApp(Application application) {
    }
}
