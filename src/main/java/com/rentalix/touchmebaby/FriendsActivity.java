/*
 * Hosts one of several web pages in a WebView, chosen by the "URL" extra, and connects it to
 * native features: an AdMob banner, a JavaScript bridge named app, hand-offs to payment and store
 * apps, and a photo pick, crop and upload flow. onCreate resolves the start page. initView then
 * configures the WebView, packs user and baby details into the user agent and loads the page, and
 * initializeAD prepares the banner. The photo flow runs through the shared ChromeClient: camera or
 * gallery results return to onActivityResult, are cropped with UCrop, saved to the client's local
 * photo path and handed to whichever file-chooser callback the client holds. Cancelled picks and
 * failed crops pass null to the pending callback and clear it.
 */
package com.rentalix.touchmebaby;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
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
import androidx.core.app.ActivityCompat;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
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

public class FriendsActivity extends AppCompatActivity {
    /**
     * Start page chosen in onCreate from the URL extra; it stays empty when the extra is not one
     * of the known keys.
     */
    private String mBaseURL = "";
    /**
     * Optional content id from the caller; when it is non-empty, initView turns the first load
     * into a REDIRECT request carrying this value.
     */
    private String viewContentsNum = "";
    /**
     * Slash-separated values from the caller, sent as param0 to param2 only when viewContentsNum
     * is absent.
     */
    private String strUrlVal = "";
    /**
     * The raw URL extra, kept so onResume and initView can branch on the page key after onCreate.
     */
    private String urlType = "";
    UserAuth auth;
    private Context context;
    private WebView mWebView;
    private ChromeClient chromeClient;
    private WebViewInterface mWebInterface;
    private AdView mAdView;
    private AdRequest mAdRequest;
    /**
     * Result of Util.getIsAdBlock for BANNER_FRIENDS; when true the banner is requested, and
     * setBanner acts only while it is true.
     */
    Boolean isBANNER_BOTTOM = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        auth = new UserAuth(this);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_friends);

        context = this;
        Intent intent = getIntent();

        // The URL extra is a page key, not an address; it selects mBaseURL below and is also
        // stored as urlType.
        String bannerIdx = intent.getStringExtra("URL");
        this.strUrlVal = intent.getStringExtra("strUrlVal");
        this.urlType = bannerIdx;
        this.viewContentsNum = intent.getStringExtra("viewContentsNum");

        // Each known key maps to a fixed start page, and MOMSHOP_MAIN and INFO_MAIN share the same
        // page. Any other key, including a missing extra, shows an error toast and finishes the
        // activity.
        if(TextUtils.equals("FRIENDS_MAIN", bannerIdx)){
            this.mBaseURL = "http://webapp.example/apps/_baby_wap/start_friends.htm";
        }else if(TextUtils.equals("SMART_MAIN", bannerIdx)){
            this.mBaseURL = "http://webapp.example/apps/_baby_wap/start_smartmom.htm";
        }else if(TextUtils.equals("INFO_MAIN", bannerIdx)){
            this.mBaseURL = "http://webapp.example/apps/_baby_wap/start_appinfo.htm";
        }else if(TextUtils.equals("MOMSHOP_MAIN", bannerIdx)){
            this.mBaseURL = "http://webapp.example/apps/_baby_wap/start_appinfo.htm";
        }else if(TextUtils.equals("PDFPUB_MAIN", bannerIdx)){
            // The PDF page keeps the screen on. onPause and onDestroy clear the flag, and onResume
            // adds it back.
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            this.mBaseURL = "http://webapp.example/apps/_baby_wap/start_pdfpub.htm";
        }else{
            new HAToast(context).makeShow(context, getString(R.string.error_try_again_later), Toast.LENGTH_SHORT);
            finish();
        }

        new AnalyticsUtil(this).setScreen();
        // The ChromeClient must exist before initView installs it on the WebView, and before
        // onActivityResult reads its callbacks and photo paths.
        chromeClient = new ChromeClient(this);
        initView();
        initializeAD();
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Cleared on every pause so the screen is not held on while the activity is hidden;
        // onResume restores it for the PDF page.
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Only the PDFPUB_MAIN page keeps the screen on, so only it gets back the flag that
        // onPause cleared.
        if(TextUtils.equals("PDFPUB_MAIN", this.urlType)){
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }


    /**
     * Attaches the banner listener and requests an ad only when the ad flag is set. The ad
     * container starts hidden, and only onAdLoaded or setBanner makes it visible.
     */
    private void initializeAD(){
        /**
         * 광고 초기화
         */
        isBANNER_BOTTOM = Util.getIsAdBlock(this.context, "BANNER_FRIENDS");
        mAdView = (AdView)findViewById(R.id.adView);
        mAdRequest = new AdRequest.Builder().build();
        LinearLayout adLayout = (LinearLayout)findViewById(R.id.adLayout);

        mAdView.setAdListener(new AdListener(){
            private void showToast(String message) {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onAdLoaded() {
                // A loaded banner is shown only once a baby name is stored; with an empty name the
                // container stays hidden even though the ad loaded.
                if(TextUtils.equals(Util.getBabyname(context), "")){
                    adLayout.setVisibility(View.GONE);
                }else{
                    adLayout.setVisibility(View.VISIBLE);
                }
                // Code to be executed when an ad finishes loading.
                L.d("ADMOB", "Ad Loaded 광고를 받으면 호출됩니다.");
            }

            @Override
            public void onAdFailedToLoad(LoadAdError errorCode) {
                // A failed load is only logged, so the container keeps its current visibility,
                // which is hidden from the start.
                super.onAdFailedToLoad(errorCode);
                // Code to be executed when an ad request fails.
                L.d("ADMOB", String.format("Ad failed to load with error code %d.", errorCode.getCode()));
            }

            @Override
            public void onAdOpened() {
                // Code to be executed when an ad opens an overlay that
                // covers the screen.
                L.d("ADMOB", "Ad opened. 광고에서 화면을 채우는 오버레이가 열리면 호출");


            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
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

        // Hidden before any load so nothing appears until onAdLoaded decides.
        adLayout.setVisibility(View.GONE);
        if(isBANNER_BOTTOM){
            mAdView.loadAd(mAdRequest);
        }else{
            adLayout.setVisibility(View.GONE);
        }

    }



    /**
     * Toggles the banner. "on" shows both views and requests a fresh ad with the shared AdRequest;
     * any other value hides both views. While the ad flag is false, it does nothing.
     */
    public void setBanner(String ison){
        LinearLayout adLayout = (LinearLayout)findViewById(R.id.adLayout);
        if(isBANNER_BOTTOM){
            if(TextUtils.equals(ison, "on")){
                adLayout.setVisibility(View.VISIBLE);
                mAdView.setVisibility(View.VISIBLE);
                mAdView.loadAd(mAdRequest);
            }else{
                mAdView.setVisibility(View.GONE);
                adLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Installs the chrome and page clients, builds the custom user agent, applies the WebView
     * settings, starts loading the start URL, then exposes the JavaScript bridge.
     */
    private void initView() {
        mWebView = (WebView) findViewById(R.id.webview_friends);
        mWebView.setWebChromeClient(chromeClient);
        mWebView.setWebViewClient(new CustomScheme());
        WebSettings settings = mWebView.getSettings();

        String myVersion;
        // Stays 0 if the package lookup throws, so the user agent then reports version 0.
        int myVersionCode = 0;
        try {
            PackageManager packageManager = getPackageManager();
            PackageInfo info = packageManager.getPackageInfo(getPackageName(), 0);
            myVersion = info.versionName;
            myVersionCode = info.versionCode;
        } catch (Exception e) {

        }

        String strToken = auth.getProvider_id();
        String strEmail = auth.getUseremail();
        String strName = auth.getUsername();
        String strDeviceid = Util.getDeviceId(this.context);
        String strLang = Util.getDeviceLang();
        String strAppVer = myVersionCode + "";
        String strBabyid = Util.getShowBabyID(this.context) + "";

        String strBabyBirthday = Util.getBabyBirthDay(this.context);
        String strBabySex = Util.getBabySex(this.context) + "";
        String strBabyName = Util.getBabyname(this.context) + "";
        String strUserImageUrl = auth.getUserphoto();

        // Only email and token get empty defaults; other null values are joined by string
        // concatenation as the text null.
        if(strEmail == null) strEmail = "";

        if(strToken == null) strToken = "";

        // Builds a ||-separated record in a fixed order: marker, token, email, name, device id,
        // the constant D002, language, version code, baby id, birthday, sex, baby name, photo URL.
        // With token t and email e it begins ALLBABYAPP||t||e||. Fields are read by position, so
        // inserting or moving one shifts every field after it.
        String strUseragent = "ALLBABYAPP||" + strToken + "||";
        strUseragent += strEmail + "||";
        strUseragent += strName + "||";
        strUseragent += strDeviceid + "||";
        strUseragent += "D002" + "||";
        strUseragent += strLang + "||";
        strUseragent += strAppVer + "||";
        strUseragent += strBabyid + "||";
        strUseragent += strBabyBirthday + "||";
        strUseragent += strBabySex + "||";
        strUseragent += strBabyName + "||";
        strUseragent += strUserImageUrl;

        // The record is appended after the WebView's default agent, separated by ;;.
        final String userAgent = settings.getUserAgentString() + ";;" + strUseragent;

        try{
            // The whole string, default agent included, is URL-encoded, so a space becomes + and |
            // becomes %7C. If encoding throws, only the custom record is set, without the default
            // agent.
            settings.setUserAgentString(URLEncoder.encode(userAgent, "UTF-8"));
        } catch (Exception e) {
            settings.setUserAgentString(strUseragent);
        }

        // Caching is off both here and through LOAD_NO_CACHE below, so each load goes to the
        // network.
        settings.setAppCacheEnabled(false);
        settings.setJavaScriptEnabled(true); // 자바스크립트 사용여부 설정
        settings.setLoadWithOverviewMode(true);
        settings.setAllowFileAccess(true); //WebView에서 file systems 접근여부 설정
        /* run-time에 WebView 내에서 컨텐츠에 접근할 수 있는지 여부 설정, default는 true */
        settings.setAllowContentAccess(true);
        /* file URL 컨텐츠에서 다른 file URL 접근을 허용하지 않도록 설정 */
        settings.setAllowFileAccessFromFileURLs(false);
        /* file URL 컨텐츠에서 모든 출처로의 접근을 허용하지 않도록 설정 */
        settings.setAllowUniversalAccessFromFileURLs(false);
        /* 웹뷰의 기본 인코딩을 설정*/
        settings.setDefaultTextEncodingName("UTF-8");
        // 캐시를 사용하지 않도록 설정
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        /* 웹뷰의 백그라운드 색상을 투명으로 변경처리 */
        mWebView.setBackgroundColor(0);

        // The timestamp query value makes each plain start URL unique.
        String timeStamp = System.currentTimeMillis()+"";
        // Load choice: a non-empty viewContentsNum wins and becomes REDIRECT_PARAM, with
        // VIEWFMARKET for SMART_MAIN and VIEWCONTENTS otherwise. An empty one loads the plain
        // start page. When it is null, strUrlVal supplies up to three path parts.
        if(this.viewContentsNum != null){
            if(!TextUtils.equals(this.viewContentsNum, "")){
                if(TextUtils.equals(this.urlType, "SMART_MAIN")){
                    mWebView.loadUrl(mBaseURL + "?REDIRECT=VIEWFMARKET&REDIRECT_PARAM="+this.viewContentsNum);
                }else{
                    mWebView.loadUrl(mBaseURL + "?REDIRECT=VIEWCONTENTS&REDIRECT_PARAM="+this.viewContentsNum);
                }
            }else{
                mWebView.loadUrl(mBaseURL + "?ts="+timeStamp);
            }
        }else{
            if(this.strUrlVal != null){
                // split drops trailing empty parts. "a/b/c" gives param0=a&param1=b&param2=c,
                // "a/b/" gives two params, and an empty string gives param0 with no value. Four or
                // more parts match no branch and load nothing.
                String[] sArray = this.strUrlVal.split("/");
                if(sArray.length == 3){
                    mWebView.loadUrl(mBaseURL + "?param0=" + sArray[0] + "&param1=" + sArray[1]+ "&param2=" + sArray[2]);
                }else if(sArray.length == 2){
                    mWebView.loadUrl(mBaseURL + "?param0=" + sArray[0] + "&param1=" + sArray[1]);
                }else if(sArray.length == 1){
                    mWebView.loadUrl(mBaseURL + "?param0=" + sArray[0]);
                }

            }else{
                mWebView.loadUrl(mBaseURL + "?ts="+timeStamp);
            }
        }

        // Page scripts reach native code through the object registered under the name app.
        mWebInterface = new WebViewInterface(this, mWebView);
        mWebView.addJavascriptInterface(mWebInterface, "app");
    }

    /**
     * Replaces the page with a near-empty HTML document, so a failed page is not left on screen
     * before the activity closes.
     */
    public void clearWebView(){
        mWebView.loadData("<b></b>", "text/html", "UTF-8");
    }

    /**
     * Runs script in the current page through a javascript: URL. The caller must pass valid
     * JavaScript, because nothing is escaped here.
     */
    public void callWebViewScript(String javascript) {
        mWebView.loadUrl("javascript:" + javascript);
    }

    /**
     * Back is handed to the page's backButtonEvent() function, so the page decides whether to
     * navigate or close. The activity itself only goes back here if loadUrl throws.
     */
    @Override
    public void onBackPressed() {
        try{
            String strJavascript = "";
            String url = mWebView.getUrl();

            strJavascript = "javascript:backButtonEvent()";

            mWebView.loadUrl(strJavascript);


        }catch (Exception e){
            clearWebView();
            super.onBackPressed();
        }
    }


    /**
     * Ends a pending file chooser with no file. Whichever callback is set receives null, then both
     * are cleared so the next chooser starts fresh.
     */
    private void cancelFileChooser() {
        if (this.chromeClient.getmFilePathCallback() != null) {
            this.chromeClient.getmFilePathCallback().onReceiveValue(null);
        }
        if (this.chromeClient.getmUploadMessage() != null) {
            this.chromeClient.getmUploadMessage().onReceiveValue(null);
        }
        this.chromeClient.setmFilePathCallback(null);
        this.chromeClient.setmUploadMessage(null);
    }

    /**
     * Starts UCrop on the given image, writing a JPEG of at most 1024x1024 into a new temporary
     * file; the result comes back to onActivityResult as UCrop.REQUEST_CROP. If the temporary file
     * cannot be created, the chooser is cancelled instead.
     */
    private void cropImage(Uri sourceUri) {
        File tempDir = null;
        try{
            tempDir = File.createTempFile("MOMPHOTO_TMP", "MOMPHOTO_PROFILE_");
            tempDir.createNewFile();
        }catch(IOException e){
            Log.e("io", e.getMessage());
            cancelFileChooser();
            return;
        }

        UCrop.Options options = new UCrop.Options();
        options.setToolbarTitle("Edit photo");
        options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
        UCrop ucrop = UCrop.of(sourceUri, Uri.fromFile(tempDir)).withMaxResultSize(1024,1024).withOptions(options);
        // The cast holds because onCreate set context to this activity.
        ucrop.start((Activity) this.context);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Dispatches by request code. Camera and gallery results go to cropping, and a successful
        // crop becomes the upload. Everything else, including a cancelled crop, releases the
        // chooser and then goes to super.
        if(requestCode == this.chromeClient.CAMERA_ACTIVITY){
            // The camera wrote its photo to the client's mCurrentPhotoFile, so that URI is cropped
            // rather than anything in the intent.
            if(resultCode == Activity.RESULT_OK && this.chromeClient.mCurrentPhotoFile != null){
                cropImage(this.chromeClient.mCurrentPhotoFile);
            }else{
                if (this.chromeClient.getmFilePathCallback() != null) {
                    this.chromeClient.getmFilePathCallback().onReceiveValue(null);
                }
                if (this.chromeClient.getmUploadMessage() != null) {
                    this.chromeClient.getmUploadMessage().onReceiveValue(null);
                }
                this.chromeClient.setmFilePathCallback(null);
                this.chromeClient.setmUploadMessage(null);
            }
        }else if(requestCode == this.chromeClient.GALLERY_ACTIVITY){
            // A null intent means the gallery closed without a pick.
            if(intent == null){
                if (this.chromeClient.getmFilePathCallback() != null) {
                    this.chromeClient.getmFilePathCallback().onReceiveValue(null);
                }
                if (this.chromeClient.getmUploadMessage() != null) {
                    this.chromeClient.getmUploadMessage().onReceiveValue(null);
                }
                this.chromeClient.setmFilePathCallback(null);
                this.chromeClient.setmUploadMessage(null);
                return;
            }
            cropImage(intent.getData());
        }else if (resultCode == Activity.RESULT_OK && requestCode == UCrop.REQUEST_CROP)   {
            final Uri resultUri = UCrop.getOutput(intent);
            Bitmap bitmap = null;
            OutputStream outStream = null;
            try {
                // The cropped image is decoded and saved again as JPEG quality 90 at the client's
                // local photo path, replacing any earlier file there. The path is recorded first
                // so the upload below points at it.
                bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), resultUri);
                File photoFile = this.chromeClient.localPhotoPath();
                if(photoFile.exists()){
                    photoFile.delete();
                }

                this.chromeClient.setmCameraPhotoPath(photoFile.getAbsolutePath());
                try {
                    photoFile.createNewFile();
                    outStream = new FileOutputStream(photoFile);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outStream);
                } catch (Exception e) {
                    e.printStackTrace();
                    // A write failure sets the bitmap to null, so the chooser is cancelled below
                    // rather than given an incomplete file.
                    bitmap = null;
                } finally {
                    try {
                        if (outStream != null) outStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }catch (Exception e){
                L.d("EXCEPTION", "비트맵 로드 에러");
                bitmap = null;
            }

            if(bitmap != null){

                // API 21 and up uses the array callback; older versions use the single-URI upload
                // message. If the matching callback is absent, the result goes to super instead.
                if (Build.VERSION.SDK_INT >= 21) {
                    if (this.chromeClient.getmFilePathCallback() == null) {
                        super.onActivityResult(requestCode, resultCode, intent);
                        return;
                    }
                    // For example, a saved path /data/p.jpg is delivered as file:/data/p.jpg.
                    Uri[] results = new Uri[]{this.getImageUri(this.chromeClient.getmCameraPhotoPath())};
                    this.chromeClient.getmFilePathCallback().onReceiveValue(results);
                    this.chromeClient.setmFilePathCallback(null);
                }else{
                    if (this.chromeClient.getmUploadMessage() == null) {
                        super.onActivityResult(requestCode, resultCode, intent);
                        return;
                    }

                    Uri result = this.getImageUri(this.chromeClient.getmCameraPhotoPath());

                    L.d(this.getClass().getName(), "openFileChooser : "+result);

                    this.chromeClient.getmUploadMessage().onReceiveValue(result);
                    this.chromeClient.setmUploadMessage(null);
                }
            }else{
                cancelFileChooser();
            }

        }else{
            // Unmatched results still release any pending chooser before default handling.
            if (this.chromeClient.getmFilePathCallback() != null) {
                this.chromeClient.getmFilePathCallback().onReceiveValue(null);
            }
            if (this.chromeClient.getmUploadMessage() != null) {
                this.chromeClient.getmUploadMessage().onReceiveValue(null);
            }
            this.chromeClient.setmFilePathCallback(null);
            this.chromeClient.setmUploadMessage(null);

            super.onActivityResult(requestCode, resultCode, intent);
        }
    }


    /**
     * Picks a URI from a chooser result. With no intent or empty data it falls back to the
     * recorded camera path. Otherwise it uses the data string directly on API 21 and up, or on
     * older versions a file: URI built from RealPathUtil's path.
     */
    private Uri getResultUri(Intent data) {
        Uri result = null;

        if(data == null || TextUtils.isEmpty(data.getDataString())) {
            if(this.chromeClient.getmCameraPhotoPath() != null){
                result = Uri.parse(this.chromeClient.getmCameraPhotoPath());
            }
        } else {
            String dataString = data.getDataString();

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                result = Uri.parse(dataString);
            } else {
                result = Uri.parse("file:" + RealPathUtil.getRealPath(this, data.getData()));
            }
        }

        return result;
    }

    /**
     * Turns a stored file path into a file: URI. On API 21 and up the path is prefixed directly,
     * so /a/b.jpg becomes file:/a/b.jpg; older versions resolve the path through RealPathUtil
     * first.
     */
    private Uri getImageUri(String filePath) {
        Uri result = null;

        if(filePath == null && TextUtils.isEmpty(filePath)) {

        } else {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                result = Uri.parse("file:"+ filePath);
            } else {
                result = Uri.parse("file:" + RealPathUtil.getRealPath(this, Uri.parse(filePath)));
            }
        }

        return result;
    }


    /**
     * WebViewClient that closes the activity on serious main-page errors, hands payment and store
     * links to other apps, and syncs cookies after each page.
     */
    private class  CustomScheme extends WebViewClient {
        /**
         * Captures everything after params= in a string.
         */
        private Pattern params = Pattern.compile("params=(.+)");

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon){
        }

        /**
         * Shows the generic error toast and finishes the activity.
         */
        private void alertErrorMessage(){
            new HAToast(context).makeShow(context, getString(R.string.error_try_again_later), Toast.LENGTH_SHORT);
            finish();
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {

            // Only main-frame errors on API 23 and up are acted on. No connection or an
            // unresolvable host clears the page before closing. Timeout, redirect loop and too
            // many requests close without clearing. All other errors leave the page open.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && request.isForMainFrame()) {
                if(TextUtils.equals(error.getDescription().toString(), "net::ERR_INTERNET_DISCONNECTED") ||
                    TextUtils.equals(error.getDescription().toString(), "net::ERR_NAME_NOT_RESOLVED")
                ){
                    clearWebView();
                    alertErrorMessage();
                }else if(error.getErrorCode() == ERROR_TIMEOUT ||
                        error.getErrorCode() == ERROR_REDIRECT_LOOP ||
                        error.getErrorCode() == ERROR_TOO_MANY_REQUESTS
                ) {
                    alertErrorMessage();
                }
            }
            super.onReceivedError(view, request, error);
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            try{
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                    // indexOf < 1 holds when the text is absent (-1) or sits at position 0. So
                    // only failures of URLs without .htm or .php, such as images or scripts, are
                    // logged.
                    if(request.getUrl().toString().indexOf(".htm") < 1 && request.getUrl().toString().indexOf(".php") < 1) {
                        L.d("WebView ERROR:", request.getUrl().toString() + "==>" + errorResponse.toString());
                    }
                }
            }catch (Exception e){

            }
            super.onReceivedHttpError(view, request, errorResponse);
        }

        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, String url) {
            Log.d("OVERRIDE URL:", url);

            if(url.toLowerCase().indexOf("mobile.vpay.co.kr/jsp/misp") > -1 || url.toLowerCase().indexOf("market://details") > -1 ) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(uri);
                // If no app handles the link, a dialog is shown instead, and the WebView still
                // does not load the link.
                try{
                    startActivity(intent);
                }catch(Exception e){
                    if(url.startsWith("ispmobile://")) {
                        alertIsp();
                        return true;
                    }
                    alertPayModule();
                    return true;
                }
            } else if(url.startsWith("intent://")){
                try{
                    Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    String packageName = intent.getPackage();
                    String link = intent.getDataString();
                    String scheme = intent.getScheme();

                    if(!TextUtils.isEmpty(packageName) && TextUtils.isEmpty(scheme)){
                        intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("market://search?q=" + packageName));
                        context.startActivity(intent);
                        L.d("INICIS", "intent getpackage success:" + packageName);

                        return true;
                    }
                    Uri uri = Uri.parse(link);

                    // Otherwise the link's data string is opened by any app that can view it; if
                    // no app can, one of the install dialogs appears.
                    intent = new Intent(intent.ACTION_VIEW, uri);
                    try{
                        startActivity(intent);
                    }catch(Exception e){
                        if(link.startsWith("ispmobile://")) {
                            alertIsp();
                            return true;
                        }
                        alertPayModule();
                        return true;
                    }

                    return true;
                }catch(Exception e) {
                    L.d("INICIS", "intent getpackage err:" + e.getMessage());
                    return false;
                }
            }else {
                return super.shouldOverrideUrlLoading(view, url);
            }

            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Persists cookies once each page has finished loading.
            CookieSyncManager.getInstance().sync();
        }

        /**
         * Offers to load the ISP app download page in the WebView; cancelling only shows a
         * payment-cancelled toast.
         */
        private void alertIsp(){
            AlertDialog.Builder alert_confirm = new AlertDialog.Builder(FriendsActivity.this.context);
            alert_confirm.setTitle("알림").setMessage("모바일 ISP 어플리케이션이 설치되어 있지 않습니다\n설치를 눌러 진행 해 주십시요\n취소를 누르면 결제가 취소됩니다.").setPositiveButton("설치", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mWebView.loadUrl("http://mobile.vpay.co.kr/jsp/MISP/andown.jsp");
                }
            });
            alert_confirm.setNegativeButton("취소", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    new HAToast(context).makeShow(context, "결제를 취소 하셨습니다.", Toast.LENGTH_SHORT);
                }
            });
            AlertDialog alert = alert_confirm.create();
            alert.show();
        }

        /**
         * Dialog with a single button, which moves the WebView back one page.
         */
        private void alertPayModule(){
            AlertDialog.Builder alert_confirm = new AlertDialog.Builder(FriendsActivity.this.context);
            alert_confirm.setTitle("알림").setMessage("결제에 필요한 모듈이 설치되어 있지 않습니다. 다시 결제시도 후 설치를 눌러 진행 해 주십시요.").setPositiveButton("설치", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mWebView.goBack();
                }
            });

            AlertDialog alert = alert_confirm.create();
            alert.show();
        }

        @Override
        public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
            L.d("BACKBUTTON_WEBVIEW", event.getKeyCode() + ":4");
            if(event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                view.goBack();
                return false;
            }
            return super.shouldOverrideKeyEvent(view, event);
        }
    }



    /**
     * Requests one of camera, record audio or set alarm. When Android says a rationale should be
     * shown, a dialog that cannot be dismissed explains first. Each permission has its own request
     * code; any other permission name requests nothing.
     */
    private void requestPermissionAgainDialog(String message, final String perm){
        if(ActivityCompat.shouldShowRequestPermissionRationale(this, perm)){
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.perm_request_title));
            builder.setMessage(message);
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener(){
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (perm.equals(Manifest.permission.CAMERA)) {
                                requestPermissions(new String[]{perm}, REQUEST_PERMISSION_CAMERA);
                            }else if (perm.equals(Manifest.permission.RECORD_AUDIO)) {
                                requestPermissions(new String[]{perm}, REQUEST_PERMISSION_VOICE_RECORD);
                            } else if (perm.equals(Manifest.permission.SET_ALARM)) {
                                requestPermissions(new String[]{perm}, REQUEST_PERMISSION_ALARM);
                            }
                        }
                    }
                }
            });

            builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener(){
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    new HAToast(context).makeShow(context, getString(R.string.canceled), Toast.LENGTH_SHORT);
                }
            });

            builder.setCancelable(false);
            builder.show();
        }else{
            if (perm.equals(Manifest.permission.CAMERA)) {
                ActivityCompat.requestPermissions(this, new String[]{perm}, REQUEST_PERMISSION_CAMERA);
            }else if (perm.equals(Manifest.permission.RECORD_AUDIO)) {
                ActivityCompat.requestPermissions(this, new String[]{perm}, REQUEST_PERMISSION_VOICE_RECORD);
            } else if (perm.equals(Manifest.permission.SET_ALARM)) {
                ActivityCompat.requestPermissions(this, new String[]{perm}, REQUEST_PERMISSION_ALARM);
            }

        }
    }




    /**
     * Distinct request codes let onRequestPermissionsResult tell the requests apart.
     */
    private final int REQUEST_PERMISSION_CAMERA = 262;
    private final int REQUEST_PERMISSION_EXTERNAL_STORAGE = 263;
    private final int REQUEST_PERMISSION_VOICE_RECORD = 261;
    private final int REQUEST_PERMISSION_ALARM = 260;


    /**
     * On API 23 and up, each denied permission among camera, audio and alarm is requested through
     * requestPermissionAgainDialog. Storage is then requested as a read and write pair.
     */
    private void checkPermissionsForApp(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if(checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED){
                requestPermissionAgainDialog(getString(R.string.perm_request_photo), Manifest.permission.CAMERA);
            }

            if(checkSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_DENIED){
                requestPermissionAgainDialog(getString(R.string.perm_request_record), Manifest.permission.RECORD_AUDIO);
            }

            if(checkSelfPermission(Manifest.permission.SET_ALARM) == PackageManager.PERMISSION_DENIED){
                requestPermissionAgainDialog(getString(R.string.perm_request_alarm), Manifest.permission.SET_ALARM);
            }

            // Because of &&, storage is requested only when both permissions are missing; holding
            // either one skips the request.
            if(checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED &&
                    checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                        REQUEST_PERMISSION_EXTERNAL_STORAGE);
            }
        }
    }


    /**
     * Results are matched by request code but not otherwise acted on; the base class still
     * receives every result.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode){
            case REQUEST_PERMISSION_ALARM:
                if(grantResults.length > 0) {
                }
                break;
            case REQUEST_PERMISSION_VOICE_RECORD:
                if (grantResults.length > 0) {
                }
                break;

            case REQUEST_PERMISSION_CAMERA:
                if (grantResults.length > 0) {
                }
                break;
            case REQUEST_PERMISSION_EXTERNAL_STORAGE:
                if (grantResults.length > 0) {
                }
                break;
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
