/*
 * Exercises the settings screen against a baby with id 0, which setUp seeds after AppHost.server
 * and AppHost.install. The first area is unit choices, stored through Util and read back by the
 * growth and feeding screens. The second is the push flag, kept as BBS_PUSH in a preferences file
 * named per baby id. The last two are Google sign-in and sign-out, as FirebaseAuth reports the
 * user, and the buttons that start other screens or outside intents. Started activities are taken
 * from the application shadow's queue, and the open helper follows them to build the next screen
 * with the intent it was given.
 */
package com.rentalix.touchmebaby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.firebase.auth.FirebaseAuth;
import com.rentalix.touchmebaby.member.SignInActivity;
import com.rentalix.touchmebaby.util.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Settings, opened from the home screen: units, push per baby, sign-in state and the links. */
@RunWith(RobolectricTestRunner.class)
public class ConfigActivityTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        AppHost.server();
        app = AppHost.install();
        // Baby 0 is the only baby unless a test seeds more, and its preferences file is
        // BabyTouch_BabyInfo0.
        AppHost.seedBaby(app, 0, "Mina", "2023-3-14", 2);
    }

    @Test
    public void unitsAndPushChosenInSettingsAreKeptAndShownByTheRecordScreens() throws Exception {
        Activity home = Robolectric.buildActivity(MainActivity2.class).setup().get();
        // Runs 1500 ms of looper time on the home screen before tapping the config button; open
        // then waits further for the started settings screen.
        AppHost.runLooper(1500);
        home.findViewById(R.id.main_btn_config).performClick();
        ConfigActivity config = open(home, ConfigActivity.class).setup().get();

        // Each choice moves one unit system from 0 to 1: weight to lb, length to inch and fluid to
        // oz, as the asserts below read back.
        touch(config.findViewById(R.id.rb_lb));
        touch(config.findViewById(R.id.rb_inch));
        touch(config.findViewById(R.id.rb_oz));
        ((CheckBox) config.findViewById(R.id.chkPush)).performClick();

        assertEquals(1, Util.getWeightUnitSystem(app));
        assertEquals(1, Util.getLengthUnitSystem(app));
        assertEquals(1, Util.getFluidUnitSystem(app));
        // Push is stored per baby: clearing the box writes N into the preferences file of baby 0,
        // the one shown.
        assertEquals("N", app.getSharedPreferences("BabyTouch_BabyInfo0", 0).getString("BBS_PUSH", ""));
        assertEquals(app.getString(R.string.push_msg_N), toastText());

        // These record screens are built after the choices were stored, so their unit labels show
        // lb, inch and oz without any extra step.
        Activity growth = Robolectric.buildActivity(GrowthActivity.class).setup().get();
        assertEquals("lb", ((TextView) growth.findViewById(R.id.weight_unit)).getText().toString());
        assertEquals("inch", ((TextView) growth.findViewById(R.id.height_unit)).getText().toString());
        Activity feeding = Robolectric.buildActivity(FeedingActivity2.class).setup().get();
        assertEquals("oz", ((TextView) feeding.findViewById(R.id.unit_text)).getText().toString());

        // The screen opens again with the stored choices.
        ConfigActivity again = Robolectric.buildActivity(ConfigActivity.class).setup().get();
        assertTrue(((CompoundButton) again.findViewById(R.id.rb_lb)).isChecked());
        assertTrue(((CompoundButton) again.findViewById(R.id.rb_oz)).isChecked());
        assertFalse(((CheckBox) again.findViewById(R.id.chkPush)).isChecked());
    }

    @Test
    public void pushIsKeptPerBabyAndTurnsBackOn() {
        // Seeding a second baby makes it the one shown, as the write to BabyTouch_BabyInfo1 below
        // proves, and its push starts checked.
        AppHost.seedBaby(app, 1, "Joon", "2024-1-2", 1);
        ConfigActivity config = Robolectric.buildActivity(ConfigActivity.class).setup().get();
        CheckBox push = config.findViewById(R.id.chkPush);
        assertTrue(push.isChecked());
        push.performClick();
        assertEquals("N", app.getSharedPreferences("BabyTouch_BabyInfo1", 0).getString("BBS_PUSH", ""));

        // Switching the shown baby to 0 reopens the screen with baby 0's own flag, still on, since
        // only baby 1's flag was cleared.
        Util.setShowBabyID(app, 0);
        config = Robolectric.buildActivity(ConfigActivity.class).setup().get();
        assertTrue(((CheckBox) config.findViewById(R.id.chkPush)).isChecked());

        // Back on baby 1 the box reflects the stored N, and clicking it again writes Y with the
        // matching toast.
        Util.setShowBabyID(app, 1);
        config = Robolectric.buildActivity(ConfigActivity.class).setup().get();
        push = config.findViewById(R.id.chkPush);
        assertFalse(push.isChecked());
        push.performClick();
        assertEquals("Y", app.getSharedPreferences("BabyTouch_BabyInfo1", 0).getString("BBS_PUSH", ""));
        assertEquals(app.getString(R.string.push_msg_Y), toastText());
    }

    @Test
    public void signInShowsTheNameAndSignOutAsksThenShowsTheSignInLinkAgain() throws Exception {
        ActivityController<ConfigActivity> controller = Robolectric.buildActivity(ConfigActivity.class).setup();
        ConfigActivity config = controller.get();
        // No user is signed in at first, so the sign-in link is shown.
        assertEquals(View.VISIBLE, config.findViewById(R.id.tvLogin).getVisibility());

        config.findViewById(R.id.tvLogin).performClick();
        ActivityController<SignInActivity> signInController = open(config, SignInActivity.class).setup();
        SignInActivity signIn = signInController.get();
        signIn.findViewById(R.id.sign_in_google_button).performClick();
        // The Google button starts the account picker for a result, and the test answers it with a
        // fake account's extras in place of a real picker.
        Intent chooser = shadowOf(signIn).getNextStartedActivityForResult().intent;
        shadowOf(signIn).receiveResult(chooser, Activity.RESULT_OK, new Intent()
                .putExtra(GoogleSignInApi.EXTRA_ID, "g-1001")
                .putExtra(GoogleSignInApi.EXTRA_ID_TOKEN, "token-1001")
                .putExtra(GoogleSignInApi.EXTRA_EMAIL, "mina.mom@example.com")
                .putExtra(GoogleSignInApi.EXTRA_DISPLAY_NAME, "Mina Mom")
                .putExtra(GoogleSignInApi.EXTRA_PHOTO_URL, "http://service.example/photo/mina.jpg"));
        // Sign-in finishes asynchronously, so the looper runs in 200 ms steps, at most 50 times
        // (10 s), until the sign-in screen is finishing.
        for (int i = 0; i < 50 && !signIn.isFinishing(); i++) AppHost.runLooper(200);
        assertTrue(signIn.isFinishing());

        // Pausing and resuming makes the settings screen read the signed-in user again, which
        // shows the display name and hides the link.
        controller.pause().resume();
        TextView name = config.findViewById(R.id.tvMyName);
        assertEquals(View.VISIBLE, name.getVisibility());
        assertEquals("Mina Mom", name.getText().toString());
        assertEquals(View.GONE, config.findViewById(R.id.tvLogin).getVisibility());

        // Cancel keeps the user; OK signs out.
        config.findViewById(R.id.tvLogout).performClick();
        // The negative button must leave the user signed in.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(FirebaseAuth.getInstance().getCurrentUser());
        // The account row also asks before signing out, and its dialog message is checked before
        // confirming.
        config.findViewById(R.id.lvLogAction).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.prompt_signout_message), shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Confirming clears FirebaseAuth's user, and the screen swaps back to the sign-in link at
        // once, with no resume needed.
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(View.VISIBLE, config.findViewById(R.id.tvLogin).getVisibility());
        assertEquals(View.GONE, name.getVisibility());
        assertEquals(app.getString(R.string.prompt_signout_result), toastText());
        // The account row now leads to sign-in again.
        config.findViewById(R.id.lvLogAction).performClick();
        assertEquals(SignInActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theVersionIsShownAndTheLinksOpenSupportStoreShareBlogAndBackup() {
        // Registers a share target for text/plain sends so the share button has an app to aim at.
        ActivityInfo talk = new ActivityInfo();
        talk.packageName = "com.kakao.talk";
        talk.name = "com.kakao.talk.ShareActivity";
        ResolveInfo resolve = new ResolveInfo();
        resolve.activityInfo = talk;
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), resolve);
        ConfigActivity config = Robolectric.buildActivity(ConfigActivity.class).setup().get();
        assertEquals(app.getString(R.string.app_name) + " v2.8.6", ((TextView) config.findViewById(R.id.tvAppVersion)).getText().toString());

        config.findViewById(R.id.info_btn_sendmail).performClick();
        // Each getNextStartedActivity call takes the next started intent off the application's
        // queue, so every click is checked against its own intent.
        assertEquals(SuggestActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        config.findViewById(R.id.info_btn_rateapp).performClick();
        assertEquals("market://details?id=com.rentalix.touchmebaby", shadowOf(app).getNextStartedActivity().getDataString());
        config.findViewById(R.id.info_btn_shareapp).performClick();
        // The share button starts a wrapping intent. The send itself sits in its EXTRA_INTENT,
        // addressed to the registered component, with text that starts with the share message.
        Intent share = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(new ComponentName("com.kakao.talk", "com.kakao.talk.ShareActivity"), share.getComponent());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(app.getString(R.string.txt_share_app_txt)));
        config.findViewById(R.id.info_btn_openblog).performClick();
        assertEquals(app.getString(R.string.open_blog_uri), shadowOf(app).getNextStartedActivity().getDataString());
        config.findViewById(R.id.info_btn_backup).performClick();
        assertEquals(BackupActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The bottom bar's home button finishes settings rather than starting a screen.
        config.findViewById(R.id.down_navi_home_btn).performClick();
        assertTrue(config.isFinishing());
    }

    /** Follows the screen the activity started (waiting for the home tiles' timer) and builds it. */
    private <T extends Activity> ActivityController<T> open(Activity from, Class<T> type) throws InterruptedException {
        Intent next = null;
        // Up to 20 rounds of 100 ms looper time, two seconds at most, so a screen started after a
        // delay is still found.
        for (int i = 0; i < 20 && next == null; i++) {
            AppHost.runLooper(100);
            next = shadowOf(app).getNextStartedActivity();
            // Intents for other screens are dropped until one of the wanted class turns up; if the
            // queue empties first, the outer loop runs more looper time.
            while (next != null && !next.getComponent().getClassName().equals(type.getName())) {
                next = shadowOf(app).getNextStartedActivity();
            }
        }
        assertNotNull(type.getSimpleName() + " was not started", next);
        // Building with the captured intent hands the new screen any extras the caller set.
        return Robolectric.buildActivity(type, next);
    }

    /** A finger on the view and off again, as the radio buttons get it. */
    private static void touch(View view) {
        // A down, then an up 10 ms later at the same point, so the view sees touch events rather
        // than a click call.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
        // Idles the main looper so work posted by the touch handling runs before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String toastText() {
        Toast toast = ShadowToast.getLatestToast();
        // The message sits in the toast's custom view under tvMessages, so it is read from there.
        return ((TextView) toast.getView().findViewById(R.id.tvMessages)).getText().toString();
    }
}
