// Stand-in for Firebase Cloud Messaging (not served here): the service a push is delivered to.
// Nothing pushes here; a run or a test delivers a message by calling onMessageReceived with a
// RemoteMessage it built.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
