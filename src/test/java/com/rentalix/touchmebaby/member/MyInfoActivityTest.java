/*
 * Robolectric tests of the profile screen, MyInfoActivity, run against the server started in
 * setUp. The first test picks an album photo, crops it, sends a new nickname, then checks the
 * server's user row, the stored file, UserAuth and ConfigActivity. The second checks that
 * nicknames outside 2 to 15 characters are refused with a toast and not stored. The third checks
 * that a denied camera permission is not requested again on resume. Each test starts from a new
 * Facebook user signed in through Firebase, and results that arrive later are polled on the main
 * looper.
 */
package com.rentalix.touchmebaby.member;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.rentalix.touchmebaby.AppHost;
import com.rentalix.touchmebaby.ConfigActivity;
import com.rentalix.touchmebaby.R;
import com.rentalix.touchmebaby.util.UserAuth;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyInfoActivityTest {
    /**
     * The address is unique per test, so a search of the shared users file finds only this test's
     * row.
     */
    private String email;

    @Before
    public void setUp() throws Exception {
        AppHost.server();
        AppHost.install();
        // Seeds baby 0, so screens that read the shown baby have data.
        AppHost.seedBaby(RuntimeEnvironment.getApplication(), 0, "Mina", "2024-3-5", 2);
        email = "mom" + System.nanoTime() + "@example.com";
        // "Mina Mom" becomes the stored user name, which the profile screen shows as the starting
        // nickname.
        signInWithFacebook(email, "Mina Mom");
    }

    @Test
    public void nicknameAndCroppedPhotoAreSentStoredAndShown() throws Exception {
        // The profile screen is reached by tapping the name on ConfigActivity, so it is built from
        // the intent the app itself starts.
        ConfigActivity config = Robolectric.buildActivity(ConfigActivity.class).setup().get();
        config.findViewById(R.id.tvMyName).performClick();
        Intent toMyInfo = shadowOf(config).getNextStartedActivity();
        MyInfoActivity myInfo = Robolectric.buildActivity(MyInfoActivity.class, toMyInfo).setup().get();
        EditText name = myInfo.findViewById(R.id.et_nickname);
        assertEquals("Mina Mom", name.getText().toString());

        // the photo: album, then the crop screen
        myInfo.findViewById(R.id.ivCamera).performClick();
        // The latest dialog is the photo source chooser, and its library button starts an
        // ACTION_PICK intent.
        Dialog choose = ShadowDialog.getLatestDialog();
        choose.findViewById(R.id.dialog_photo_btn_library).performClick();
        Intent pick = shadowOf(myInfo).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The pick is answered with a 300x200 PNG. The activity then starts the uCrop screen with
        // that file.
        shadowOf(myInfo).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture(myInfo, 300, 200))));
        Intent crop = shadowOf(myInfo).getNextStartedActivity();
        assertEquals(UCropActivity.class.getName(), crop.getComponent().getClassName());
        // Building UCropActivity from the crop intent and passing its result code and intent back
        // to the profile screen acts as the user finishing the crop.
        Activity cropScreen = Robolectric.buildActivity(UCropActivity.class, crop).setup().get();
        shadowOf(myInfo).receiveResult(crop, shadowOf(cropScreen).getResultCode(), shadowOf(cropScreen).getResultIntent());

        // "Mina" has 4 characters, inside the accepted 2 to 15.
        name.setText("Mina");
        myInfo.findViewById(R.id.iv_done).performClick();
        // The screen finishes only after the server's answer is handled, so waitUntil pumps the
        // looper until then.
        waitUntil(myInfo::isFinishing);

        assertEquals(myInfo.getString(R.string.profile_update_success), latestToastText());
        String users = new String(Files.readAllBytes(new File("target/standin-data/users.txt").toPath()), StandardCharsets.UTF_8);
        // The row starts at this user's email and ends at the next newline.
        String row = users.substring(users.indexOf("user_email=" + email));
        row = row.substring(0, row.indexOf('\n'));
        // The trailing tab makes this an exact match, so the old name "Mina Mom" would not pass.
        assertTrue(row, row.contains("user_name=Mina\t"));
        // Captures the photo URL the server stored. The part after its last slash is the name of
        // the uploaded file under the server's files folder.
        String photoUrl = row.replaceAll(".*\tphoto=(http://service.example/files/profile_[^\t]*\\.jpg).*", "$1");
        File stored = new File("target/standin-data/files", photoUrl.substring(photoUrl.lastIndexOf('/') + 1));
        Bitmap sent = android.graphics.BitmapFactory.decodeFile(stored.getPath());
        // The source was 300x200, so a 128x128 file shows that the cropped image was sent, not the
        // original.
        assertEquals(128, sent.getWidth());
        assertEquals(128, sent.getHeight());

        // UserAuth must now hold the same name and photo URL as the server row.
        UserAuth auth = new UserAuth(myInfo);
        assertEquals("Mina", auth.getUsername());
        assertEquals(photoUrl, auth.getUserphoto());
        // A fresh ConfigActivity reads the new name from storage.
        config = Robolectric.buildActivity(ConfigActivity.class).setup().get();
        assertEquals("Mina", ((TextView) config.findViewById(R.id.tvMyName)).getText().toString());
        ImageView photo = config.findViewById(R.id.ivMyPhoto);
        // Glide cross-fades from the placeholder to the picture it fetched from the server
        waitUntil(() -> photo.getDrawable() instanceof TransitionDrawable);
        // waitUntil gives up quietly after 10 s, so this assertion is what reports the failure.
        assertTrue(photo.getDrawable() instanceof TransitionDrawable);
    }

    @Test
    public void nicknameShorterThanTwoOrLongerThanFifteenIsRefused() throws Exception {
        // Built without an intent, because a refused nickname never reaches the server.
        MyInfoActivity myInfo = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
        EditText name = myInfo.findViewById(R.id.et_nickname);

        // One character gives the "too short" toast.
        name.setText("M");
        myInfo.findViewById(R.id.iv_done).performClick();
        assertEquals(myInfo.getString(R.string.profile_name_short), latestToastText());

        // This name has 16 characters, one over the limit, so it gives the "too long" toast.
        name.setText("Mina's mom Seoul");
        myInfo.findViewById(R.id.iv_done).performClick();
        assertEquals(myInfo.getString(R.string.profile_name_long), latestToastText());

        // After 500 ms of looper time the screen is still open and the stored name is still the
        // one from sign-in, so neither refusal was saved.
        AppHost.runLooper(500);
        assertFalse(myInfo.isFinishing());
        assertEquals("Mina Mom", new UserAuth(myInfo).getUsername());
    }

    @Test
    public void aDeniedPermissionIsNotAskedForAgainWhenTheScreenResumes() {
        // With CAMERA denied, setup() makes the activity ask for it.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        ActivityController<MyInfoActivity> controller = Robolectric.buildActivity(MyInfoActivity.class).setup();
        MyInfoActivity myInfo = controller.get();
        ShadowActivity.PermissionsRequest asked = shadowOf(myInfo).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.CAMERA}, asked.requestedPermissions);

        // the prompt closes with a denial and the screen comes back
        myInfo.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        // Pausing and resuming runs the resume path again after the denial.
        controller.pause().resume();
        // The same request object is still the last one, which shows that no new permission
        // request was made.
        assertSame(asked, shadowOf(myInfo).getLastRequestedPermission());
    }

    /** Signs in through Firebase with a Facebook token, as SignInActivity does once Facebook answers. */
    private static void signInWithFacebook(String email, String name) throws InterruptedException {
        // The token's values come from the email, so each test signs in a distinct Facebook user.
        AccessToken token = new AccessToken("fb-token-" + email, "fb-" + email, email, name, null);
        AccessToken.setCurrentAccessToken(token);
        FirebaseAuth.getInstance().signInWithCredential(FacebookAuthProvider.getCredential(token.getToken()));
        // Gives the sign-in's callbacks 50 ms of main looper time to complete.
        AppHost.runLooper(50);
    }

    private static File picture(Activity activity, int width, int height) throws Exception {
        // A single-color bitmap written as album.png in the cache folder; each call overwrites the
        // same file.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(240, 180, 120));
        File file = new File(activity.getCacheDir(), "album.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static String latestToastText() {
        // The app's toasts use their own layout, so the text is read from the tvMessages view
        // inside the toast.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tvMessages)).getText().toString();
    }

    /** Runs the main looper until the condition holds (the server's answer has been handled), at most 10 s. */
    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // 100 rounds of 100 ms makes at most 10 s. The method returns without failing if the
        // condition never holds.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            AppHost.runLooper(100);
        }
    }
}
