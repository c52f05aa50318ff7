/*
 * Handles a hosted web page's file-upload requests, fullscreen custom views, popup windows and
 * console errors for one activity. A file request from either entry point stores the page's
 * callback and shows a dialog with three choices. Camera or library starts an activity for a
 * result with CAMERA_ACTIVITY or GALLERY_ACTIVITY; cancel answers every stored callback with null.
 * The callbacks and the camera Uri are exposed through accessors and a public field, so the
 * activity-result side can hand the chosen image to the page. Fullscreen video is shown by adding
 * a black holder over the window's decor view and removing it on hide.
 */
package com.rentalix.touchmebaby.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.rentalix.touchmebaby.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class ChromeClient extends WebChromeClient {

    public static final int INPUT_FILE_REQUEST_CODE = 1;
    public static final String TYPE_IMAGE = "image/*";
    /**
     * Request codes given to startActivityForResult (90 for the camera, 91 for the picker); the
     * activity's result handling must compare against these same values.
     */
    public final int CAMERA_ACTIVITY = 90;
    public final int GALLERY_ACTIVITY = 91;
    public final int TAKEPICTURE_CANCEL = 99;
    /**
     * Content Uri of the MediaStore row made just before the camera starts; the camera writes the
     * photo there, so after a camera result this is the Uri to return to the page.
     */
    public Uri mCurrentPhotoFile;
    /**
     * Set to true when camera or library is chosen and to false on cancel.
     */
    boolean mResultTakePicture = false;
    /**
     * Single-Uri callback from openFileChooser; mFilePathCallback below is the array form from
     * onShowFileChooser.
     */
    private ValueCallback<Uri> mUploadMessage;
    private ValueCallback<Uri[]> mFilePathCallback;
    private String mCameraPhotoPath;
    private Activity mActivity;


    public ValueCallback<Uri> getmUploadMessage() {
        return mUploadMessage;
    }

    public void setmUploadMessage(ValueCallback<Uri> mUploadMessage) {
        this.mUploadMessage = mUploadMessage;
    }

    public ValueCallback<Uri[]> getmFilePathCallback() {
        return mFilePathCallback;
    }

    public void setmFilePathCallback(ValueCallback<Uri[]> mFilePathCallback) {
        this.mFilePathCallback = mFilePathCallback;
    }

    public String getmCameraPhotoPath() {
        return mCameraPhotoPath;
    }

    public void setmCameraPhotoPath(String mCameraPhotoPath) {
        this.mCameraPhotoPath = mCameraPhotoPath;
    }

    /**
     * The activity supplies the dialog context, the decor view, orientation control,
     * startActivityForResult and finish.
     */
    public ChromeClient(Activity activity) {
        this.mActivity = activity;
    }

    /**
     * 웹뷰의 window.alert 또는 OK system dialog 일 경우
     */
    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        return super.onJsAlert(view, url, message, result);
    }

    /**
     * Fullscreen state: mCustomView is non-null only while a custom view is shown, and both show
     * and hide test it first.
     */
    private View mCustomView;
    private FullscreenHolder mFullscreenContainer;
    private CustomViewCallback mCustomViewCollback;
    private int mOriginalOrientation;


    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // Only one custom view at a time; a second request is turned down at once by reporting it
        // hidden.
        if (mCustomView != null) {
            callback.onCustomViewHidden();
            return;
        }
        // Saved so onHideCustomView can set the same orientation back.
        mOriginalOrientation = mActivity.getRequestedOrientation();
        FrameLayout decor = (FrameLayout) mActivity.getWindow().getDecorView();
        mFullscreenContainer = new FullscreenHolder(mActivity);
        // The int argument of addView(View, int) is an index, and MATCH_PARENT is -1, so the view
        // is appended; FrameLayout's default layout params fill the parent.
        mFullscreenContainer.addView(view, ViewGroup.LayoutParams.MATCH_PARENT);
        decor.addView(mFullscreenContainer, ViewGroup.LayoutParams.MATCH_PARENT);
        mCustomView = view;
        mCustomViewCollback = callback;
        mActivity.setRequestedOrientation(mOriginalOrientation);
    }

    @Override
    public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
        // Grants twice the size the page estimated, for example 10 MB for an estimate of 5 MB.
        quotaUpdater.updateQuota(estimatedSize * 2);
    }

    @Override
    public void onHideCustomView() {
        // A hide without a prior show is ignored.
        if (mCustomView == null) {
            return;
        }

        FrameLayout decor = (FrameLayout) mActivity.getWindow().getDecorView();
        decor.removeView(mFullscreenContainer);
        mFullscreenContainer = null;
        mCustomView = null;
        // The WebView is told the view is gone only after the holder is detached and the fields
        // are cleared.
        mCustomViewCollback.onCustomViewHidden();
        mActivity.setRequestedOrientation(mOriginalOrientation);
    }

    /**
     * Black full-window container; onTouchEvent returns true, so touches the custom view leaves
     * unhandled are consumed here and never reach the activity's views underneath.
     */
    static class FullscreenHolder extends FrameLayout {

        public FullscreenHolder(Context ctx) {
            super(ctx);
            setBackgroundColor(ctx.getResources().getColor(android.R.color.black));
        }

        @Override
        public boolean onTouchEvent(MotionEvent evt) {
            return true;
        }
    }


    /**
     * 에러가 발생하면 사용자에게 종료 안내 메시지 보여주고 종료
     */
    private void alertErrorMessage() {

        HAToast toast = new HAToast(mActivity);
        toast.makeShow(mActivity, mActivity.getString(R.string.error_try_again_later), Toast.LENGTH_SHORT);

        // Finishing the activity also closes the page after the toast is queued.
        mActivity.finish();

    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage cm) {

        // Any console message containing this text closes the activity; the message is still
        // logged and passed to the superclass afterwards.
        if (cm.message().toString().indexOf("Uncaught SyntaxError") > -1) {
            alertErrorMessage();
        }

        Log.d("WEBCONSOLE", cm.message() + " --line:" + cm.lineNumber());
        return super.onConsoleMessage(cm);
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        // The popup gets a new WebView that is never shown; its navigation is loaded in the
        // parent view instead, so the new window loads in place.
        view.setWebChromeClient(this);

        // Final copy so the anonymous client below can load into the parent view.
        final WebView parent = view;
        WebView popup = new WebView(mActivity);
        popup.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView v, String url) {
                // Every URL the popup tries to open is loaded in the parent, and returning true
                // stops the popup from loading it itself.
                parent.loadUrl(url);
                return true;
            }
        });
        // resultMsg.obj carries the transport; setting the popup and sending the message hands the
        // new window to the WebView, and returning true reports that a window was created.
        WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
        transport.setWebView(popup);
        resultMsg.sendToTarget();

        return true;
    }


    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
        this.openFileChooser(uploadMsg, acceptType, "");
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {

        Log.d(getClass().getName(), "openFileChooser : " + acceptType + "/" + capture);
        mUploadMessage = uploadMsg;

        takePicture();

    }


    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {

        System.out.println("WebViewActivity A>5, OS Version : " + Build.VERSION.SDK_INT + "\t onSFC(WV,VCUB,FCP), n=3");

        // A request still waiting from before is ended with null before the new callback replaces
        // it.
        if (mFilePathCallback != null) {
            mFilePathCallback.onReceiveValue(null);
        }

        mFilePathCallback = filePathCallback;

        takePicture();

        // Returning true tells the WebView this client will answer filePathCallback.
        return true;

    }

    /**
     * Builds a path like BABY_tmp_uploadfile_<epoch millis>.jpg under BabyTouch/uploadPhoto on
     * external storage, creating the folder if needed; the file itself is not created.
     */
    public File localPhotoPath() {

        File folder = new File("" + Environment.getExternalStorageDirectory() + "/BabyTouch/uploadPhoto");
        if (!folder.exists()) {
            folder.mkdirs();
        }
        File filenew = new File(folder + "/BABY_tmp_uploadfile_" + new Date().getTime() + ".jpg");

        return filenew;
    }


    /**
     * Shows the choice dialog and returns without waiting; each choice is carried out in its
     * button listener.
     */
    private boolean takePicture() {

        final Dialog photoDialog = new Dialog(mActivity);
        photoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        photoDialog.setContentView(R.layout.dialog_photo_select);
        // Not cancelable, so back or an outside touch cannot close the dialog; only the three
        // buttons do, and each one either starts an activity or answers the callbacks.
        photoDialog.setCancelable(false);

        Button btnCamera = (Button) photoDialog.findViewById(R.id.dialog_photo_btn_camera);
        btnCamera.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                photoDialog.dismiss();

                mResultTakePicture = true;
                Intent intent = new Intent();
                intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);

                ContentValues cv = new ContentValues(1);
                cv.put(MediaStore.Images.Media.MIME_TYPE, "image/jpg");
                // Inserting an image row first yields a content Uri that the camera app can write
                // the photo into.
                mCurrentPhotoFile = mActivity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cv);

                // These flags let the camera app read and write that Uri.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                intent.putExtra(MediaStore.EXTRA_OUTPUT, mCurrentPhotoFile);
                mActivity.startActivityForResult(intent, CAMERA_ACTIVITY);
            }
        });


        Button btnLibrary = (Button) photoDialog.findViewById(R.id.dialog_photo_btn_library);
        btnLibrary.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                AnalyticsUtil analyticsUtil2;
                analyticsUtil2 = new AnalyticsUtil(mActivity);
                // Records an analytics event before the picker opens.
                analyticsUtil2.setEvent("프로필사진", "사진-앨범가져오기 ");

                photoDialog.dismiss();
                mResultTakePicture = true;
                // ACTION_PICK on the external image collection lets the user choose an existing
                // photo.
                Intent openAlbumIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                mActivity.startActivityForResult(openAlbumIntent, GALLERY_ACTIVITY);
            }
        });


        Button btnCancel = (Button) photoDialog.findViewById(R.id.dialog_photo_btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                photoDialog.dismiss();
                mResultTakePicture = false;

                // Both callbacks are answered with null and then cleared, which ends the page's
                // request and leaves nothing stale for the next one.
                if (getmFilePathCallback() != null) {
                    getmFilePathCallback().onReceiveValue(null);
                }
                if (getmUploadMessage() != null) {
                    getmUploadMessage().onReceiveValue(null);
                }
                setmFilePathCallback(null);
                setmUploadMessage(null);
            }
        });
        photoDialog.show();

        return mResultTakePicture;
    }

    /**
     * Creates an empty file in the public Pictures directory; createTempFile puts a generated part
     * between the "JPEG_yyyyMMdd_HHmmss_" prefix and ".jpg", so names stay unique within one
     * second.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";

        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File imageFile = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        return imageFile;
    }
}
