/*
 * Lets the user edit a profile nickname and photo. onCreate fills the nickname field and a
 * circle-cropped photo from UserAuth. Tapping the photo or camera icon opens a dialog that starts
 * either a camera capture into a FileProvider-shared temp file or a gallery pick. Both results
 * pass through onActivityResult into a uCrop square crop, which is scaled to 128x128 and written
 * as JPEG to the per-user file from localPhotoPath. resizedPhoto then tells saveProfile whether to
 * send that file with the nickname through Api.submitMyProfile, while onResume asks for camera and
 * storage permissions until one is denied.
 */
package com.rentalix.touchmebaby.member;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.rentalix.common.Api;
import com.rentalix.common.MyResponse;
import com.rentalix.touchmebaby.R;
import com.rentalix.touchmebaby.util.AnalyticsUtil;
import com.rentalix.touchmebaby.util.HAToast;
import com.rentalix.touchmebaby.util.L;
import com.rentalix.touchmebaby.util.UserAuth;
import com.rentalix.touchmebaby.util.Util;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import org.json.JSONObject;

/**
 * Registered as its own click listener, so onClick must tell the photo, camera and done views
 * apart by id.
 */
public class MyInfoActivity extends AppCompatActivity implements View.OnClickListener {
    static final String TAG = MyInfoActivity.class.getCanonicalName();
    private static ArrayList<String> BAD_WORD = new ArrayList();
    /**
     * Request code for the camera capture; onActivityResult matches on it to start cropping from
     * mCurrentPhotoFile.
     */
    private final int CAMERA_ACTIVITY = 90;
    /**
     * Request code for the gallery pick; onActivityResult reads the picked image URI from the
     * result intent.
     */
    private final int GALLERY_ACTIVITY = 91;
    /**
     * Content URI of the camera output file, set before the camera starts and read when its result
     * returns, because the full image is written to this URI and not returned in the intent.
     */
    private Uri mCurrentPhotoFile;
    /**
     * Backing file of mCurrentPhotoFile, deleted once a crop has been decoded and shown.
     */
    private File mTempFile;
    Context context;
    ImageView photoImageView;
    EditText etName;
    UserAuth auth;
    String mUsername;
    String mPhotoUrl;
    final static int REQUEST_IMAGE_CROP = 99;
    Boolean isChangedPicture = false;  //프로필 사진 변경 여부
    Boolean isChangedNickname = false;  //닉네임 변경 여부
    /**
     * Non-null once a crop in this activity produced a 128x128 bitmap; saveProfile uses it only as
     * a flag to attach the file from localPhotoPath.
     */
    Bitmap resizedPhoto = null;
    Boolean isJoined = false ; //회원가입 후 들어왔는지 여부
    private boolean mPermissionDenied = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myinfo);
        ActionBar mActionBar = getSupportActionBar();
        mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        mActionBar.setCustomView(R.layout.toolbar);
        TextView mTitleTextView = (TextView) mActionBar.getCustomView().findViewById(R.id.tbTitle);
        mTitleTextView.setText(getResources().getString(R.string.title_activity_myinfo));
        TextView tbBabyName = (TextView) mActionBar.getCustomView().findViewById(R.id.tbBabyName);
        tbBabyName.setText("");
        AnalyticsUtil analyticsUtil = new AnalyticsUtil(this);
        analyticsUtil.setScreen();
        context = this;
        // Reads the JOIN extra and falls back to false when the caller did not set it.
        isJoined = getIntent().getBooleanExtra("JOIN",false);
        findViewById(R.id.down_navi_back).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                finish();
            }
        });
        photoImageView =(ImageView) findViewById(R.id.ivMyPhoto);
        etName = (EditText) findViewById(R.id.et_nickname);
        auth = new UserAuth(this);
        mUsername = auth.getUsername();
        // A photo is loaded only when UserAuth holds a non-empty photo URL; otherwise the layout's
        // own image stays in place.
        if(!TextUtils.isEmpty(auth.getUserphoto())){
            mPhotoUrl = auth.getUserphoto();
            Glide.with(context)
                    .load(mPhotoUrl)
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .bitmapTransform(new CropCircleTransformation(context))
                    .into(photoImageView);
        }
        etName.setText(mUsername);
    }

    @Override
    public void onClick(View v) {
        // The photo and camera icons both open the source dialog, and the done button submits the
        // profile.
        if(v.getId() == R.id.ivMyPhoto || v.getId() == R.id.ivCamera ) {
            takePicture();
        }else if(v.getId() == R.id.iv_done ){
            saveProfile();
        }
    }

    //사진촬영 OR 앨범 다이얼로그
    private void takePicture() {
        // Non-cancelable, so the dialog closes only through one of its three buttons, each of
        // which dismisses it first.
        final Dialog photoDialog = new Dialog(context);
        photoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        photoDialog.setContentView(R.layout.dialog_photo_select);
        photoDialog.setCancelable(false);
        Button btn = (Button) photoDialog.findViewById(R.id.dialog_photo_btn_camera);

        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                new AnalyticsUtil(context)
                        .setEvent("프로필사진", "사진-카메라찍기 ");

                photoDialog.dismiss();
                File mFileDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                try {
                    Calendar cal = Calendar.getInstance();
                    // The temp file sits in the app's external Pictures directory, with the
                    // current time in milliseconds as its name prefix and a random part added by
                    // createTempFile.
                    mTempFile = File.createTempFile(cal.getTimeInMillis() + "", ".jpg", mFileDir);

                    Log.d("RegisterChildActivity", "CreateTempFile mFilePath = " + mTempFile.getAbsolutePath());
                    // The camera app can only write to the file through a content URI from the
                    // provider with this authority, which the grant flags below open for reading
                    // and writing.
                    Uri KITKAT_fileUri = FileProvider.getUriForFile(getApplicationContext(),
                            "com.rentalix.touchmebaby.provider", mTempFile);
                    mCurrentPhotoFile = KITKAT_fileUri;
                    Intent intent =new Intent(MediaStore.ACTION_IMAGE_CAPTURE) ;
                    // When no activity can handle the capture intent, nothing is started and the
                    // empty temp file is left in place.
                    if ((intent.resolveActivity(getPackageManager())) != null) {
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, KITKAT_fileUri);
                        intent.putExtra("return-data", true);
                        startActivityForResult(intent, CAMERA_ACTIVITY);
                    }
                } catch (IOException e) {e.printStackTrace();
                }
            }
        });

        btn = (Button) photoDialog.findViewById(R.id.dialog_photo_btn_library);
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                new AnalyticsUtil(context)
                        .setEvent("프로필사진", "사진-앨범가져오기 ");
                photoDialog.dismiss();
                // The picked image comes back as the result intent's data URI, handled under
                // GALLERY_ACTIVITY.
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, GALLERY_ACTIVITY);
            }
        });

        btn = (Button) photoDialog.findViewById(R.id.dialog_photo_btn_cancel);
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                photoDialog.dismiss();
            }
        });
        photoDialog.show();
    }

    private void saveProfile(){
        String lang = Util.getDeviceLang();
        String providerId = auth.getProvider_id();
        String email = auth.getUseremail();
        auth.getUsername();
        auth.getUserphoto();
        // Accepts 2 to 15 characters inclusive; for example "A" (1) gets the too-short toast, "Jo"
        // (2) passes, and a 16-character name gets the too-long toast, each returning before any
        // request.
        if(etName.getText().toString().length()<2){
            new HAToast(context).makeShow(context, getResources().getString(R.string.profile_name_short) , Toast.LENGTH_SHORT);
            return;
        }else if(etName.getText().toString().length()>15){
            new HAToast(context).makeShow(context, getResources().getString(R.string.profile_name_long) , Toast.LENGTH_SHORT);
            return;
        }

        File profilePhoto = null;
        // Attaches the photo only when a crop succeeded in this activity; with profilePhoto null,
        // only the nickname and account fields go into the submit call.
        if(resizedPhoto != null){
            profilePhoto = localPhotoPath() ;
        }
        try {
            Api.submitMyProfile(
                    lang, 1, etName.getText().toString(), providerId, email,
                    profilePhoto, new MyResponse() {
                        @Override
                        public void onResponse(int resultCode, JSONObject jsonObject) {
                            String resultMsg = jsonObject.optString("resultMsg");
                            // Only a resultMsg of exactly "SUCCESS" counts; resultCode is not
                            // consulted. On success the typed name and returned photourl are
                            // stored through UserAuth and the activity closes, while any other
                            // reply shows a toast and leaves the screen open for another try.
                            if(TextUtils.equals(resultMsg, "SUCCESS")) {
                                L.d("APISUCCESS", "SUCCESS " + jsonObject.optString("photourl"));
                                String photourl = jsonObject.optString("photourl");
                                new HAToast(context).makeShow(context, context.getResources().getString(R.string.profile_update_success), Toast.LENGTH_SHORT);
                                auth.setLocalNamePhoto(etName.getText().toString(),photourl, "UPDATE");
                                finish();
                            }else{
                                new HAToast(context).makeShow(context,context.getResources().getString(R.string.error_try_again_later) , Toast.LENGTH_SHORT);
                                L.d("APIERROR", "error");
                            }

                        }
                    });
        }catch(NullPointerException e){
            new HAToast(context).makeShow(context,context.getResources().getString(R.string.error_try_again_later) , Toast.LENGTH_SHORT);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume until a prompt is denied, so a denial does not bring the prompt back
        // right away.
        if (!mPermissionDenied) {
            checkPermissionsForApp();
        }

    }
    private File localPhotoPath() {
        // The name is derived from the user's fb uid, so each new crop overwrites the same file,
        // and saveProfile later reads that same path.
        File dir = new File(getExternalFilesDir(null), "/BabyTouch/uploadPhoto");
        if(!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir + "/mom_profile_" + auth.getFb_uid() + ".jpg");
    }

    //사진과 데이터 추출
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cropping starts only when the capture succeeded and a capture URI was prepared.
        if (requestCode == CAMERA_ACTIVITY) {
            if (resultCode == Activity.RESULT_OK && mCurrentPhotoFile != null) cropImage(mCurrentPhotoFile);
        } else if (requestCode == GALLERY_ACTIVITY) {
            // A gallery result without an intent has no image URI to crop, so it is dropped.
            if (data == null) return;
            cropImage(data.getData());
        } else if (resultCode == Activity.RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            final Uri resultUri = UCrop.getOutput(data);

            File mediaStorageDir = null;

            Bitmap bitmap = null;
            try {
                // Decodes the cropped image that uCrop wrote to its output URI; if this or
                // anything before the inner try throws, the catch logs it and resizedPhoto keeps
                // whatever it held before.
                bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), resultUri);
                mediaStorageDir = localPhotoPath() ;
                // Any earlier photo at the per-user path is removed before the new one is written.
                if (mediaStorageDir.exists()) mediaStorageDir.delete();

                OutputStream stream = null;
                // Forces a 128x128 size without filtering, so a non-square input would be
                // stretched. The crop is requested at a 1:1 ratio with a 128 maximum, so a 128x128
                // result is kept as is.
                resizedPhoto = Bitmap.createScaledBitmap(bitmap, 128,128, false);
                try {
                    mediaStorageDir.createNewFile();
                    stream = new FileOutputStream(mediaStorageDir);
                    // Writes the scaled bitmap as JPEG at quality 80 to the file that saveProfile
                    // later uploads.
                    resizedPhoto.compress(Bitmap.CompressFormat.JPEG, 80, stream);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        stream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            } catch (Exception e){
                L.d("EXCEPTION", "비트맵 로드 에러");
            }
            if(resizedPhoto != null){
                photoImageView.setImageResource(R.drawable.profile_anonymous);
                // Disk and memory caching are off because the file path stays the same between
                // crops, and a cached copy would show the previous photo instead of the new one.
                Glide.with(context)
                        .load(localPhotoPath())
                        .centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .placeholder(R.drawable.profile_anonymous)
                        .bitmapTransform(new CropCircleTransformation(context))
                        .into(photoImageView);
                isChangedPicture = true;
                // Once the crop has been saved, the camera capture file is no longer needed.
                if(mTempFile != null && mTempFile.exists()) {
                    mTempFile.delete();
                }
            }

        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    //크롭
    private void cropImage(Uri contentUri) {
        File destination = null;
        try {
            // Creates the crop destination in the default temp directory, with the first argument
            // as the name prefix and the second as the suffix.
            destination = File.createTempFile("MOMPHOTO_TMP", "MOMPHOTO_PROFILE_");
            destination.createNewFile();
        } catch (IOException e) {
            Log.e("io", e.getMessage());
        }

        UCrop.Options options = new UCrop.Options();
        options.setToolbarTitle("Edit photo");
        options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
        // Asks for a 1:1 crop no larger than 128x128 in JPEG. uCrop returns to this activity with
        // UCrop.REQUEST_CROP, and the result is handled in onActivityResult.
        UCrop.of(contentUri, Uri.fromFile(destination))
                .withAspectRatio(1, 1)
                .withMaxResultSize(128, 128)
                .withOptions(options)
                .start((Activity) context);
    }

    //퍼미션 요청
    private void requestPermissionAgainDialog(String ex, final String permission){

        // The rationale check is true when the user has denied the permission before but can still
        // be asked. In that case a dialog showing ex comes first, and its OK button sends the
        // request. Only the CAMERA permission string leads to a request on either path.
        if(ActivityCompat.shouldShowRequestPermissionRationale( this, permission)){
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setTitle("Need permission");
            dialog.setMessage(ex);
            dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                    if(Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.M){
                        if(permission.equals(Manifest.permission.CAMERA)) {
                            requestPermissions(new String[]{permission}, REQUEST_PERMISSION_CAMERA);
                        }
                    }

                }
            });
            dialog.setCancelable(false);
            dialog.show();
        }else{
            if(permission.equals(Manifest.permission.CAMERA)) {
                ActivityCompat.requestPermissions( this, new String[]{permission}, REQUEST_PERMISSION_CAMERA);
            }
        }

    }
    private void saveProfileBitmap(Bitmap mBitmap, String strFilePath) {
        File fileCacheItem = new File(strFilePath);

        Bitmap croppedBitmap;
        croppedBitmap = Bitmap.createBitmap(mBitmap, 0, 0, 128, 128);
        OutputStream out = null;
        try {
            fileCacheItem.createNewFile();
            out = new FileOutputStream(fileCacheItem);
            croppedBitmap.compress(Bitmap.CompressFormat.JPEG, 0, out);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void checkPermissionsForApp(){
        if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.M) {
            // A missing camera permission goes through the rationale helper, while the two storage
            // permissions are requested together below under one request code whenever either is
            // missing. Below API 23 nothing is checked here.
            if (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
                requestPermissionAgainDialog(getString(R.string.diary_photo_permission_content), Manifest.permission.CAMERA);
            }
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_PERMISSION_EXTERNAL_STORAGE);
            }
        }
    }
    private final int REQUEST_PERMISSION_CAMERA = 262;
    private final int REQUEST_PERMISSION_EXTERNAL_STORAGE = 263;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Any single non-granted result, from either request code, sets mPermissionDenied, which
        // stops onResume from asking again for the rest of this activity's life.
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) mPermissionDenied = true;
        }
        switch(requestCode){
            case REQUEST_PERMISSION_CAMERA:
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){

                }
                break;
            case REQUEST_PERMISSION_EXTERNAL_STORAGE:
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){ }
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }
}
