// Stand-in for Firebase Cloud Messaging (not served here): a received push. It is built from the
// Bundle a push arrives in: "from" is the sender, and the other string entries not reserved by
// FCM (google.*, gcm.*, collapse_key, message_type) are the data payload.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    public String getFrom() {
        return bundle.getString("from");
    }

    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value instanceof String && !key.equals("from") && !key.startsWith("google.")
                    && !key.startsWith("gcm.") && !key.equals("collapse_key") && !key.equals("message_type")) {
                data.put(key, (String) value);
            }
        }
        return data;
    }

    /** The stand-in carries data messages only, so there is no notification part. */
    public Notification getNotification() {
        return null;
    }

    public static class Notification {
    }
}
