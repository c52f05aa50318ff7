/*
 * Robolectric tests of SignInActivity against the server. Google sign-in reached from
 * SuggestActivity registers a new user and opens MyInfoActivity as a join. A Facebook account
 * without a photo is inserted on its first sign-in and updated on the second, and the profile is
 * opened only the first time. Provider answers are fed back as activity results carrying the
 * GoogleSignInApi or LoginManager extras. The tests then check the server's users file and what
 * UserAuth stored. logout is checked to clear the user.
 */
package com.rentalix.touchmebaby.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.rentalix.touchmebaby.AppHost;
import com.rentalix.touchmebaby.R;
import com.rentalix.touchmebaby.SuggestActivity;
import com.rentalix.touchmebaby.util.UserAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
        AppHost.seedBaby(RuntimeEnvironment.getApplication(), 0, "Mina", "2024-3-5", 2);
    }

    @Test
    public void googleSignInFromSupportRegistersANewUserWhoGoesOnToTheProfile() throws Exception {
        // A fresh address guarantees the server treats this account as new.
        String email = "mom" + System.nanoTime() + "@example.com";
        // With no one signed in, SuggestActivity starts SignInActivity straight away.
        SuggestActivity support = Robolectric.buildActivity(SuggestActivity.class).setup().get();
        Intent toSignIn = shadowOf(support).getNextStartedActivity();
        assertEquals(SignInActivity.class.getName(), toSignIn.getComponent().getClassName());

        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class, toSignIn).setup().get();
        // Lets work queued during setup run before the button is clicked.
        AppHost.runLooper(200);
        signIn.findViewById(R.id.sign_in_google_button).performClick();
        Intent chooser = shadowOf(signIn).getNextStartedActivity();
        assertEquals(GoogleSignInApi.ACTION_SIGN_IN, chooser.getAction());
        // The result carries what the Google chooser returns: id, token, email, display name and
        // photo URL.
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
        // JOIN marks the profile screen as opened for a new member.
        assertTrue(toMyInfo.getBooleanExtra("JOIN", false));
        String users = new String(Files.readAllBytes(new File("target/standin-data/users.txt").toPath()), StandardCharsets.UTF_8);
        // The row keeps its fields in this order, separated by tabs, with the provider taken from
        // the sign-in type.
        assertTrue(users.contains("provider_id=google.com\tuser_email=" + email + "\tuser_name=Mina Mom\tphoto=http://photos.example/mina.jpg"));
        UserAuth auth = new UserAuth(signIn);
        assertTrue(auth.isLogin());
        assertEquals("Mina Mom", auth.getUsername());
        assertEquals("http://photos.example/mina.jpg", auth.getUserphoto());
        assertEquals(email, auth.getUseremail());
        assertEquals("google.com", auth.getProvider_id());
        MyInfoActivity myInfo = Robolectric.buildActivity(MyInfoActivity.class, toMyInfo).setup().get();
        assertEquals("Mina Mom", ((TextView) myInfo.findViewById(R.id.et_nickname)).getText().toString());

        // support now opens for the signed-in user
        assertFalse(Robolectric.buildActivity(SuggestActivity.class).setup().get().isFinishing());
    }

    @Test
    public void facebookAccountWithoutPhotoSignsInAndKnownUserDoesNotJoinAgain() throws Exception {
        String email = "dad" + System.nanoTime() + "@example.com";
        Intent facebookResult = new Intent()
                .putExtra(LoginManager.EXTRA_ACCESS_TOKEN, "fb-token-" + email)
                .putExtra(LoginManager.EXTRA_USER_ID, "fb-" + email)
                .putExtra(LoginManager.EXTRA_EMAIL, email)
                .putExtra(LoginManager.EXTRA_NAME, "Jun Dad");
        // The same Facebook answer is used twice. The first round creates the user and the second
        // finds it, and the label only names the round in assertion messages.
        for (String expectedMethod : new String[] {"INSERT", "UPDATE"}) {
            SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class,
                    new Intent().putExtra("signType", "web")).setup().get();
            AppHost.runLooper(200);
            signIn.findViewById(R.id.sign_in_facebook_button).performClick();
            // Facebook's answer is delivered directly under LoginManager.REQUEST_CODE, because no
            // started activity is checked for it.
            shadowOf(signIn).callOnActivityResult(LoginManager.REQUEST_CODE, Activity.RESULT_OK, facebookResult);
            waitUntil(signIn::isFinishing);

            assertTrue(expectedMethod, signIn.isFinishing());
            Intent next = shadowOf(signIn).getNextStartedActivity();
            if (expectedMethod.equals("INSERT")) {
                assertEquals(MyInfoActivity.class.getName(), next.getComponent().getClassName());
            } else {
                // A known user gets no follow-up screen.
                assertNull(next);
            }
            UserAuth auth = new UserAuth(signIn);
            assertEquals("Jun Dad", auth.getUsername());
            assertEquals("facebook.com", auth.getProvider_id());
            // signing out clears the user
            auth.logout();
            UserAuth after = new UserAuth(signIn);
            assertFalse(after.isLogin());
            assertNull(after.getUsername());
        }
        String users = new String(Files.readAllBytes(new File("target/standin-data/users.txt").toPath()), StandardCharsets.UTF_8);
        // "photo=" followed directly by a tab means an empty photo field for an account without a
        // picture.
        assertTrue(users.contains("provider_id=facebook.com\tuser_email=" + email + "\tuser_name=Jun Dad\tphoto=\t"));
    }

    /** Runs the main looper until the condition holds (the server's answer has been handled), at most 10 s. */
    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // At most 100 rounds of 100 ms. The method returns without failing, and the caller asserts
        // afterwards.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            AppHost.runLooper(100);
        }
    }
}
