/*
 * Hosts a web page inside a WebView for a logged-in user, sends app, user and baby details to it,
 * and handles photo uploads requested by the page. onCreate sends users who are not logged in to
 * SignInActivity; otherwise it builds the WebView in initView and a banner ad in initializeAD.
 * When the page asks for a photo, chromeClient launches a camera or gallery pick. onActivityResult
 * then routes that pick through a uCrop crop, rewrites the cropped image as a JPEG, and hands its
 * file URI back to whichever chooser callback chromeClient holds. Every failure or cancel path
 * hands null to the pending callbacks and clears them.
 */
package com.rentalix.touchmebaby;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.rentalix.touchmebaby.member.SignInActivity;
import com.rentalix.touchmebaby.util.AnalyticsUtil;
import com.rentalix.touchmebaby.util.ChromeClient;
import com.rentalix.touchmebaby.util.HAToast;
import com.rentalix.touchmebaby.util.L;
import com.rentalix.touchmebaby.util.RealPathUtil;
import com.rentalix.touchmebaby.util.UserAuth;
import com.rentalix.touchmebaby.util.Util;
import com.rentalix.touchmebaby.util.WebViewInterface;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.regex.Pattern;

public class SuggestActivity extends AppCompatActivity {

    /**
     * Set to this activity in onCreate and used wherever a Context is needed, including inner
     * listener classes.
     */
    private Context context;
    private WebView mWebView;
    private WebViewInterface mWebInterface;
    /**
     * Empty until onCreate assigns the page address; initView loads it with query parameters
     * appended.
     */
    private String mBaseURL = "";

    /**
     * Shared state between the WebView and onActivityResult: it holds the pending file-chooser
     * callbacks, the request codes and the photo paths read back after a camera, gallery or crop
     * result.
     */
    private ChromeClient chromeClient;
    private AdView mAdView;
    private AdRequest mAdRequest;
    UserAuth auth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // auth must exist before the login check and before doLogin, which reads it again.
        auth =new UserAuth(this);
        context = this;

        //인증체크
        if(!auth.isLogin()){
            new HAToast(context).makeShow(context,getString(R.string.need_login_msg),Toast.LENGTH_SHORT);
            doLogin();
            // Returning here skips initView and initializeAD, so mWebView, mAdView and
            // chromeClient stay null on this path.
            return;
        }

        getSupportActionBar().hide();
        setContentView(R.layout.activity_friends);

        getIntent();
        mBaseURL = "http://app.example/apps/_baby_wap/start_supports.htm";

        new AnalyticsUtil(this).setScreen();

        chromeClient = new ChromeClient(SuggestActivity.this);

