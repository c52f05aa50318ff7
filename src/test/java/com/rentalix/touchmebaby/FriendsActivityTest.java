/*
 * Robolectric tests, with native graphics so bitmaps really encode and decode, for the app's web
 * screens. FriendsActivity maps its "URL" extra to a page and loads it in a WebView whose user
 * agent carries the signed-in account and the seeded baby; SuggestActivity does the same for
 * support and needs a sign-in. setUp starts AppHost.server(), installs the app and seeds baby 0.
 * The helper fetch sends requests with the WebView's user agent and requires HTTP 200. The tests
 * sign in through Firebase with a Facebook token, then check loaded URLs, user agent fields, the
 * file chooser path through the photo dialog, album pick and uCrop, and how WebViewClient errors
 * are handled.
 */
package com.rentalix.touchmebaby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.view.WindowManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.rentalix.touchmebaby.util.ChromeClient;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FriendsActivityTest {

    @Before
    public void setUp() throws Exception {
        // Started first so page loads and fetch() calls get answers.
        AppHost.server();
        AppHost.install();
        AppHost.seedBaby(RuntimeEnvironment.getApplication(), 0, "Mina", "2024-3-5", 2);
    }

    @Test
    public void eachCommunityPageLoadsFromTheServerWithTheAppsUserAgent() throws Exception {
        // Signs in before any screen is built, so the user agent carries this email and name.
        signInWithFacebook("mom@example.com", "Mina Mom");
        // Each row holds the extra's value, the page address expected before "?ts=", and text the
        // fetched page must contain. MOMSHOP_MAIN loads the same page as INFO_MAIN.
        String[][] pages = {
                {"FRIENDS_MAIN", "http://webapp.example/apps/_baby_wap/start_friends.htm", "<title>Friends</title>"},
                {"SMART_MAIN", "http://webapp.example/apps/_baby_wap/start_smartmom.htm", "<title>Smart mom</title>"},
                {"INFO_MAIN", "http://webapp.example/apps/_baby_wap/start_appinfo.htm", "<title>Notices</title>"},
                {"MOMSHOP_MAIN", "http://webapp.example/apps/_baby_wap/start_appinfo.htm", "<title>Notices</title>"},
                {"PDFPUB_MAIN", "http://webapp.example/apps/_baby_wap/start_pdfpub.htm", "<title>Diary book</title>"},
        };
        for (String[] page : pages) {
            FriendsActivity friends = Robolectric.buildActivity(FriendsActivity.class,
                    new Intent().putExtra("URL", page[0])).setup().get();
            WebView web = friends.findViewById(R.id.webview_friends);
            String url = shadowOf(web).getLastLoadedUrl();
            assertTrue(page[0] + " " + url, url.startsWith(page[1] + "?ts="));
            String userAgent = web.getSettings().getUserAgentString();
            // The user agent is URL-encoded; once decoded, its tail is the app tag followed by
            // "||"-separated fields for provider, email, name, device, language and the seeded
            // baby.
            assertTrue(URLDecoder.decode(userAgent, "UTF-8").endsWith(";;ALLBABYAPP||facebook.com||mom@example.com||Mina Mom||"
                    + AppHost.DEVICE_ID + "||D002||" + java.util.Locale.getDefault().getLanguage() + "||82||0||2024-3-5||2||Mina||null"));
            // The page is fetched with the same user agent, so the answer matches what the WebView
            // would get.
            assertTrue(page[0], fetch(url, userAgent, null).contains(page[2]));
        }

        // a post from a push or a banner opens on its own page
        FriendsActivity post = Robolectric.buildActivity(FriendsActivity.class,
                new Intent().putExtra("URL", "FRIENDS_MAIN").putExtra("viewContentsNum", "7")).setup().get();
        // With viewContentsNum, the redirect parameters replace the "?ts=" query.
        assertEquals("http://webapp.example/apps/_baby_wap/start_friends.htm?REDIRECT=VIEWCONTENTS&REDIRECT_PARAM=7",
                shadowOf((WebView) post.findViewById(R.id.webview_friends)).getLastLoadedUrl());
    }

    @Test
    public void anUnknownPageIsRefused() {
        FriendsActivity friends = Robolectric.buildActivity(FriendsActivity.class,
                new Intent().putExtra("URL", "NO_SUCH_PAGE")).setup().get();
        // An unknown key closes the screen and shows a toast whose custom view holds the message
        // in tvMessages.
        assertTrue(friends.isFinishing());
        assertEquals(friends.getString(R.string.error_try_again_later),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tvMessages)).getText().toString());
    }

    @Test
    public void supportNeedsSignInAndSendsTheSignedInUsersSuggestion() throws Exception {
        SuggestActivity refused = Robolectric.buildActivity(SuggestActivity.class).setup().get();
        assertTrue(refused.isFinishing());
        // Without a signed-in user, support closes and opens the sign-in screen instead.
        assertEquals("com.rentalix.touchmebaby.member.SignInActivity",
                shadowOf(refused).getNextStartedActivity().getComponent().getClassName());

        // nanoTime makes the email unique, so the line found in the suggestions file belongs to
        // this run.
        String email = "dad" + System.nanoTime() + "@example.com";
        signInWithFacebook(email, "Jun Dad");
        SuggestActivity support = Robolectric.buildActivity(SuggestActivity.class).setup().get();
        WebView web = support.findViewById(R.id.webview_friends);
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith("http://app.example/apps/_baby_wap/start_supports.htm?ts="));
        // the page's form, sent as the WebView would, is stored under the user the user agent names
        String answer = fetch("http://app.example/apps/_baby_wap/start_supports.htm", web.getSettings().getUserAgentString(), "type=question&contents=Night+mode%3F");
        assertTrue(answer.contains("Night mode?"));
        String suggestions = new String(java.nio.file.Files.readAllBytes(new java.io.File("target/standin-data/suggestions.txt").toPath()), StandardCharsets.UTF_8);
        // Each stored suggestion is a tab-separated line of member, type and decoded contents.
        assertTrue(suggestions.contains("mem=" + email + "\ttype=question\tcontents=Night mode?"));
    }

    @Test
    public void aPagesFileInputGetsTheAlbumPictureThroughTheCropScreen() throws Exception {
        FriendsActivity friends = Robolectric.buildActivity(FriendsActivity.class,
                new Intent().putExtra("URL", "FRIENDS_MAIN")).setup().get();
        WebView web = friends.findViewById(R.id.webview_friends);
        ChromeClient chromeClient = (ChromeClient) shadowOf(web).getWebChromeClient();
        List<Uri[]> answers = new ArrayList<>();

        // Returning true means the screen takes over the chooser; its answers are collected in
        // `answers` through the callback.
        assertTrue(chromeClient.onShowFileChooser(web, answers::add, null));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_photo_btn_library).performClick();
        Intent pick = shadowOf(friends).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Feeds back a 300×200 PNG as the album pick, which leads the screen to start the crop
        // screen.
        shadowOf(friends).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture(friends, 300, 200))));
        Intent crop = shadowOf(friends).getNextStartedActivity();
        // The crop intent is run through a real UCropActivity, and its result is handed back to
        // the web screen.
        Activity cropScreen = Robolectric.buildActivity(UCropActivity.class, crop).setup().get();
        shadowOf(friends).receiveResult(crop, shadowOf(cropScreen).getResultCode(), shadowOf(cropScreen).getResultIntent());

        // the page gets the JPEG written from the cropped picture (Robolectric's MediaStore.Images.Media.getBitmap
        // hands back a blank 100x100 bitmap, so only that a picture was written can be checked)
        assertEquals(1, answers.size());
        File sent = new File(answers.get(0)[0].getPath());
        // The file sent to the page has the upload name prefix and sits under the
        // BabyTouch/uploadPhoto folder.
        assertTrue(sent.getPath(), sent.getName().startsWith("BABY_tmp_uploadfile_") && sent.getParentFile().getPath().endsWith("/BabyTouch/uploadPhoto"));
        assertNotNull(BitmapFactory.decodeFile(sent.getPath()));

        // cancelling the choice answers the page with nothing
        assertTrue(chromeClient.onShowFileChooser(web, answers::add, null));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_photo_btn_cancel).performClick();
        assertEquals(2, answers.size());
        // Cancelling answers the page with null and starts no other screen.
        assertNull(answers.get(1));
        assertNull(shadowOf(friends).getNextStartedActivity());
    }

    @Test
    public void thePdfPageKeepsTheScreenOnAgainWhenItComesBack() {
        ActivityController<FriendsActivity> pdf = Robolectric.buildActivity(FriendsActivity.class,
                new Intent().putExtra("URL", "PDFPUB_MAIN")).setup();
        // Pausing and resuming checks that resume sets the keep-screen-on flag again.
        pdf.pause().resume();
        assertTrue((pdf.get().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }

    @Test
    public void aPictureThatFailsToLoadDoesNotCloseThePage() {
        FriendsActivity friends = Robolectric.buildActivity(FriendsActivity.class,
                new Intent().putExtra("URL", "FRIENDS_MAIN")).setup().get();
        WebView web = friends.findViewById(R.id.webview_friends);
        // A failed part of the page, such as a picture, leaves the screen open.
        shadowOf(web).getWebViewClient().onReceivedError(web, request("http://img.example/a.png", false), hostNotFound());
        assertFalse(friends.isFinishing());
        // the page itself failing still closes it
        shadowOf(web).getWebViewClient().onReceivedError(web, request("http://webapp.example/apps/_baby_wap/start_friends.htm", true), hostNotFound());
        assertTrue(friends.isFinishing());
    }

    /**
     * Writes a solid-colour PNG to the cache folder for use as the album pick.
     */
    private static File picture(Activity activity, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(120, 180, 240));
        File file = new File(activity.getCacheDir(), "album.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** A WebView request for url, for the page itself or for one of its parts. */
    private static WebResourceRequest request(String url, boolean mainFrame) {
        // Only the address and the main-frame flag vary; the other answers are fixed.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public java.util.Map<String, String> getRequestHeaders() { return new java.util.HashMap<>(); }
        };
    }

    /** The error the WebView reports when a host name does not resolve. */
    private static WebResourceError hostNotFound() {
        return new WebResourceError() {
            // ERROR_HOST_LOOKUP is the code the WebView reports for an unresolved host name.
            public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        };
    }

    /** Signs in through Firebase with a Facebook token, as SignInActivity does once Facebook answers. */
    private static void signInWithFacebook(String email, String name) throws InterruptedException {
        AccessToken token = new AccessToken("fb-token-" + email, "fb-" + email, email, name, null);
        // Setting the token as current lets code that reads it see this account.
        AccessToken.setCurrentAccessToken(token);
        FirebaseAuth.getInstance().signInWithCredential(FacebookAuthProvider.getCredential(token.getToken()));
        // Gives the sign-in's callbacks time to run on the main looper.
        AppHost.runLooper(50);
    }

    /** Fetches a page the way the WebView would, through the stand-in server; with a form, as a POST. */
    private static String fetch(String url, String userAgent, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestProperty("User-Agent", userAgent);
        if (form != null) {
            // With a form, the request becomes a POST with a URL-encoded body.
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        // Any status other than 200 fails the calling test.
        assertEquals(200, c.getResponseCode());
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            in.transferTo(body);
        }
        // The body is read fully and decoded as UTF-8.
        return body.toString("UTF-8");
    }
}
