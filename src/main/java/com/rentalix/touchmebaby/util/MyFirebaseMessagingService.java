/*
 * Receives data-only pushes and Firebase token changes. onMessageReceived takes the title,
 * message, url, image, sound, vibrate and type fields from the data map, splits type into a
 * content kind and number, and passes them to sendNotification. sendNotification checks a per-baby
 * opt-out preference, builds a launch intent for MainActivity2 and posts a notification on one of
 * four channels chosen by the kind. onNewToken sends each new token with the device id to the
 * server and stores it locally. The channel id and name fields are overwritten by each
 * sendNotification call rather than passed along.
 */
package com.rentalix.touchmebaby.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.rentalix.common.Api;
import com.rentalix.common.MyResponse;
import com.rentalix.touchmebaby.MainActivity2;
import com.rentalix.touchmebaby.R;

import java.util.Map;

import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {


    private static final String TAG = "MyFirebaseMsgService";

    Context context;

    /**
     * Written only by the Android 8.0 and later branches of sendNotification, each write replacing
     * the previous message's values; they start empty.
     */
    String channelId = "";
    String channelName = "";
    /**
     * Every channel this service creates uses this high importance, which lets its notifications
     * appear as heads-up banners.
     */
    int importance = NotificationManager.IMPORTANCE_HIGH;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            // A message with an empty data map produces no notification; a key missing from the
            // map leaves its variable null, which sendNotification treats as absent.
            String title = null;
            String message = null;
            String url = null;
            String image = null;
            String sound = null;
            String vibrate = null;
            String type = null;
            String viewContentsType = null;
            String viewContentsNum = null;


            Map<String, String> params = remoteMessage.getData();

            title = params.get("title");
            message = params.get("message");
            url = params.get("url");
            image = params.get("image");
            sound = params.get("sound");
            vibrate = params.get("vibrate");
            type = params.get("type");


            //type 에 따라서 들어가는 메시지가 다르게 설정됨
            if (!TextUtils.isEmpty(type)) {

                try {

                    // A type of "VIEWCONTENTS:123" gives kind "VIEWCONTENTS" and number "123";
                    // parts after the second are ignored, so "A:1:2" gives "A" and "1".
                    String[] pushType = type.split(":");


                    // The kind is assigned before the number is read, so a type with no colon such
                    // as "VIEWFMARKET" keeps that kind, leaves the number null and reaches the
                    // catch when index 1 is out of bounds.
                    viewContentsType = pushType[0].toString();
                    viewContentsNum = pushType[1].toString();


                } catch (Exception e) {
                    L.d("TYPE_ERROR", "type정보에 오류발생 또는 type이 없음");
                }


            }


            // Called even when type is absent or malformed; a null kind and number then select the
            // general channel.
            sendNotification(title, message, url, image, sound, vibrate, viewContentsType, viewContentsNum);

        }

        remoteMessage.getNotification();

    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param message FCM message body received.
     */
    private void sendNotification(String title, String message, String url, String image, String sound,
                                  String vibrate, String viewContentsType, String viewContentsNum) {

        String prompt = "BabyTouch_BabyInfo";
        prompt += Common.giShowBabyID;
        // The preference file name ends with Common.giShowBabyID, so each baby has its own opt-out
        // flag. Only the exact value "N" suppresses the notification, and a missing key reads as
        // "" and lets it through.
        SharedPreferences preferences = getApplicationContext().getSharedPreferences(prompt, 0);
        String stPushFlag = preferences.getString("BBS_PUSH", "");

        if (TextUtils.equals(stPushFlag, "N"))
            return;

        Intent intent = new Intent(this, MainActivity2.class);



        // The flag is "Y" only for the two known kinds and only when a number was parsed;
        // "VIEWCONTENTS" with no number, or any other kind, gives "N".
        if(!TextUtils.isEmpty(viewContentsNum)&&TextUtils.equals(viewContentsType, "VIEWCONTENTS")){//게시글
            intent.putExtra("viewConents_pushFlag", "Y");
        }else if(!TextUtils.isEmpty(viewContentsNum)&&TextUtils.equals(viewContentsType, "VIEWFMARKET")){//장터게시글
            intent.putExtra("viewConents_pushFlag", "Y");
        }else{
            intent.putExtra("viewConents_pushFlag", "N");
        }

        String _title = title;
        String _message = message;

        // Only null falls back to the resource strings; an empty title or message from the payload
        // stays empty.
        if (null == _title) {

            _title = getString(R.string.app_name) + " " + getString(R.string.push_title);
        }

        if (null == _message) {
            _message = getString(R.string.push_messsage_guide);
        }

        // With CLEAR_TOP, any activities above a running MainActivity2 in its task are closed when
        // the notification is tapped.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("pushed", true);
        intent.putExtra("pushTit", _title);
        intent.putExtra("pushMsg", _message);
        intent.putExtra("pushUrl", url);
        intent.putExtra("pushImg", image);
        intent.putExtra("viewContentsType", viewContentsType);
        intent.putExtra("viewContentsNum", viewContentsNum);


        // FLAG_ONE_SHOT lets this pending intent launch the activity only once; FLAG_UPDATE_CURRENT
        // gives it this message's extras when an earlier push's pending intent is still there.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);


        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);


        // 오레오 부터는 Notification Channel 사용해야 함.
        NotificationCompat.Builder notificationBuilder = null;


        //타입이있을 경우 정의된 타입에 따라서 다르게 보여져야한다.
        if (!TextUtils.isEmpty(viewContentsType)) {

            // The kind selects both channel and content: VIEWCONTENTS and VIEWFMARKET show the
            // payload title and message, while any other non-empty kind and a missing kind show
            // the fixed app-name title and guide text, ignoring the payload.
            if (TextUtils.equals(viewContentsType, "VIEWCONTENTS")) {


                // 오레오 부터는 Notification Channel 사용해야 함.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                    // On Android 8.0 and later the builder needs a channel id.
                    // createNotificationChannel runs on every message, and for an id that already
                    // exists it does not change that channel's importance.
                    channelId  = "VIEWCONTENTSID";
                    channelName = "Momstalk contents message";


                    notificationManager.createNotificationChannel(new NotificationChannel(channelId,
                            channelName, importance));

                    notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), channelId);

                    /*작은 아이콘*/
                    notificationBuilder.setSmallIcon(R.drawable.ico_baby_main)
                            .setColor(ContextCompat.getColor(this, R.color.colorPrimary))
                            .setContentTitle(_title)
                            .setContentText(_message)
                            .setAutoCancel(true)
                            .setContentIntent(pendingIntent);


                } else {
                    // 오레오 미만에서는 알림의 속성을 알림 객체마다 설정할 수 있습니다
                    notificationBuilder = new NotificationCompat.Builder(this);

                    // The single-argument Builder leaves the channel unset, which is accepted here
                    // because this branch runs only below Android 8.0.
                    notificationBuilder.setSmallIcon(R.drawable.ico_baby_main)
                            .setColor(ContextCompat.getColor(this, R.color.colorPrimary))
                            .setContentTitle(_title)
                            .setContentText(_message)
                            .setAutoCancel(true)
                            .setContentIntent(pendingIntent);

                }


            } else if (TextUtils.equals(viewContentsType, "VIEWFMARKET")) {


                // 오레오 부터는 Notification Channel 사용해야 함.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                    // Same steps as the content branch but on its own channel, so users can mute
                    // market messages separately in system settings.
                    channelId  = "VIEWFMARKETID";
                    channelName = "Used market message";



                    notificationManager.createNotificationChannel(new NotificationChannel(channelId,
                            channelName, importance));

                    notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), channelId);

                    /*작은 아이콘*/
                    notificationBuilder.setSmallIcon(R.drawable.ico_baby_main)
                            .setColor(ContextCompat.getColor(this, R.color.colorPrimary))
                            .setContentTitle(_title)
                            .setContentText(_message)
                            .setAutoCancel(true)
                            .setContentIntent(pendingIntent);

                } else {
                    // 오레오 미만에서는 알림의 속성을 알림 객체마다 설정할 수 있습니다
                    notificationBuilder = new NotificationCompat.Builder(this);
                    notificationBuilder.setSmallIcon(R.drawable.ico_baby_main)
                            .setColor(ContextCompat.getColor(this, R.color.colorPrimary))
                            .setContentTitle(_title)
                            .setContentText(_message)
                            .setAutoCancel(true)
                            .setContentIntent(pendingIntent);

                }

            } else {

                // 오레오 부터는 Notification Channel 사용해야 함.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                    // A kind other than the two named ones reaches this channel and, unlike them,
                    // gets the fixed resource title and text rather than the payload's.
                    channelId  = "TYPEPUSHID";
                    channelName = "Specific push message";



                    notificationManager.createNotificationChannel(new NotificationChannel(channelId,
                            channelName, importance));

                    notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), channelId);

                    /*작은 아이콘*/
                    notificationBuilder.setSmallIcon(R.drawable.ico_baby_main)
                            .setColor(ContextCompat.getColor(this, R.color.colorPrimary))
                            .setContentTitle(getString(R.string.app_name) + " " + getString(R.string.push_title))
                            .setContentText(getString(R.string.push_messsage_guide))
                            .setAutoCancel(true)
                            .setContentIntent(pendingIntent);


                } else {
                    // 오레오 미만에서는 알림의 속성을 알림 객체마다 설정할 수 있습니다
                    notificationBuilder = new NotificationCompat.Builder(this);

                    notificationBuilder.setSmallIcon(R.drawable.ico_baby_main)
                            .setColor(ContextCompat.getColor(this, R.color.colorPrimary))
                            .setContentTitle(getString(R.string.app_name) + " " + getString(R.string.push_title))
                            .setContentText(getString(R.string.push_messsage_guide))
                            .setAutoCancel(true)
                            .setContentIntent(pendingIntent);

                }


            }
        } else {


            // 오레오 부터는 Notification Channel 사용해야 함.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                // No type at all lands here, and so does a type starting with a colon: ":5" splits
                // into "" and "5", and the empty kind selects this branch.
                channelId  = "PUSHID";
                channelName = "General push message ";




                notificationManager.createNotificationChannel(new NotificationChannel(channelId,
                        channelName, importance));

                notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), channelId);

                /*작은 아이콘*/
                notificationBuilder.setSmallIcon(R.drawable.ico_baby_main)
                        .setColor(ContextCompat.getColor(this, R.color.colorPrimary))
                        .setContentTitle(getString(R.string.app_name) + " " + getString(R.string.push_title))
                        .setContentText(getString(R.string.push_messsage_guide))
                        .setAutoCancel(true)
                        .setContentIntent(pendingIntent);


            } else {
                // 오레오 미만에서는 알림의 속성을 알림 객체마다 설정할 수 있습니다
                notificationBuilder = new NotificationCompat.Builder(this);

                notificationBuilder.setSmallIcon(R.drawable.ico_baby_main)
                        .setColor(ContextCompat.getColor(this, R.color.colorPrimary))
                        .setContentTitle(getString(R.string.app_name) + " " + getString(R.string.push_title))
                        .setContentText(getString(R.string.push_messsage_guide))
                        .setAutoCancel(true)
                        .setContentIntent(pendingIntent);

            }

        }

        // Sound and vibration apply only on the exact value "1". On Android 8.0 and later the
        // channel's own settings govern both, so these builder calls change behaviour only below
        // it.
        if (TextUtils.equals(sound, "1")) {
            notificationBuilder.setSound(defaultSoundUri);
        }
        if (TextUtils.equals(vibrate, "1")) {
            // The pattern starts at once, then vibrates 100 ms, pauses 100 ms and vibrates 100 ms.
            notificationBuilder.setVibrate(new long[]{0, 100, 100, 100});
        }


        // A fixed id of 0 means each new push replaces the one still shown instead of stacking.
        notificationManager.notify(0, notificationBuilder.build());

    }


    /**
     * Firebase calls this with each newly issued token; the token is logged and registered without
     * comparing it to the stored one.
     */
    @Override
    public void onNewToken(String token) {

        L.d(TAG, "Token : " + token);

        sendRegistrationToServer(token);
    }

    private void sendRegistrationToServer(String refreshedToken) {

        Util.getPushToken(this);
        String devId = Util.getDeviceId(this);

        L.d(TAG, "Token : " + refreshedToken);

        // Registers on every call with no comparison to the stored token. The reply code is only
        // logged, and the token is saved locally regardless of that code.
        Api.pushRegister(refreshedToken, devId, new MyResponse() {
            @Override
            public void onResponse(int code, JSONObject body) {
                L.d(TAG, "pushRegister() : " + code);
            }
        });

        Util.setPushToken(getApplicationContext(), refreshedToken);
    }

}
