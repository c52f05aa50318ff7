/*
 * Handles a push token refresh by reading the current Firebase instance token and sending it with
 * the device id to the server when it differs from the stored token. It then stores the passed
 * token whether or not a server call was made.
 */
package com.rentalix.touchmebaby.util;

import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.rentalix.common.Api;
import com.rentalix.common.MyResponse;

import org.json.JSONObject;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = "MyFirebaseIIDService";

    /**
     *
     * 토큰이 생성 되었을때 받음
     */
    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d(TAG, "Refreshed token: " + refreshedToken);

        sendRegistrationToServer(refreshedToken);
    }


    private void sendRegistrationToServer(String refreshedToken) {

        String orgToken = Util.getPushToken(this);
        String devId = Util.getDeviceId(this);

        String token = FirebaseInstanceId.getInstance().getToken();
        // The comparison uses the token read again just above, not the parameter; an equal pair,
        // including both null, skips the server call.
        if (!TextUtils.equals(orgToken, token)) {

            Api.pushRegister(token, devId, new MyResponse() {
                @Override
                public void onResponse(int code, JSONObject body) {
                    L.d(TAG, "pushRegister() : " + code);
                }
            });
        }
        Util.setPushToken(getApplicationContext(), refreshedToken);
    }

}
