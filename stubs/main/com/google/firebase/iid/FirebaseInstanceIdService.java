// Stand-in for the Firebase Instance ID library (not served here): the service told when the token
// changes. The stand-in token never changes on its own, so nothing calls onTokenRefresh here.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {
    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
