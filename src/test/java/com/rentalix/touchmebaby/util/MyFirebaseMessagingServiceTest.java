/*
 * Robolectric tests of push handling. RemoteMessages built from key/value bundles go straight to
 * onMessageReceived, and the notification posted under id 0 is checked for its channel, text and
 * content intent. MainActivity2 is then started with that intent to see the popup or the forward
 * to FriendsActivity. The token tests call onNewToken and onTokenRefresh, then poll the server's
 * push key file for a row keyed by the ANDROID_ID set in setUp. Baby 0's preferences decide
 * whether post pushes are shown at all.
 */
package com.rentalix.touchmebaby.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.rentalix.touchmebaby.AppHost;
import com.rentalix.touchmebaby.FriendsActivity;
import com.rentalix.touchmebaby.MainActivity2;
import com.rentalix.touchmebaby.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {
    private Context app;
    private NotificationManager notifications;
    private String deviceId;

    @Before
    public void setUp() throws Exception {
        AppHost.server();
        app = AppHost.install();
        // A per-test hex value, so rows in the shared push key file can be told apart by device.
        deviceId = Long.toHexString(System.nanoTime());
        // A device always has an ANDROID_ID; the server calls send it.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, deviceId);
        // Baby 0 is seeded; its preference file, BabyTouch_BabyInfo0, holds the BBS_PUSH switch
        // used later.
        AppHost.seedBaby(app, 0, "Mina", "2024-3-5", 2);
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void aPushShowsANotificationThatOpensTheHomeScreenWithTheMessage() throws Exception {
        // A push with no type, carrying a title, message, link and image.
        receive(push("title", "Vaccine week", "message", "Free checkups this week", "url", "http://www.example.com/checkup",
                "image", "http://service.example/files/checkup.jpg"));

        Notification shown = shadowOf(notifications).getNotification(0);
        // Without a type, the push goes to the PUSHID channel and the title is the app's own text,
        // not the pushed one.
        assertEquals("PUSHID", shown.getChannelId());
        assertEquals("TouchMeBaby Notice", shadowOf(shown).getContentTitle().toString());
        // The saved intent of the PendingIntent shows the extras that MainActivity2 will receive.
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(MainActivity2.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra("pushed", false));
        assertEquals("N", open.getStringExtra("viewConents_pushFlag"));
        assertEquals("Vaccine week", open.getStringExtra("pushTit"));
        assertEquals("Free checkups this week", open.getStringExtra("pushMsg"));
        assertEquals("http://www.example.com/checkup", open.getStringExtra("pushUrl"));
        assertEquals("http://service.example/files/checkup.jpg", open.getStringExtra("pushImg"));

        // tapping it: the home screen shows the message, and its button opens the link
        MainActivity2 home = Robolectric.buildActivity(MainActivity2.class, open).setup().get();
        // Other dialogs can show on the home screen, so the popup is found by its OK button.
        Dialog popup = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.findViewById(R.id.btn_pshOK) != null) popup = dialog;
        }
        assertTrue(popup.isShowing());
        // The popup shows the title, a blank line, then the message.
        assertEquals("Vaccine week\n\nFree checkups this week",
                ((TextView) popup.findViewById(R.id.tvMessages)).getText().toString().trim());
        popup.findViewById(R.id.btnGo).performClick();
        Intent link = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://www.example.com/checkup", link.getDataString());
    }

    @Test
    public void aPostPushOpensThePostOnTheFriendsPageAlsoWhenItReplacesAnEarlierPush() throws Exception {
        receive(push("title", "First", "message", "An earlier message"));
        // The number after "VIEWCONTENTS:" is carried through as viewContentsNum "12".
        receive(push("title", "Mina's friend wrote", "message", "A new post for you", "type", "VIEWCONTENTS:12"));

        // Both pushes use notification id 0, so the later post push is the one left.
        Notification shown = shadowOf(notifications).getNotification(0);
        assertEquals("VIEWCONTENTSID", shown.getChannelId());
        // For post pushes, the pushed title and message are shown as they are.
        assertEquals("Mina's friend wrote", shadowOf(shown).getContentTitle().toString());
        assertEquals("A new post for you", shadowOf(shown).getContentText().toString());
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals("Y", open.getStringExtra("viewConents_pushFlag"));
        assertEquals("12", open.getStringExtra("viewContentsNum"));

        MainActivity2 home = Robolectric.buildActivity(MainActivity2.class, open).setup().get();
        // With flag "Y", the home screen starts FriendsActivity at once, on FRIENDS_MAIN with the
        // post number.
        Intent post = shadowOf(home).getNextStartedActivity();
        assertEquals(FriendsActivity.class.getName(), post.getComponent().getClassName());
        assertEquals("FRIENDS_MAIN", post.getStringExtra("URL"));
        assertEquals("12", post.getStringExtra("viewContentsNum"));
    }

    @Test
    public void aPushWithoutAKnownKindShowsTheAppsOwnTextAndNothingShowsWhenPushIsOff() throws Exception {
        // "EVENT" is not a post type. It goes to TYPEPUSHID with the app's fixed title and text,
        // and the pushed message is kept only in the intent.
        receive(push("title", "Sale", "message", "Half price", "type", "EVENT"));
        Notification shown = shadowOf(notifications).getNotification(0);
        assertEquals("TYPEPUSHID", shown.getChannelId());
        assertEquals("TouchMeBaby Notice", shadowOf(shown).getContentTitle().toString());
        assertEquals("You have a new message.", shadowOf(shown).getContentText().toString());
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals("N", open.getStringExtra("viewConents_pushFlag"));
        assertEquals("Half price", open.getStringExtra("pushMsg"));

        // Clearing first means the emptiness check below sees only the next push.
        notifications.cancelAll();
        // BBS_PUSH "N" in baby 0's file turns post pushes off. commit() writes it before the push
        // arrives.
        app.getSharedPreferences("BabyTouch_BabyInfo0", 0).edit().putString("BBS_PUSH", "N").commit();
        receive(push("title", "Mina's friend wrote", "message", "A new post", "type", "VIEWCONTENTS:13"));
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    @Test
    public void aNewTokenIsRegisteredWithTheServerAndKept() throws Exception {
        // A new token from FCM is sent to the server and saved through Util.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onNewToken("token-from-fcm");
        waitForPushKey("token-from-fcm");
        assertTrue(pushKeys().contains("device=" + deviceId + "\tpushKey=token-from-fcm\t"));
        assertEquals("token-from-fcm", Util.getPushToken(app));
    }

    @Test
    public void aRefreshedInstanceIdTokenIsRegisteredOnlyWhenItChanged() throws Exception {
        // Storing the current instance ID token makes the refresh see no change.
        String token = FirebaseInstanceId.getInstance().getToken();
        Util.setPushToken(app, token);
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().get().onTokenRefresh();
        // After a full second there is still no row for this test's device, so an unchanged token
        // is not registered.
        AppHost.runLooper(1000);
        assertFalse(pushKeys().contains("device=" + deviceId));

        // A different stored token makes the refresh register the current one and store it.
        Util.setPushToken(app, "an-older-token");
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().get().onTokenRefresh();
        waitForPushKey(token);
        assertTrue(pushKeys().contains("device=" + deviceId + "\tpushKey=" + token + "\t"));
        assertEquals(token, Util.getPushToken(app));
    }

    /**
     * Arguments alternate between keys and values, and "from" is always set. An odd count would
     * throw.
     */
    private static RemoteMessage push(String... keyValues) {
        Bundle data = new Bundle();
        data.putString("from", "1234567890");
        for (int i = 0; i < keyValues.length; i += 2) {
            data.putString(keyValues[i], keyValues[i + 1]);
        }
        return new RemoteMessage(data);
    }

    private static void receive(RemoteMessage message) {
        // A new service is created for each message.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(message);
    }

    private static String pushKeys() throws Exception {
        File file = new File("target/standin-data/push_keys.txt");
        // An absent file reads as empty, so contains checks simply fail.
        return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
    }

    /** Lets the push_register call reach the server, at most 10 s. */
    private void waitForPushKey(String token) throws Exception {
        // Stops as soon as a row with this device and token appears, at most after 10 s.
        for (int i = 0; i < 100 && !pushKeys().contains("device=" + deviceId + "\tpushKey=" + token); i++) {
            AppHost.runLooper(100);
        }
    }
}