        initView();
        initializeAD();
    }

    private void doLogin() {
        // Checks login again, so calling doLogin for a logged-in user does nothing.
        if (!auth.isLogin()) {
            Intent i = new Intent(this, SignInActivity.class);
            startActivity(i);
            finish();
        }
    }

    private void initializeAD() {
        // The ad is requested only when this flag comes back true; otherwise the ad layout just
        // stays hidden.
        Boolean isAdBlock = Util.getIsAdBlock(context, "BANNER_SUPPORTS");

        mAdView = findViewById(R.id.adView);
        mAdRequest = new AdRequest.Builder().build();
        final LinearLayout adLayout = findViewById(R.id.adLayout);
        mAdView.setAdListener(new AdListener() {
            private void showToast(String message) {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onAdLoaded() {
                // A loaded ad is shown only when a baby name is stored; with an empty name the
                // layout stays GONE even though the ad loaded.
                if (TextUtils.equals(Util.getBabyname(context), "")) {
                    adLayout.setVisibility(View.GONE);
                } else {
                    adLayout.setVisibility(View.VISIBLE);
                }
                L.d("ADMOB", "Ad Loaded 광고를 받으면 호출됩니다.");
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                L.d("ADMOB", String.format("Ad failed to load with error code %d.", loadAdError.getCode()));
            }

            @Override
            public void onAdOpened() {
                L.d("ADMOB", "Ad opened. 광고에서 화면을 채우는 오버레이가 열리면 호출");
            }

            @Override
            public void onAdClosed() {
                L.d("ADMOB", "Ad closed. 사용자가 광고를 클릭한 후 앱으로 돌아가려고 하면 호출");
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
            }
        });

        // The layout starts hidden on every path and becomes visible only through onAdLoaded.
        adLayout.setVisibility(View.GONE);
        if (isAdBlock) {
            mAdView.loadAd(mAdRequest);
        } else {
            adLayout.setVisibility(View.GONE);
        }
    }

    private void initView() {
        mWebView = findViewById(R.id.webview_friends);
        mWebView.setWebChromeClient(chromeClient);
        mWebView.setWebViewClient(new CustomScheme());

        WebSettings webSettings = mWebView.getSettings();
        String userAgent = webSettings.getUserAgentString();
        // The stock user agent is URL-encoded with the platform default charset so it can travel
        // as the agent query parameter.
        userAgent = URLEncoder.encode(userAgent);
        int versionCode = 0;
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(
                    getPackageName(), 0);
            String version = packageInfo.versionName;
            // If the package lookup throws, versionCode stays 0 and the page receives "0" as the
            // app version.
            versionCode = packageInfo.versionCode;
        } catch (Exception e) {
        }

        String temp;
        String provider_id = auth.getProvider_id();
        String useremail = auth.getUseremail();
        String username = auth.getUsername();
        String userDevice = Util.getDeviceId(context);
        String deviceType = "D002";
        String userCountry = Util.getDeviceLang();
        String appVersion = "" + versionCode;
        // Concatenating with "" turns a null value into the text "null" instead of throwing.
        String babyId = "" + Util.getShowBabyID(context);
        String babyBirth = "" + Util.getBabyBirthDay(context);
        String babyGender = "" + Util.getBabySex(context);
        String babyName = "" + Util.getBabyname(context);
        String userPhoto = "" + auth.getUserphoto();

        // App and user info sent to the web page as a "||"-separated user agent
        temp = "ALLBABYAPP||" + provider_id + "||";
        temp += useremail + "||";
        temp += username + "||";
        temp += userDevice + "||";
        temp += deviceType + "||";
        temp += userCountry + "||";
        temp += appVersion + "||";
        temp += babyId + "||";
        temp += babyBirth + "||";
        temp += babyGender + "||";
        temp += babyName + "||";
        temp += userPhoto;
        try {
            // The whole string is URL-encoded, so spaces become "+" and each "|" becomes "%7C";
            // for example "a b||c" is sent as "a+b%7C%7Cc". The raw text is used only if encoding
            // throws.
            webSettings.setUserAgentString(URLEncoder.encode(temp, "UTF-8"));
        } catch (Exception e) {
            webSettings.setUserAgentString(temp);
        }


        webSettings.setAppCacheEnabled(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setAllowFileAccessFromFileURLs(true);
        webSettings.setAllowUniversalAccessFromFileURLs(true);
        webSettings.setDefaultTextEncodingName("UTF-8");
        mWebView.setBackgroundColor(Color.TRANSPARENT);

        String ts = Long.valueOf(System.currentTimeMillis()).toString();

        // Timestamp parameter keeps the page from being loaded from cache
        mWebView.loadUrl(mBaseURL + "?ts=" + ts + "&agent=" + userAgent);

        // Exposes WebViewInterface to the page's scripts under the name "app".
        mWebInterface = new WebViewInterface(SuggestActivity.this, mWebView);
        mWebView.addJavascriptInterface(mWebInterface, "app");
    }


    public void clearWebView() {
        // Replaces the current page with an almost empty document, so the failed page is not left
        // on screen.
        mWebView.loadData("<b></b>", "text/html", "UTF-8");
    }


    @Override
    public void onBackPressed() {
        // Back is handed to the page's backButtonEvent script function; the activity calls
        // super.onBackPressed only when a WebView call here throws.
        try {
            mWebView.getUrl();
            mWebView.loadUrl("javascript:backButtonEvent()");
        } catch (Exception e) {
            clearWebView();
            super.onBackPressed();
        }
    }

    /**
     * Releases a pending page file chooser with no file, then clears both callbacks so a later
     * result cannot deliver to a chooser that is already answered.
     */
    private void cancelFileChooser() {
        if (chromeClient.getmFilePathCallback() != null) {
            chromeClient.getmFilePathCallback().onReceiveValue(null);
        }
        if (chromeClient.getmUploadMessage() != null) {
            chromeClient.getmUploadMessage().onReceiveValue(null);
        }
        chromeClient.setmFilePathCallback(null);
        chromeClient.setmUploadMessage(null);
    }

    /**
     * Crops the picked or captured image into a new temp file and starts uCrop; its result comes
     * back to onActivityResult with UCrop.REQUEST_CROP.
     */
    private void cropImage(Uri requestFile){

        File croppedImage = null;
        try {
            // Creates a file with prefix "MOMPHOTO_TMP" and suffix "MOMPHOTO_PROFILE_" in the
            // default temp directory; on IOException the variable stays null.
            croppedImage = File.createTempFile("MOMPHOTO_TMP", "MOMPHOTO_PROFILE_"); // 임시 파일 생성
            croppedImage.createNewFile();
        } catch (IOException err) {
            Log.e("io" , err.getMessage());
        }
        // Without an output file there is nothing to crop into, so the page's chooser is
        // cancelled.
        if (croppedImage == null) {
            cancelFileChooser();
            return;
        }

        UCrop.Options options = new UCrop.Options();

        options.setToolbarTitle("Edit photo");
        options.setCompressionFormat(Bitmap.CompressFormat.JPEG);

        // The cropped result is limited to 1024 by 1024 pixels and saved as JPEG.
        UCrop.of(requestFile , Uri.fromFile(croppedImage))
                .withMaxResultSize(1024, 1024)
                .withOptions(options)
                .start((Activity) context);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Bitmap bitmap = null;
        // Camera results go to cropping only when the capture succeeded and a photo URI was
        // recorded; any other outcome cancels the chooser.
        if (requestCode == chromeClient.CAMERA_ACTIVITY) {
            if(resultCode == RESULT_OK && chromeClient.mCurrentPhotoFile!=null){
                cropImage(chromeClient.mCurrentPhotoFile) ;
            }else{
                if (chromeClient.getmFilePathCallback() != null) {
                    chromeClient.getmFilePathCallback().onReceiveValue(null);
                }
                if (chromeClient.getmUploadMessage() != null) {
                    chromeClient.getmUploadMessage().onReceiveValue(null);
                }

                chromeClient.setmFilePathCallback(null);
                chromeClient.setmUploadMessage(null);
            }
        }
        else if (requestCode == chromeClient.GALLERY_ACTIVITY) {
            // For gallery picks only a null data intent cancels; any non-null intent has its data
            // URI sent to cropping.
            if (data == null) {
                if (chromeClient.getmFilePathCallback() != null) {
                    chromeClient.getmFilePathCallback().onReceiveValue(null);
                }

                if (chromeClient.getmUploadMessage() != null) {
                    chromeClient.getmUploadMessage().onReceiveValue(null);
                }

                chromeClient.setmFilePathCallback(null);
                chromeClient.setmUploadMessage(null);
                return;
            } else {
                // crop
                cropImage(data.getData()) ;
            }
        }
        else if (resultCode == RESULT_OK&& requestCode == UCrop.REQUEST_CROP) {
            // The crop output is decoded into a bitmap and written again as a JPEG at quality 90
            // to chromeClient's local photo file.
            final Uri resultUri = UCrop.getOutput(data);
            OutputStream out = null;

            try {
                bitmap = MediaStore.Images.Media.getBitmap(getContentResolver() , resultUri);

                final File file = chromeClient.localPhotoPath();
                if (file.exists() == true) {
                    // Deleting first ensures the old contents are replaced rather than kept next
                    // to the new write.
                    file.delete();
                }
                // The path is recorded before writing, and the URI handed to the page is built
                // from it below.
                chromeClient.setmCameraPhotoPath(file.getAbsolutePath());
                try {

                    file.createNewFile();
                    out = new FileOutputStream(file);

                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);

                } catch (Exception e) {
                    e.printStackTrace(); // 저장도중 문제가 발생한 경우 출력한다.
                    // A failed write clears the bitmap, so the branch below cancels the chooser
                    // instead of delivering a partial file.
                    bitmap = null;
                } finally {
                    try {
                        if (out != null) {
                            out.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            } catch (Exception e) {
                L.d("EXCEPTION", "비트맵 로드 에러");
                bitmap = null;
            }


            if (bitmap != null) {
                // From API 21 the page waits on the array callback and below that on the
                // single-URI callback; if the expected one is missing, the result goes to super.
                if (Build.VERSION.SDK_INT >= 21) {
                    Uri[] results = null;

                    if(chromeClient.getmFilePathCallback() == null) {
                        super.onActivityResult(requestCode, resultCode, data);
                        return;
                    }
                    results = new Uri[]{getImageUri(chromeClient.getmCameraPhotoPath())};
                    chromeClient.getmFilePathCallback().onReceiveValue(results);
                    chromeClient.setmFilePathCallback(null);
                    return;
                } else {
                    if(chromeClient.getmUploadMessage() == null){
                        super.onActivityResult(requestCode, resultCode, data);
                        return;
                    }
                    Uri imageUri = getImageUri(chromeClient.getmCameraPhotoPath());
                    L.d(getClass().getName(),"openFileChooser : "+imageUri);
                    chromeClient.getmUploadMessage().onReceiveValue(imageUri);
                    chromeClient.setmUploadMessage(null);
                    return;

                }
            } else {
                // Reached when decoding or writing failed.
                cancelFileChooser();
            }
        }else {
            // Covers unknown request codes and uCrop results that are not RESULT_OK, such as a
            // cancelled crop.
            if (chromeClient.getmFilePathCallback() != null) {
                chromeClient.getmFilePathCallback().onReceiveValue(null);
            }
            if (chromeClient.getmUploadMessage() != null) {
                chromeClient.getmUploadMessage().onReceiveValue(null);
            }

            chromeClient.setmFilePathCallback(null);
            chromeClient.setmUploadMessage(null);
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * With no data string it falls back to the camera photo path as the URI, which may be null.
     * Otherwise, from Lollipop it uses the data string as is, and below that it resolves the real
     * path and prefixes "file:".
     */
    private Uri getResultUri(Intent data) {
        Uri result = null;
        if( data == null || TextUtils.isEmpty(data.getDataString()) ) {
            // IF THERE IS NOT DATA, EVERYTHING IS LOST
            if( chromeClient.getmCameraPhotoPath() != null ) {
                result = Uri.parse(chromeClient.getmCameraPhotoPath());
            }
        } else {
            String filePath = "";
            if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) {
                filePath = data.getDataString();
            }else {
                filePath = "file:" + RealPathUtil.getRealPath(SuggestActivity.this, data.getData());
            }
            result = Uri.parse(filePath);
        }

        return result;
    }

    /**
     * Turns a stored file path into a file URI, for example "/sdcard/p.jpg" becomes
     * "file:/sdcard/p.jpg". The condition holds only for a null path, so an empty path yields
     * "file:".
     */
    private Uri getImageUri(String mCameraPhotoPath) {
        Uri result = null;
        if( mCameraPhotoPath == null && TextUtils.isEmpty(mCameraPhotoPath) ) {
            // IF THERE IS NOT DATA, EVERYTHING IS LOST
            result = null;
        } else {
            String filePath = "";
            if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) {
                filePath = "file:" + mCameraPhotoPath;
            }else {
                filePath = "file:" + RealPathUtil.getRealPath(SuggestActivity.this, Uri.parse(mCameraPhotoPath));
            }
            result = Uri.parse(filePath);
        }

        return result;
    }

    /**
     * WebViewClient for this page: it closes the activity on connectivity errors, logs some HTTP
     * errors, syncs cookies after each page and turns the back key into WebView history
     * navigation.
     */
    private class CustomScheme extends android.webkit.WebViewClient {
        private Pattern params = Pattern.compile("params=(.+)");

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        }

        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Only main-frame failures on API 23 and up are checked, and only the two listed
            // network descriptions trigger a blank page, an error toast and finish.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && request.isForMainFrame()) {
                if (TextUtils.equals(error.getDescription().toString(),"net::ERR_INTERNET_DISCONNECTED") ||
                        TextUtils.equals(error.getDescription().toString(),"net::ERR_NAME_NOT_RESOLVED")) {
                    clearWebView();
                    alertErrorMessage();
                }
            }
            super.onReceivedError(view, request, error);
        }

        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // indexOf below 1 means the text is absent or at position 0, so "a.png" is
                    // logged while "page.php" and "x.htm" are not; any exception while checking is
                    // ignored.
                    if (request.getUrl().toString().indexOf(".htm") < 1 && request.getUrl().toString().indexOf(".php") < 1)
                        L.d("WebView ERROR:", request.getUrl().toString() + "==>" + errorResponse.toString());
                }
            } catch (Exception e){

            }
            super.onReceivedHttpError(view, request, errorResponse);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Copies cookies from the last page into persistent storage after each page load.
            CookieSyncManager.getInstance().sync();
        }

        private void alertErrorMessage() {
            new HAToast(context).makeShow(context, getString(R.string.error_try_again_later) , Toast.LENGTH_SHORT);
            // Closes the activity after the toast, so a network failure ends this screen.
            finish();
        }

        @Override
        public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
            L.d("BACKBUTTON_WEBVIEW", event.getKeyCode() + ":" + KeyEvent.KEYCODE_BACK);
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                // The back key steps back in WebView history, and returning false leaves the key
                // event with the WebView.
                view.goBack();
                return false;
            }

            return super.shouldOverrideKeyEvent(view, event);
        }
    }
}
