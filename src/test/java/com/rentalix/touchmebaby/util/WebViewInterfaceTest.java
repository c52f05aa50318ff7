/*
 * Robolectric tests that drive the JavaScript bridge object that FriendsActivity registers on its
 * WebView under the name "app". Each page call goes through fromPage, which runs it on a separate
 * thread the way the WebView bridge does and then lets the main looper run. The first test checks
 * which activity each call starts, whether the page finishes and with what result code. The second
 * test fills the diary table and reads back the count that checkPdfPub sends to the page as a
 * javascript: URL.
 */
package com.rentalix.touchmebaby.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.sqlite.SQLiteDatabase;
import android.webkit.WebView;

import com.rentalix.touchmebaby.AppHost;
import com.rentalix.touchmebaby.DiaryCalendarActivity;
import com.rentalix.touchmebaby.DiaryMainActivity;
import com.rentalix.touchmebaby.DiaryWriteActivity;
import com.rentalix.touchmebaby.FriendsActivity;
import com.rentalix.touchmebaby.R;
import com.rentalix.touchmebaby.database.DiaryDBHelper;
import com.rentalix.touchmebaby.member.SignInActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebViewInterfaceTest {

    @Before
    public void setUp() throws Exception {
        // AppHost's preparation runs before every test. The seeded baby's id 0 is the baby_id that
        // the checkPdfPub counts below are expected to match.
        AppHost.server();
        AppHost.install();
        AppHost.seedBaby(RuntimeEnvironment.getApplication(), 0, "Mina", "2024-3-5", 2);
    }

    @Test
    public void thePagesCallsDoWhatTheyName() throws Exception {
        // The "URL" extra picks which page FriendsActivity shows. Each part of the test opens a
        // fresh activity, so finishing one page does not affect the next.
        FriendsActivity friends = open("FRIENDS_MAIN");
        WebViewInterface app = bridge(friends);

        // getNextStartedActivity removes the intent it returns, so each assertion sees only the
        // activity started by the call just before it.
        fromPage(() -> app.openAppMenu("DIARYWRITE"));
        assertEquals(DiaryWriteActivity.class.getName(), shadowOf(friends).getNextStartedActivity().getComponent().getClassName());
        fromPage(() -> app.openAppMenu("DIARYVIEW"));
        assertEquals(DiaryMainActivity.class.getName(), shadowOf(friends).getNextStartedActivity().getComponent().getClassName());
        fromPage(() -> app.openAppMenu("CALENDAR"));
        assertEquals(DiaryCalendarActivity.class.getName(), shadowOf(friends).getNextStartedActivity().getComponent().getClassName());
        fromPage(() -> app.openAppMenu("SETTINGS"));
        // "SETTINGS" is expected to start nothing.
        assertNull(shadowOf(friends).getNextStartedActivity());

        // These two calls have no assertion. The test passes them only if they return without
        // throwing on the bridge thread, because fromPage turns a throw into an AssertionError.
        fromPage(() -> app.setScreen("friends/list"));
        fromPage(() -> app.setEvent("friends", "open"));

        // sharing offers the messaging apps with the page's text
        ResolveInfo messenger = new ResolveInfo();
        // Registers one handler for ACTION_SEND with type text/plain in Robolectric's package
        // manager, so the bridge can resolve it. The assertions below expect the share intent to
        // name that handler's package.
        messenger.activityInfo = new ActivityInfo();
        messenger.activityInfo.packageName = "com.example.messaging";
        messenger.activityInfo.name = "com.example.messaging.Share";
        shadowOf(friends.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), messenger);
        fromPage(() -> app.shareMessage("Mina's diary", "Mina walked today"));
        Intent chooser = shadowOf(friends).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real share intent under EXTRA_INTENT. The title argument is not
        // checked; only the text extra is.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.example.messaging", share.getPackage());
        assertEquals("Mina walked today", share.getStringExtra(Intent.EXTRA_TEXT));

        // a web link opens in the browser; an in-app link the app has no screen for closes the page with result 9
        fromPage(() -> app.moveToUrl("http%3A%2F%2Fwww.example.com%2Fevent"));
        // The URL-encoded argument is expected to reach the browser intent decoded, and the page
        // stays open.
        assertEquals("http://www.example.com/event", shadowOf(friends).getNextStartedActivity().getDataString());
        assertFalse(friends.isFinishing());
        fromPage(() -> app.moveToUrl("app%3A%2F%2Fcarte"));
        assertTrue(friends.isFinishing());
        assertEquals(9, shadowOf(friends).getResultCode());

        // the page's login button opens sign-in and closes the page
        FriendsActivity smart = open("SMART_MAIN");
        // bridge is looked up again because each activity's WebView holds its own "app" object.
        fromPage(() -> bridge(smart).setLogin());
        Intent signIn = shadowOf(smart).getNextStartedActivity();
        assertEquals(SignInActivity.class.getName(), signIn.getComponent().getClassName());
        // The sign-in screen is told the request came from the web page through the "signType"
        // extra "web".
        assertEquals("web", signIn.getStringExtra("signType"));
        assertTrue(smart.isFinishing());

        FriendsActivity info = open("INFO_MAIN");
        fromPage(() -> bridge(info).finishActivity());
        assertTrue(info.isFinishing());
    }

    @Test
    public void checkPdfPubCountsTheShownBabysDiaryDaysAfterTheDate() throws Exception {
        // Three rows belong to baby 0 (2025-01-10, 2025-02-20, 2025-03-01) and one to baby 1
        // (2025-03-02). The reg_date and update_date values only fill the columns.
        SQLiteDatabase db = new DiaryDBHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        for (String[] diary : new String[][] {{"2025-01-10", "0"}, {"2025-02-20", "0"}, {"2025-03-01", "0"}, {"2025-03-02", "1"}}) {
            ContentValues values = new ContentValues();
            values.put("date", diary[0]);
            values.put("comment", "a day");
            values.put("reg_date", "2025.03.02, PM 08:00");
            values.put("update_date", "2025.03.02, PM 08:00");
            values.put("baby_id", Integer.parseInt(diary[1]));
            db.insert("tbDiaryText", null, values);
        }
        // The rows are written and the helper's connection closed before the activity opens, so
        // the count query sees them.
        db.close();

        FriendsActivity pdf = open("PDFPUB_MAIN");
        // checkPdfPub answers by loading a javascript: URL into this WebView, so the shadow's last
        // loaded URL is the result.
        WebView web = pdf.findViewById(R.id.webview_friends);
        WebViewInterface app = bridge(pdf);
        // After 2025-01-31, baby 0 has 2025-02-20 and 2025-03-01, giving 2. The 2025-03-02 row
        // belongs to baby 1 and is not counted.
        fromPage(() -> app.checkPdfPub("2025-01-31"));
        assertEquals("javascript:setForLimitCount(2);", shadowOf(web).getLastLoadedUrl());
        // The 2025-03-01 row itself is not counted, so "after" is strict and the count is 0.
        fromPage(() -> app.checkPdfPub("2025-03-01"));
        assertEquals("javascript:setForLimitCount(0);", shadowOf(web).getLastLoadedUrl());
        // An empty date is expected to count all three of baby 0's rows.
        fromPage(() -> app.checkPdfPub(""));
        assertEquals("javascript:setForLimitCount(3);", shadowOf(web).getLastLoadedUrl());
    }

    private static FriendsActivity open(String url) {
        // setup() takes the activity through create, start and resume, so the WebView and its
        // bridge exist when open returns.
        return Robolectric.buildActivity(FriendsActivity.class, new Intent().putExtra("URL", url)).setup().get();
    }

    private static WebViewInterface bridge(Activity activity) {
        // The shadow hands back the object added with addJavascriptInterface under "app". The cast
        // fails if something else was registered under that name.
        return (WebViewInterface) shadowOf((WebView) activity.findViewById(R.id.webview_friends)).getJavascriptInterface("app");
    }

    /** Makes the call on another thread, as the WebView's JavaScript bridge does, then lets the main looper run. */
    private static void fromPage(Runnable call) throws InterruptedException {
        // A one-slot array lets the handler lambda store the error, since a lambda cannot assign a
        // local variable.
        Throwable[] thrown = new Throwable[1];
        Thread bridgeThread = new Thread(call, "JavaBridge");
        bridgeThread.setUncaughtExceptionHandler((t, e) -> thrown[0] = e);
        bridgeThread.start();
        // join waits for the call to end, so an error from the bridge thread fails this test
        // instead of being lost with the thread.
        bridgeThread.join();
        if (thrown[0] != null) throw new AssertionError(thrown[0]);
        // Work that the call posts to the main thread runs here, before the caller's assertions.
        AppHost.runLooper(50);
    }
}
