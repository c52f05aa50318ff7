package com.rentalix.touchmebaby.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.rentalix.touchmebaby.AppHost;
import com.rentalix.touchmebaby.ConfigActivity;
import com.rentalix.touchmebaby.R;
import com.rentalix.touchmebaby.util.UserAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class SignInActivityTest {

    @Before
    public void setUp() throws Exception {
        AppHost.server();
        AppHost.install();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5e1a7c0d2b9f4e36");
        AppHost.seedBaby(RuntimeEnvironment.getApplication(), 0, "Mina", "2024-3-5", 2);
    }

    @Test
    public void googleSignInFromSettingsRegistersNewUserAndSignOutClearsIt() throws Exception {
        String email = "mom" + System.nanoTime() + "@example.com";
        ConfigActivity config = Robolectric.buildActivity(ConfigActivity.class).setup().get();
        config.findViewById(R.id.lvLogAction).performClick();
        Intent toSignIn = shadowOf(config).getNextStartedActivity();
        assertEquals(SignInActivity.class.getName(), toSignIn.getComponent().getClassName());

        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class, toSignIn).setup().get();
        AppHost.runLooper(200);
        signIn.findViewById(R.id.sign_in_google_button).performClick();
        Intent chooser = shadowOf(signIn).getNextStartedActivity();
        assertEquals(GoogleSignInApi.ACTION_SIGN_IN, chooser.getAction());
        shadowOf(signIn).receiveResult(chooser, Activity.RESULT_OK, new Intent()
                .putExtra(GoogleSignInApi.EXTRA_ID, "g-" + email)
                .putExtra(GoogleSignInApi.EXTRA_ID_TOKEN, "token-" + email)
                .putExtra(GoogleSignInApi.EXTRA_EMAIL, email)
                .putExtra(GoogleSignInApi.EXTRA_DISPLAY_NAME, "Mina Mom")
                .putExtra(GoogleSignInApi.EXTRA_PHOTO_URL, "http://photos.example/mina.jpg"));
        waitUntil(signIn::isFinishing);

        // a new account: the server answers INSERT and the profile screen opens for the new member
        Intent toMyInfo = shadowOf(signIn).getNextStartedActivity();
        assertEquals(MyInfoActivity.class.getName(), toMyInfo.getComponent().getClassName());
        assertTrue(toMyInfo.getBooleanExtra("JOIN", false));
        assertTrue(signIn.isFinishing());
        String users = new String(Files.readAllBytes(new File("target/standin-data/users.txt").toPath()), StandardCharsets.UTF_8);
        assertTrue(users.contains("provider_id=google.com\tuser_email=" + email + "\tuser_name=Mina Mom\tphoto=http://photos.example/mina.jpg"));
        UserAuth auth = new UserAuth(signIn);
        assertTrue(auth.isLogin());
        assertEquals("Mina Mom", auth.getUsername());
        assertEquals(email, auth.getUseremail());
        assertEquals("google.com", auth.getProvider_id());

        // settings shows the signed-in name; signing out there clears the user
        config = Robolectric.buildActivity(ConfigActivity.class).setup().get();
        assertEquals("Mina Mom", ((TextView) config.findViewById(R.id.tvMyName)).getText().toString());
        config.findViewById(R.id.lvLogAction).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.runLooper(100);
        assertEquals(View.VISIBLE, config.findViewById(R.id.tvLogin).getVisibility());
        auth = new UserAuth(config);
        assertFalse(auth.isLogin());
        assertNull(auth.getUsername());
        assertNull(auth.getUserphoto());
    }

    @Test
    public void facebookAccountWithoutPhotoSignsInAndKnownUserDoesNotJoinAgain() throws Exception {
        String email = "dad" + System.nanoTime() + "@example.com";
        Intent facebookResult = new Intent()
                .putExtra(LoginManager.EXTRA_ACCESS_TOKEN, "fb-token-" + email)
                .putExtra(LoginManager.EXTRA_USER_ID, "fb-" + email)
                .putExtra(LoginManager.EXTRA_EMAIL, email)
                .putExtra(LoginManager.EXTRA_NAME, "Jun Dad");
        for (String expectedMethod : new String[] {"INSERT", "UPDATE"}) {
            SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class,
                    new Intent().putExtra("signType", "web")).setup().get();
            AppHost.runLooper(200);
            signIn.findViewById(R.id.sign_in_facebook_button).performClick();
            shadowOf(signIn).callOnActivityResult(LoginManager.REQUEST_CODE, Activity.RESULT_OK, facebookResult);
            waitUntil(signIn::isFinishing);

            assertTrue(expectedMethod, signIn.isFinishing());
            Intent next = shadowOf(signIn).getNextStartedActivity();
            if (expectedMethod.equals("INSERT")) {
                assertEquals(MyInfoActivity.class.getName(), next.getComponent().getClassName());
            } else {
                assertNull(next);
            }
            UserAuth auth = new UserAuth(signIn);
            assertEquals("Jun Dad", auth.getUsername());
            assertEquals("facebook.com", auth.getProvider_id());
            auth.logout();
        }
        String users = new String(Files.readAllBytes(new File("target/standin-data/users.txt").toPath()), StandardCharsets.UTF_8);
        assertTrue(users.contains("provider_id=facebook.com\tuser_email=" + email + "\tuser_name=Jun Dad\tphoto=\t"));
    }

    /** Runs the main looper until the condition holds (the server's answer has been handled), at most 10 s. */
    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            AppHost.runLooper(100);
        }
    }
}
