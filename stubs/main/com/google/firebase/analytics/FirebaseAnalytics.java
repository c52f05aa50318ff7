// Stand-in for Firebase Analytics (not served here): events are accepted and recorded nowhere.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

public final class FirebaseAnalytics {
    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    private FirebaseAnalytics() {
    }

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    /**
     * Name and params are ignored here; Firebase Analytics queues the event for upload.
     */
    public void logEvent(String name, Bundle params) {
    }

    public static class Event {
        public static final String SCREEN_VIEW = "screen_view";
        public static final String VIEW_ITEM = "view_item";
    }

    public static class Param {
        public static final String SCREEN_CLASS = "screen_class";
        public static final String ITEM_CATEGORY = "item_category";
        public static final String ITEM_NAME = "item_name";
    }
}
