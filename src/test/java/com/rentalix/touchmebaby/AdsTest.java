/*
 * Checks when the app's screens ask for banner ads and that a load that fails leaves each screen
 * running. setUp starts the local server, installs the package, seeds one baby and signs in a
 * user. Each test first writes the banner settings through bannerSettings and then opens screens
 * through open. open attaches countRequests to a screen's AdView before its answers run on the
 * main looper. Every request is answered with a failure, so the count of onAdFailedToLoad calls
 * equals the count of ad requests. The last test counts the AppOpenManager's onStart calls as
 * screens come to the foreground.
 */
package com.rentalix.touchmebaby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.rentalix.touchmebaby.util.AppOpenManager;
import com.rentalix.touchmebaby.util.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /**
     * The banner type keys that bannerSettings sets, every one to the same Y or N value.
     */
    private static final String[] AD_TYPES = {"BANNER_BOTTOM_MAIN", "BANNER_BOTTOM_HISTOR", "SQUARE_DIALOG", "BANNER_FRIENDS", "BANNER_SUPPORTS"};
    private Application app;

    @Before
    public void setUp() throws Exception {
        // The server must be routing the app's http hosts before anything goes to the network, and
        // install gives the package its signature, permissions and device id.
        AppHost.server();
        app = AppHost.install();
        AppHost.seedBaby(app, 0, "Mina", "2024-3-5", 2);
        Util.getPrefIsAppFirstExec(app);
        // Gives the screens a signed-in user: a current Facebook access token and a Firebase
        // sign-in with that token, and the looper run that follows gives the sign-in's callbacks
        // time to arrive.
        AccessToken token = new AccessToken("fb-token-mom", "fb-mom", "mom@example.com", "Mina Mom", null);
        AccessToken.setCurrentAccessToken(token);
        FirebaseAuth.getInstance().signInWithCredential(FacebookAuthProvider.getCredential(token.getToken()));
        AppHost.runLooper(50);
    }

    @Test
    public void eachBannerIsRequestedWhereTheServerAllowsItAndItsFailureLeavesTheScreenWorking() throws Exception {
        bannerSettings("Y");

        Screen history = open(HistoryActivity.class, new Intent());
        // A count of 1 means the screen made exactly one banner request while it opened.
        assertEquals(1, history.requests[0]);
        assertEquals(View.VISIBLE, history.activity.findViewById(R.id.adLayout).getVisibility());
        Screen calendar = open(DiaryCalendarActivity.class, new Intent());
        assertEquals(1, calendar.requests[0]);
        assertEquals(View.VISIBLE, calendar.activity.findViewById(R.id.adLayout).getVisibility());
        Screen support = open(SuggestActivity.class, new Intent());
        assertEquals(1, support.requests[0]);
        // The URL extra picks the page FriendsActivity loads, and the last assertion checks that
        // the web view loaded start_friends.htm.
        Screen friends = open(FriendsActivity.class, new Intent().putExtra("URL", "FRIENDS_MAIN"));
        assertEquals(1, friends.requests[0]);
        // the page asks for its banner: shown and requested again
        ((FriendsActivity) friends.activity).setBanner("on");
        AppHost.runLooper(50);
        // 2 is the request made on opening plus the one that setBanner("on") triggered.
        assertEquals(2, friends.requests[0]);
        assertEquals(View.VISIBLE, friends.activity.findViewById(R.id.adLayout).getVisibility());

        // Each failed load was also passed to the screen's own listener, so no screen may have
        // finished because of it.
        for (Screen screen : Arrays.asList(history, calendar, support, friends)) {
            assertFalse(screen.activity.getClass().getSimpleName(), screen.activity.isFinishing());
        }
        assertTrue(shadowOf((WebView) friends.activity.findViewById(R.id.webview_friends)).getLastLoadedUrl().contains("start_friends.htm"));
    }

    @Test
    public void noBannerIsRequestedWhenTheServerSaysNoOrAdsAreHiddenForToday() throws Exception {
        bannerSettings("N");
        assertNoBanners();

        bannerSettings("Y");
        // The key is today's date as eight yyyyMMdd digits, and the Boolean cast picks the setPref
        // overload that stores a boolean.
        Util.setPref(app, "NO_AD_FILE", new SimpleDateFormat("yyyyMMdd").format(new Date()), (Boolean) true);
        assertNoBanners();
    }

    @Test
    public void theHomeBannerAndTheQuitDialogsSquareAdAreRequestedWhenAllowed() throws Exception {
        bannerSettings("Y");
        // The counting listener goes in before visible() and before the looper run that follows,
        // so the home banner's answer is still counted.
        ActivityController<MainActivity2> controller = Robolectric.buildActivity(MainActivity2.class).create().start().postCreate(null).resume();
        int[] requests = countRequests(controller.get().findViewById(R.id.adView));
        controller.visible();
        AppHost.runLooper(100);
        MainActivity2 home = controller.get();
        assertEquals(1, requests[0]);
        assertFalse(home.isFinishing());

        // back: the quit dialog; its square ad only comes with the plain quit prompt
        home.onBackPressed();
        // The dialog that back pressed open is the latest one.
        Dialog quit = ShadowDialog.getLatestDialog();
        assertTrue(quit.isShowing());
        ViewGroup square = quit.findViewById(R.id.adViewCommonDialog);
        // The dialog's text decides the case. With the plain quit_message prompt the square ad
        // holder must be visible and hold one view; with any other text it must be GONE and empty.
        boolean plainPrompt = ((TextView) quit.findViewById(R.id.TV_common_content)).getText().toString().equals(home.getString(R.string.quit_message));
        assertEquals(plainPrompt ? View.VISIBLE : View.GONE, square.getVisibility());
        assertEquals(plainPrompt ? 1 : 0, square.getChildCount());
        // Lets the square ad's request run, then cancels the dialog so the home screen stays open.
        AppHost.runLooper(100);
        quit.findViewById(R.id.But_common_cancel).performClick();
    }

    @Test
    public void theAppOpenManagerHearsEachComingToTheForeground() throws Exception {
        // The manager is built before any screen opens, so the first screen's start is counted.
        CountingAppOpenManager manager = new CountingAppOpenManager(app);
        ActivityController<InfoActivity> first = Robolectric.buildActivity(InfoActivity.class).setup();
        AppHost.runLooper(50);
        assertEquals(1, manager.starts);
        // Pausing and stopping the only screen sends the app to the background, so setting up the
        // second screen is a new coming to the foreground and starts reaches 2.
        first.pause().stop();
        ActivityController<InfoActivity> second = Robolectric.buildActivity(InfoActivity.class).setup();
        AppHost.runLooper(50);
        assertEquals(2, manager.starts);
        assertFalse(second.get().isFinishing());
    }

    /**
     * Opens the same four screens as the first test; every banner layout checked must be GONE and
     * every request count 0.
     */
    private void assertNoBanners() throws Exception {
        Screen history = open(HistoryActivity.class, new Intent());
        assertEquals(View.GONE, history.activity.findViewById(R.id.adLayout).getVisibility());
        Screen calendar = open(DiaryCalendarActivity.class, new Intent());
        assertEquals(View.GONE, calendar.activity.findViewById(R.id.adLayout).getVisibility());
        Screen support = open(SuggestActivity.class, new Intent());
        // SMART_MAIN is a different page from the first test, and setBanner("on") must still not
        // bring a banner back.
        Screen friends = open(FriendsActivity.class, new Intent().putExtra("URL", "SMART_MAIN"));
        ((FriendsActivity) friends.activity).setBanner("on");
        AppHost.runLooper(50);
        assertEquals(View.GONE, friends.activity.findViewById(R.id.adLayout).getVisibility());
        for (Screen screen : Arrays.asList(history, calendar, support, friends)) {
            assertEquals(screen.activity.getClass().getSimpleName(), 0, screen.requests[0]);
        }
    }

    /** The banner settings as SplashActivity stores the server's check_banner answer, every type set to isView. */
    private void bannerSettings(String isView) {
        // The ad view list holds BANNER_BOTTOM_MAIN only for "Y" and is stored empty for any other
        // value.
        ArrayList<String> adViewList = new ArrayList<>();
        for (String type : AD_TYPES) {
            // The settings file name is the banner file key with "ADMOB" appended.
            Util.setPref(app, Util.PREF_BANNER.FILE_KEY + "ADMOB", type, isView);
        }
        if (isView.equals("Y")) adViewList.add("BANNER_BOTTOM_MAIN");
        Util.setAdViewPref(app, adViewList);
    }

    /**
     * Pairs an opened screen with the live request count that its banner listener raises.
     */
    private static class Screen {
        Activity activity;
        int[] requests;
    }

    /** Opens a screen, counting the ad requests its banner makes from the start on. */
    private static Screen open(Class<? extends Activity> type, Intent intent) throws Exception {
        // Only create() runs before the counter is attached, so requests made from start or resume
        // are counted.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).create();
        Screen screen = new Screen();
        screen.requests = countRequests(controller.get().findViewById(R.id.adView));
        screen.activity = controller.start().postCreate(null).resume().visible().get();
        AppHost.runLooper(100);
        return screen;
    }

    /**
     * Counts the answers the ad stand-in gives an AdView (it answers each request with "no fill"), passing each on
     * to the screen's own listener. Call it before the main looper runs the answers.
     */
    private static int[] countRequests(AdView adView) throws Exception {
        // Reads AdView's adListener field by reflection to keep the screen's own listener. A
        // missing field throws NoSuchFieldException out of the test.
        Field field = AdView.class.getDeclaredField("adListener");
        field.setAccessible(true);
        AdListener screens = (AdListener) field.get(adView);
        // A one-element array so the listener can raise the count and the caller can read it
        // later.
        int[] count = {0};
        // The replacement overrides only onAdFailedToLoad, so no other ad callback reaches the
        // screen's listener.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                count[0]++;
                // The screen may have set no listener, in which case the failure is only counted.
                if (screens != null) screens.onAdFailedToLoad(adError);
            }
        });
        return count;
    }

    /** An AppOpenManager that counts the onStart calls its lifecycle adapter makes. */
    private static class CountingAppOpenManager extends AppOpenManager {
        int starts;

        CountingAppOpenManager(Application application) {
            super(application);
        }

        @Override
        public void onStart() {
            // Counts the start first, then keeps the manager's own handling by calling super.
            starts++;
            super.onStart();
        }
    }
}
