/*
 * Registers a new baby or edits the stored one: name, birthday, sex, age-counting style, top-bar
 * option and profile photo. onCreate fills the form from values read through Util, picks
 * first-registration or edit mode by whether a stored name exists, and wires the counting and
 * top-bar controls. A photo taken with the camera or picked from the gallery goes through UCrop
 * for a 1:1 crop of at most 500x500, and the cropped bitmap waits in resizedPhoto until saving.
 * Saving runs in DoSaveTask, which builds the vaccine table for a first registration, writes the
 * info and photo, sets or releases the notification, broadcasts a widget update and then closes
 * the screen. The fields isFirstRun, preBabyId and isSavedBaby decide on back press whether to
 * quit the process, restore an earlier baby id, or simply close.
 */
package com.rentalix.touchmebaby;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.rentalix.touchmebaby.database.MakeVaccineTable;
import com.rentalix.touchmebaby.util.AnalyticsUtil;
import com.rentalix.touchmebaby.util.BirthCountItem;
import com.rentalix.touchmebaby.util.BirthCountType;
import com.rentalix.touchmebaby.util.Common;
import com.rentalix.touchmebaby.util.CustomNotification;
import com.rentalix.touchmebaby.util.HAToast;
import com.rentalix.touchmebaby.util.L;
import com.rentalix.touchmebaby.util.MyBabyWidget;
import com.rentalix.touchmebaby.util.SchedulerTopBar;
import com.rentalix.touchmebaby.util.Util;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class RegisterChildActivity extends AppCompatActivity {
    /**
     * The activity itself, handed to dialogs, Util calls, analytics and UCrop (which casts it back
     * to Activity).
     */
    private Context context = this;
    /**
     * Request codes for the camera and gallery results; the crop result arrives under
     * UCrop.REQUEST_CROP instead.
     */
    private final int CAMERA_ACTIVITY = 90;
    private final int GALLERY_ACTIVITY = 91;
    /**
     * Date shown in the picker, seeded with today in onCreate and reparsed from the text field
     * before each picker opens; monthC is zero-based like Calendar, so it is printed as monthC +
     * 1.
     */
    int dayC, monthC, yearC;
    Calendar c;
    private ImageView profile_photo;
    /**
     * Stays true only when onCreate finds no stored name; with giShowBabyID 0 it makes back press
     * ask before quitting the whole app.
     */
    private boolean isFirstRun = true;
    /**
     * The true default only matters before setTopBar runs, which replaces it with the stored
     * setting.
     */
    boolean mUseTopBar = true;
    /**
     * Set by save() so that leaving afterwards keeps the new baby id instead of restoring
     * preBabyId.
     */
    boolean isSavedBaby = false;
    /**
     * Stays -1 when the intent has no extras, because the resulting NullPointerException is
     * caught; if extras exist without the key, getInt gives 0, which still counts as a previous
     * id.
     */
    int preBabyId = -1;

    @Override
    public void onBackPressed() {
        // First registration with baby id 0: the user must confirm, and OK logs an event, finishes
        // and ends the process; Cancel leaves the form open.
        if(isFirstRun && Common.giShowBabyID == 0) {
            new AlertDialog.Builder(context)
                    .setMessage(R.string.reg_input_baby_info)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            new AnalyticsUtil(context).setEvent("아기등록", "등록않고 종료" + Util.getShowBabyID(context));
                            finish();
                            requestKillProcess(context);
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();

        } else if(preBabyId > -1 && Common.giShowBabyID > 0 && !isSavedBaby){
            // An unsaved visit to a baby with a positive id puts the earlier id back, so the
            // displayed baby reverts to the one selected before this screen opened.
            Util.setShowBabyID(getApplicationContext(), preBabyId);
            super.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Below API level 8 only restartPackage is called; otherwise the task goes to the back, the
     * activity finishes and the current process is killed by its own pid.
     */
    public void requestKillProcess(final Context context){
        // Build.VERSION.SDK holds the API level as a string, so it is parsed before comparing with
        // 8.
        if(Integer.parseInt(Build.VERSION.SDK) < 8){
            ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
            am.restartPackage(getPackageName());
        }else{
            moveTaskToBack(true);
            finish();
            android.os.Process.killProcess(android.os.Process.myPid());
            ActivityManager am = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
            am.restartPackage(getPackageName());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.registration2);
        new AnalyticsUtil(RegisterChildActivity.this).setScreen();

        try {
            // Read before the form is filled; only onBackPressed uses it.
            preBabyId = getIntent().getExtras().getInt("preBabyId");
        }catch (NullPointerException e){

        }

        // Today's date seeds both the picker fields and the default birthday text in yyyy-M-d
        // form.
        c = Calendar.getInstance();
        yearC = c.get(Calendar.YEAR);
        monthC = c.get(Calendar.MONTH);
        dayC = c.get(Calendar.DAY_OF_MONTH);

        profile_photo = (ImageView) findViewById(R.id.reg_btn_photo);
        String babyName = Util.getBabyname(context);

        final ActionBar actionBar = getSupportActionBar();
        // The custom toolbar layout replaces the default title; the title text is then chosen by
        // mode below.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.toolbar);

        // A non-empty stored name means edit mode: name, birthday and delete button come from
        // stored data and isFirstRun becomes false.
        if(!"".equals(babyName)){ // 등록되어 있음
            ((TextView) actionBar.getCustomView().findViewById(R.id.tbTitle)).setText(getResources().getString(R.string.scr_title_baby_infomod));
            EditText et = ((EditText) findViewById(R.id.reg_child_et_name));
            et.setText(babyName);

            isFirstRun = false;

            EditText birthdayEditText = (EditText) findViewById(R.id.reg_child_et_bir_year);
            String strBirth = Util.getBabyBirthDay(context);
            // A missing birthday, or one without a dash, falls back to today so the text always
            // parses with the yyyy-M-d pattern used when the picker opens.
            if(strBirth == null || strBirth.equals("") || !strBirth.contains("-")){
                birthdayEditText.setText(String.format("%d-%d-%d", yearC, monthC + 1, dayC));
            } else {
                birthdayEditText.setText(strBirth);
            }

        } else { // 첫 등록
            ((TextView) actionBar.getCustomView().findViewById(R.id.tbTitle)).setText(getResources().getString(R.string.scr_title_baby_regfirst));
            ((TextView) actionBar.getCustomView().findViewById(R.id.tbBabyName)).setText(Util.getBabyname(this) + getResources().getString(R.string.scr_title_name_addstr));

            // First registration: empty name and today's date, so back press will ask before
            // quitting.
            isFirstRun = true;
            EditText et = ((EditText) findViewById(R.id.reg_child_et_name));
            et.setText("");

            EditText birthdayEditText = (EditText) findViewById(R.id.reg_child_et_bir_year);
            birthdayEditText.setText(String.format("%d-%d-%d", yearC, monthC + 1, dayC));
        }

        // Shares the sex field with btnClickHandler and save(); 1 highlights the boy button and
        // any other stored value highlights the girl button.
        sex = Util.getBabySex(context);
        if(sex == 1) {
            findViewById(R.id.reg_btn_boy).setBackgroundResource(R.drawable.reg_btn_boy_p);
            findViewById(R.id.reg_btn_girl).setBackgroundResource(R.drawable.reg_btn_girl_n);
        } else {
            findViewById(R.id.reg_btn_boy).setBackgroundResource(R.drawable.reg_btn_boy_n);
            findViewById(R.id.reg_btn_girl).setBackgroundResource(R.drawable.reg_btn_girl_p);
        }

        // Baby id 0 always hides delete; for other ids it is shown only when a name is stored,
        // otherwise the layout's own visibility stays.
        if (Common.giShowBabyID == 0) {
            findViewById(R.id.down_navi_del_btn).setVisibility(View.GONE);
        } else {
            if(!babyName.equals("")) findViewById(R.id.down_navi_del_btn).setVisibility(View.VISIBLE);
        }

        // All three read stored settings, so they run after the content view and toolbar are in
        // place.
        setProfileImage();
        setCountingMethod();
        setTopBar();
    }

    /**
     * Looks up AppOpsManager.checkOpNoThrow and the OP_POST_NOTIFICATION constant by reflection
     * and returns true only when the op mode for this app's uid and package is MODE_ALLOWED; any
     * reflection failure is printed and gives false.
     */
    public static boolean isNotificationEnabled(Context context){

        AppOpsManager mAppOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        ApplicationInfo appInfo = context.getApplicationInfo();
        String pkg = context.getApplicationContext().getPackageName();
        int uid = appInfo.uid;

        Class appOpsClass = null;

        try {
            appOpsClass = Class.forName(AppOpsManager.class.getName());

            Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE, String.class);
            Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");

            // OP_POST_NOTIFICATION is static, so the object passed to get is ignored.
            int value = (int)opPostNotificationValue.get(Integer.class);
            return ((int)checkOpNoThrowMethod.invoke(mAppOps,value, uid, pkg) == AppOpsManager.MODE_ALLOWED);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return false;
    }
    private void setTopBar(){
        final CheckBox checkBox = (CheckBox) findViewById(R.id.chkTopBar);
        final Button setupButton = (Button)findViewById(R.id.btnTopBarSetup);

        // The checkbox and mUseTopBar start from the stored setting. mUseTopBar then changes only
        // in the listener below, and save() persists mUseTopBar.
        final Boolean useTopBar = Util.getBabyTopBar(context);
        mUseTopBar = useTopBar;
        checkBox.setChecked(useTopBar);
        setupButton.setEnabled(useTopBar);

        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Reads the box itself rather than isChecked; both hold the same state inside this
                // callback.
                if (checkBox.isChecked()) {
                    mUseTopBar = true;
                    setupButton.setEnabled(true);
                } else {
                    mUseTopBar = false;
                    setupButton.setEnabled(false);
                }
            }
        });

        setupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks the stored name, not the typed one, so during a first registration the
                // setup screen stays closed until a save has stored a name.
                if(!TextUtils.isEmpty(Util.getBabyname(context))) {
                    Intent intent = new Intent(context, TopBarSettingActivity.class);
                    startActivity(intent);
                    overridePendingTransition (R.anim.push_left_in, R.anim.push_left_out);
                } else {
                    new HAToast(context).makeShow(context, getResources().getString(R.string.txt_topbar_after_regist), Toast.LENGTH_SHORT);
                }
            }
        });

    }
    private void setCountingMethod(){
        final Button btnZero = (Button)findViewById(R.id.reg_btn_count_zero);
        final Button btnOne = (Button)findViewById(R.id.reg_btn_count_one);

        // Korean selects the count-one button; every other type selects the count-zero button.
        BirthCountType type = Util.getBirthCountType(this);
        if(type.equals(BirthCountType.Korean)){
            btnOne.setSelected(true);
            btnZero.setSelected(false);
        } else {
            btnOne.setSelected(false);
            btnZero.setSelected(true);
        }

        btnOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                btnOne.setSelected(true);
                btnZero.setSelected(false);
                // The counting type is stored at once on tap, not by save(), so leaving with back
                // keeps the new choice.
                Util.setBirthCountType(getApplicationContext(), BirthCountType.Korean);
            }
        });

        btnZero.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                btnOne.setSelected(false);
                btnZero.setSelected(true);
                Util.setBirthCountType(getApplicationContext(), BirthCountType.American);
            }
        });
    }


    @Override
    protected void onResume() {
        System.gc();
        super.onResume();
        // This runs on every resume, so denied permissions other than storage are asked for again
        // each time the screen returns.
        checkPermissionsForApp();
    }
    /**
     * Root view captured by the setContentView overrides; onDestroy walks it to drop drawables.
     */
    private ViewGroup m_contentView = null;
    @Override
    protected void onDestroy() {
        // Teardown clears view drawables, recycles a cropped bitmap that was never saved and
        // deletes the crop output file.
        nullViewDrawablesRecursive(m_contentView);
        if(resizedPhoto != null){
            resizedPhoto.recycle();
            resizedPhoto = null;
        }
        if(mCropFile != null){
            mCropFile.delete();
            mCropFile = null;
        }
        m_contentView = null;
        System.gc();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        System.gc();
    }

    /**
     * Inflates with no parent and routes through the View overload so the root is recorded; the
     * layout root must be a ViewGroup or the cast throws.
     */
    @Override
    public void setContentView(int layoutResID) {
        // Keep a handle to the root view set on the Activity
        this.setContentView((ViewGroup)LayoutInflater.from(this).inflate(layoutResID, null));
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        m_contentView = (ViewGroup) view;
    }

    /**
     * Depth-first: children are cleared before the view itself; a leaf view fails the ViewGroup
     * cast, the exception is swallowed, and only its own drawables are cleared.
     */
    private void nullViewDrawablesRecursive(View v) {
        if (null != v) {
            try {
                ViewGroup vg = (ViewGroup)v;
                int numChild = vg.getChildCount();
                for (int i = 0; i < numChild; ++i) {
                    nullViewDrawablesRecursive(vg.getChildAt(i));
                }
            } catch (Exception e) {
            }
            nullViewDrawable(v);
        }
    }

    /**
     * Every view loses its background; the ImageView cast fails for other views and is swallowed,
     * so only ImageViews also lose their image.
     */
    private void nullViewDrawable(View v) {
        try {
            v.setBackgroundDrawable(null);
        } catch (Exception ex) {
        }
        try {
            ImageView iv = (ImageView ) v;
            iv.setImageDrawable(null);
            iv.setBackgroundDrawable(null);
        } catch (Exception ex) {
        }
    }




    /**
     * Loads the photo file for the current baby id, turns it 90 degrees when Util reports a
     * vertical image, rounds corners with radius 20 and shows it; with no file the layout's image
     * stays.
     */
    private void setProfileImage(){
        String filePath = "/profile_photo.jpg";

        if (Common.giShowBabyID != 0) {
            // Same name scheme as getProfilePhotoByBabyID, rebuilt here only for the orientation
            // check in Util.isVerticalModeBitmap.
            filePath = "/profile_photo" + Common.giShowBabyID + ".jpg";
        }

        File f = getProfilePhotoByBabyID(Common.giShowBabyID);

        if(f.exists()) {
            FileInputStream fs = null;
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPurgeable = true;
                fs = new FileInputStream(f);
                Bitmap bm = BitmapFactory.decodeStream(fs, null, options);
                if(bm != null){
                    if(Util.isVerticalModeBitmap(getApplicationInfo().dataDir + filePath)) {
                        bm = Util.getRotateBitmap(90, bm);
                    }
                }
                Bitmap resized = Util.getRoundedCornerBitmap(bm, 20);
                nullViewDrawable(profile_photo);
                profile_photo.setImageBitmap(resized);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                if(fs != null) {
                    try {
                        fs.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * 1 for boy, 2 for girl; written to storage only by save().
     */
    private int sex = 1;
    /**
     * Dispatches on the clicked view id: the sex buttons, the birthday field (opens a date picker)
     * and the photo button (opens the camera/gallery dialog); other ids do nothing.
     */
    public void btnClickHandler(View v) {
        if( v.getId() == R.id.reg_btn_boy ) {
            sex = 1;
            findViewById(R.id.reg_btn_boy).setBackgroundResource(R.drawable.reg_btn_boy_p);
            findViewById(R.id.reg_btn_girl).setBackgroundResource(R.drawable.reg_btn_girl_n);
        } else if( v.getId() == R.id.reg_btn_girl ) {
            sex = 2;
            findViewById(R.id.reg_btn_boy).setBackgroundResource(R.drawable.reg_btn_boy_n);
            findViewById(R.id.reg_btn_girl).setBackgroundResource(R.drawable.reg_btn_girl_p);
        } else if( v.getId() == R.id.reg_child_et_bir_year ) {
            // The current text is parsed with yyyy-M-d so the picker opens on the shown date;
            // month text 3 becomes Calendar month 2, and a parse failure keeps the previous yearC,
            // monthC and dayC.
            String alId = ((EditText) findViewById(R.id.reg_child_et_bir_year)).getText().toString();
            if(!TextUtils.isEmpty(alId)) {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-M-d");
                try {
                    Date date = format.parse(alId);
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(date);

                    yearC = cal.get(Calendar.YEAR);
                    monthC = cal.get(Calendar.MONTH);
                    dayC = cal.get(Calendar.DAY_OF_MONTH);
                } catch (Exception e) { }
            }
            new DatePickerDialog(context, dateSetListener, yearC, monthC, dayC).show();
        } else if( v.getId() == R.id.reg_btn_photo ) {
            // Not cancelable, so only its three buttons close it.
            final Dialog photoDialog = new Dialog(context);
            photoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            photoDialog.setContentView(R.layout.dialog_photo_select);
            photoDialog.setCancelable(false);
            ((Button) photoDialog.findViewById(R.id.dialog_photo_btn_camera)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new AnalyticsUtil(RegisterChildActivity.this.context).setEvent("아기등록", "사진-카메라찍기 " + Util.getShowBabyID(context));
                    photoDialog.dismiss();
                    // The temp file lives in the app's external pictures folder, named from the
                    // current time in milliseconds; FileProvider turns it into a content Uri the
                    // camera app may write to.
                    File mfile = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                    Uri photoUri = null;

                    try {
                        Calendar calander = Calendar.getInstance();
                        mTempFile = File.createTempFile(""+calander.getTimeInMillis(),".jpg", mfile);
                        Log.d("RegisterChildActivity", "CreateTempFile mFilePath = " + mTempFile.getAbsolutePath());

                        photoUri = FileProvider.getUriForFile(getApplicationContext(),"com.rentalix.touchmebaby.provider", mTempFile);
                        // Kept because the camera writes to EXTRA_OUTPUT and its result intent is
                        // not read; onActivityResult crops from this Uri.
                        mCurrentPhotoFile = photoUri;

                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                        // With no camera app nothing is launched and the empty temp file stays
                        // behind.
                        if (intent.resolveActivity(getPackageManager()) != null) { // 카메라 액티비티가 있는 경우에만 호출한다.

                            // The read and write grants let the camera app open the FileProvider
                            // Uri.
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION| Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                            intent.putExtra("return-data", true);
                            startActivityForResult(intent, CAMERA_ACTIVITY);
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }
            });
            ((Button) photoDialog.findViewById(R.id.dialog_photo_btn_library)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new AnalyticsUtil(RegisterChildActivity.this.context).setEvent("아기등록", "사진-앨범가져오기 " + Util.getShowBabyID(context));
                    photoDialog.dismiss();
                    // Picks from the shared image store; the chosen Uri comes back in the result
                    // intent's data.
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, GALLERY_ACTIVITY);
                }
            });
            ((Button) photoDialog.findViewById(R.id.dialog_photo_btn_cancel)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    photoDialog.dismiss();
                }
            });
            photoDialog.show();
        }
    }

    /**
     * monthOfYear is zero-based, so month 0 is written as 1, keeping the text in the yyyy-M-d form
     * btnClickHandler parses.
     */
    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            String st = String.format("%d-%d-%d", year, monthOfYear + 1, dayOfMonth);
            EditText birthdayEditText = (EditText) findViewById(R.id.reg_child_et_bir_year);
            birthdayEditText.setText(st);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only a successful capture with a remembered Uri goes to cropping; a cancelled capture
        // leaves the temp file.
        if(requestCode == CAMERA_ACTIVITY){
            Uri takePhotoUri = null;
            if(resultCode == RESULT_OK && mCurrentPhotoFile != null){
                takePhotoUri = mCurrentPhotoFile;
                cropImage(takePhotoUri);
            }


        }
        else if( requestCode == GALLERY_ACTIVITY ) {
            // A cancelled pick returns no intent, so nothing happens; resultCode itself is not
            // checked here.
            if(data == null) return;
            Uri photoUri = data.getData();

            cropImage(photoUri);
        } else if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            final Uri resultUri = UCrop.getOutput(data);

            try {
                resizedPhoto = MediaStore.Images.Media.getBitmap(getContentResolver(), resultUri);
            } catch (Exception e) {
                L.d("EXCEPTION", "비트맵 로드 에러");
            }

            if(resizedPhoto != null){
                Bitmap resized = Util.getRoundedCornerBitmap(resizedPhoto, 10);
                nullViewDrawable(profile_photo);
                profile_photo.setImageBitmap(resized);

                if(mTempFile != null && mTempFile.exists()){
                    mTempFile.delete();
                }
            }

        } else {

            // Any other request code goes to the superclass.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
    static final int REQUEST_IMAGE_CROP = 99;
    /**
     * Deletes the previous crop output, makes a new temp file in the default temp folder and has
     * UCrop write its result there; mCropFile tracks it for the next crop or onDestroy.
     */
    private void cropImage(Uri uri){
        File tFile = null;
        try {
            if(mCropFile != null) mCropFile.delete();
            tFile = File.createTempFile("BABY_CROP_", "BABY_");
            tFile.createNewFile();
            mCropFile = tFile;
        } catch (IOException e) {
            Log.e("io", e.getMessage());
        }

        UCrop.Options options = new UCrop.Options();
        options.setToolbarTitle(getResources().getString(R.string.picture_edit_guide));
        options.setCompressionFormat(Bitmap.CompressFormat.JPEG);

        // Square crop capped at 500x500 as JPEG; the result returns to onActivityResult under
        // UCrop.REQUEST_CROP.
        UCrop.of(uri, Uri.fromFile(tFile))
                .withAspectRatio(1, 1)
                .withMaxResultSize(500, 500)
                .withOptions(options)
                .start((Activity) context);
    }

    /**
     * Resolves the Uri to a file path through the DATA column and returns null unless the query
     * yields exactly one row; MaxBytes is used as inSampleSize, so 4 decodes at a quarter of the
     * width and height, and vertical images are turned 90 degrees.
     */
    public Bitmap loadFullImage(Context con, Uri photoUri, int MaxBytes) {
        Bitmap bitmap = null;
        Cursor cursor = null;
        try {
            String[] filePathColumn = { MediaStore.Images.Media.DATA };

            cursor = con.getContentResolver().query(photoUri, filePathColumn, null,null, null);

            if(cursor == null ||  cursor.getCount() != 1) {
                return null;
            }

            // Move to first row
            cursor.moveToFirst();

            String imageFilePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = MaxBytes;
            options.inPurgeable = true;

            bitmap = BitmapFactory.decodeFile(imageFilePath, options);

            if(bitmap != null){
                if(Util.isVerticalModeBitmap(imageFilePath)) {
                    bitmap = Util.getRotateBitmap(90, bitmap);
                }
            }

        } finally {
            // The cursor is closed on every path, including the early null return.
            if(cursor != null) cursor.close();
        }
        return bitmap;
    }

    // 버튼 처리함수
    public void mmClickHandler(View v) {

        // Home goes through onBackPressed so the same quit and restore rules apply.
        if( v.getId() == R.id.down_navi_hoem_btn ) {
            onBackPressed();
        }else if( v.getId() == R.id.down_navi_del_btn ) {
            // Delete asks first, with _name_ in the message replaced by the stored name; Yes
            // deletes the baby with the current id.
            if (Common.giShowBabyID != 0) {
                String msg = getResources().getString(R.string.deleteBabyInfo);
                msg = msg.replace("_name_", Util.getBabyname(this));
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(msg)
                        .setCancelable(false)
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                onDelPressed(Common.giShowBabyID);
                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            }
        }else if( v.getId() == R.id.down_navi_save_btn ){
            EditText et = ((EditText) findViewById(R.id.reg_child_et_name));
            String name = et.getText().toString();
            Log.d("TouchMeBaby", "Baby name : " + name+" / length : "+name.length());

            // Any non-empty name is accepted, spaces included; an empty one shows a prompt and
            // nothing is saved.
            if(name.length() > 0) {
                new DoSaveTask().execute(null, null, null);
            } else {
                SimpleAlertDialog(getResources().getString(R.string.plz_check_name));
            }
        }
    }

    /**
     * The result is not used; the activity closes whatever the deletion returns.
     */
    private void onDelPressed(int babyId) {
        Boolean result = Util.delBabyInfo(context, babyId);

        finish();
    }
    /**
     * Plain message with an OK button that only closes the dialog.
     */
    private void SimpleAlertDialog(String msg) {
        new AlertDialog.Builder(context)
                .setMessage(msg)
                .setPositiveButton("OK", null)
                .show();
    }

    //(이제 등록하는 아기면) 처음 등록이면 백신 DB 생성(기존 아기면 생성안해도 됨 이미 있음)
    private void makeVaccineDB(){
        // Must run before save(), which stores the name; DoSaveTask keeps that order.
        if(Util.getBabyname(context).equals("")) { //설정된게 없으면 처음으로 등록할 애기가 되므로
            MakeVaccineTable.make_database(context, Common.giShowBabyID);
        }
    }

    /**
     * Shows a greeting only once NAME exists in the TouchMeBaby preferences, filling _name_, _day_
     * and _month_ from Util; a non-empty month count of 3 becomes "(3)", and an empty one removes
     * the placeholder.
     */
    private void showToast(){
        SharedPreferences sp = getSharedPreferences("TouchMeBaby", Activity.MODE_PRIVATE);

        if(sp.contains("NAME")) {
            String greeting = getResources().getString(R.string.greeting);

            BirthCountItem bt = Util.getBirthCountAge(context);

            String message = greeting.replace("_name_", Util.getBabyname(context))
                    .replace("_day_", "" + bt.getDayCount());

            if(!TextUtils.isEmpty(bt.getMonthCount())){
                message = message.replace("_month_", "(" + bt.getMonthCount() + ")" );
            } else {
                message = message.replace("_month_", "" );
            }

            HAToast toast = new HAToast(context);
            toast.makeShow(getApplicationContext(), message, Toast.LENGTH_LONG);
        }
    }

    /**
     * Reads name and birthday text, clears the old NAME, BIRTHDAY and SEX preference keys when
     * NAME holds a real value, then stores the info through Util, writes the photo, updates the
     * notification, sets ALL to Y and asks the widget to refresh.
     */
    private void save(){
        EditText et = ((EditText) findViewById(R.id.reg_child_et_name));
        String name = et.getText().toString();
        EditText birthdayEditText = (EditText) findViewById(R.id.reg_child_et_bir_year);
        String year = birthdayEditText.getText().toString();
        SharedPreferences sp = getSharedPreferences("TouchMeBaby", Activity.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();

        // With NAME present, a value other than no_name logs an edit and no_name logs a first
        // registration; without NAME no event is logged.
        if(sp.contains("NAME")) {
            String oname = sp.getString("NAME", "no_name");
            if (!oname.equals("no_name")) {
                ed.remove("NAME");
                ed.remove("BIRTHDAY");
                ed.remove("SEX");
                // commit writes synchronously, so the keys are gone before Util stores the new
                // info.
                ed.commit();

                new AnalyticsUtil(context).setEvent("아기등록", "정보 수정 " + Util.getShowBabyID(context));
            } else {
                new AnalyticsUtil(context).setEvent("아기등록", "최초 등록 " + Util.getShowBabyID(context));
            }
        }
        // Set before the writes so onBackPressed will not restore preBabyId.
        isSavedBaby = true;
        Util.saveBabyInfoDB(getApplicationContext(), name, year, sex, Common.giShowBabyID, mUseTopBar);
        saveProfilePhoto();

        setNotification();

        // A second preferences file, separate from TouchMeBaby, where ALL is set to Y on every
        // save.
        SharedPreferences sp_w = getSharedPreferences("com.rentalix.touchmebaby", Activity.MODE_PRIVATE);
        SharedPreferences.Editor ed_w = sp_w.edit();
        ed_w.putString("ALL","Y");
        ed_w.commit();

        // Explicit broadcast to MyBabyWidget with the widget update action so it redraws with the
        // saved info.
        Intent intent = new Intent(this, MyBabyWidget.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        this.sendBroadcast(intent);

    }
    /**
     * Shows a non-cancelable progress dialog, runs makeVaccineDB and then save() off the main
     * thread, and afterwards dismisses the dialog, shows the greeting and finishes; the greeting
     * comes last because it reads the just-saved data.
     */
    class DoSaveTask extends AsyncTask<Object, Object, Object> {
        ProgressDialog progDialog;

        @Override
        protected void onPreExecute() {
            progDialog = new ProgressDialog(RegisterChildActivity.this.context);
            progDialog.setMessage("Please wait...");
            progDialog.setCancelable(false);
            progDialog.show();
        }

        @Override
        protected Object doInBackground(Object... params) {
            makeVaccineDB();
            save();

            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            progDialog.dismiss();
            showToast();
            finish();
        }
    }
    /**
     * With the top bar on, an alarm is registered through SchedulerTopBar; with it off, the
     * notification for the current baby id is released. Each branch logs its own event.
     */
    private void setNotification(){
        CustomNotification customNoti = new CustomNotification(context);
        if(mUseTopBar) {
            new AnalyticsUtil(context).setEvent("아기등록", "상단바 사용하기-사용");
            SchedulerTopBar top = new SchedulerTopBar();
            top.registerAlarm(context);
        } else {
            customNoti.releaseNotification(context, Common.giShowBabyID);
            new AnalyticsUtil(context).setEvent("아기등록", "상단바 사용하기-해제");
        }
    }
    /**
     * Writes only when a crop was loaded in this session; otherwise the existing photo file is
     * kept. The JPEG at quality 80 replaces the file, since append is false.
     */
    private void saveProfilePhoto(){
        if(resizedPhoto != null) {
            //resizedPhoto is bitmap
            File f = getProfilePhotoByBabyID(Common.giShowBabyID);
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(f, false);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            resizedPhoto.compress(Bitmap.CompressFormat.JPEG, 80, out);
            try {
                out.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Used by both setProfileImage and saveProfilePhoto, so reading and writing go to the same
     * file.
     */
    private File getProfilePhotoByBabyID(int babyID){
        String filePath = "/profile_photo.jpg";

        if(babyID != 0) {
            filePath = "/profile_photo"+ babyID +".jpg";
        }
        // The path is built in the app's data folder. Baby id 0 uses the unnumbered name, and
        // every other id is appended, e.g. 7 gives profile_photo7.jpg.
        File f = new File(getApplicationInfo().dataDir + filePath);
        return f;
    }
    /**
     * Filled by a finished crop, written by saveProfilePhoto, and recycled in onDestroy.
     */
    Bitmap resizedPhoto = null;


    /////권한요청
    private final int REQUEST_PERMISSION_CAMERA = 0x106;
    /**
     * Request codes passed to requestPermissions and matched in onRequestPermissionsResult.
     */
    private final int REQUEST_PERMISSION_EXTERNAL_STORAGE = 0x107;
    private final int REQUEST_PERMISSION_VOICE_RECORD = 0x105;
    private final int REQUEST_PERMISSION_ALARM = 0x104;

    /**
     * Camera output file; deleted once its crop has loaded.
     */
    private File mTempFile;
    /**
     * FileProvider Uri of mTempFile, handed to the camera and then to the cropper.
     */
    private Uri mCurrentPhotoFile;
    /**
     * Crop output file; deleted before the next crop and in onDestroy.
     */
    private File mCropFile;
    /**
     * Per instance, so a recreated activity may ask for storage again.
     */
    private boolean mStoragePermissionAsked = false;

    /**
     * Shows an explanation dialog whose OK requests the permission again when the system says a
     * rationale is due; otherwise requests it directly. Only CAMERA, RECORD_AUDIO and SET_ALARM
     * map to request codes; any other permission requests nothing.
     */
    private void requestPermissionAgainDialog(String message, final String permission) {

        // 퍼미션을 거부한 사용자에게 퍼미션을 다시 요청할 경우 설명이 필요한지를 반환합니다.
        // 최초 퍼미션 요청 및 다시 묻지 않음을 체크한 경우 false를 반환(requestPermissions() 호출됨)
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.perm_request_title));
            builder.setMessage(message);
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Both checks test the same level; requestPermissions on the activity exists
                    // only from API 23.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (permission.equals(Manifest.permission.CAMERA)) {
                                requestPermissions(new String[]{permission}, REQUEST_PERMISSION_CAMERA);
                            } else if (permission.equals(Manifest.permission.RECORD_AUDIO)) {
                                requestPermissions(new String[]{permission}, REQUEST_PERMISSION_VOICE_RECORD);
                            } else if (permission.equals(Manifest.permission.SET_ALARM)) {
                                requestPermissions(new String[]{permission}, REQUEST_PERMISSION_ALARM);

                            }
                        }
                    }
                }
            });
            builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Declining only shows a toast; the permission stays denied until the next
                    // resume asks again.
                    new HAToast(context).makeShow(context, getString(R.string.canceled), Toast.LENGTH_SHORT);
                }
            });
            builder.setCancelable(false);
            builder.show();
        } else {
            // 사용자가 다시 묻지 않음을 체크하고 퍼미션을 거부한 경우 false를 반환(최초 요청, 다시 묻지 않음 체크 해제)
            // 단, true와 동일하게 requestPermissions()를 호출하면 다시 팝업창이 표시되지 않으면서 콜백으로 결과가 넘어옵니다.
            // 퍼미션허용 다이얼로그 띄우기

            if (permission.equals(Manifest.permission.CAMERA)) {
                ActivityCompat.requestPermissions(this, new String[]{permission}, REQUEST_PERMISSION_CAMERA);
            } else if (permission.equals(Manifest.permission.RECORD_AUDIO)) {
                ActivityCompat.requestPermissions(this, new String[]{permission}, REQUEST_PERMISSION_VOICE_RECORD);
            } else if (permission.equals(Manifest.permission.SET_ALARM)) {
                ActivityCompat.requestPermissions(this, new String[]{permission}, REQUEST_PERMISSION_ALARM);
            }
        }

    }


    /**
     * From API 23, each denied permission among camera, audio and alarm gets its own dialog or
     * request, so several prompts can come up on one resume.
     */
    private void checkPermissionsForApp() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            int cameraPermission = checkSelfPermission(Manifest.permission.CAMERA);
            if (cameraPermission == PackageManager.PERMISSION_DENIED) {
                requestPermissionAgainDialog(getString(R.string.perm_request_photo), Manifest.permission.CAMERA);
            }
            int voiceRecordPermission = checkSelfPermission(Manifest.permission.RECORD_AUDIO);
            if (voiceRecordPermission == PackageManager.PERMISSION_DENIED) {
                requestPermissionAgainDialog(getString(R.string.perm_request_record), Manifest.permission.RECORD_AUDIO);
            }
            int alarm = checkSelfPermission(Manifest.permission.SET_ALARM);
            if (alarm == PackageManager.PERMISSION_DENIED) {
                requestPermissionAgainDialog(getString(R.string.perm_request_alarm), Manifest.permission.SET_ALARM);
            }

            // Storage is requested only when both write and read are denied, and only once per
            // screen. Both are asked for in one request.
            if (!mStoragePermissionAsked
                    && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    && checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // 거절 또는 처음으로 권한에 대해 물어볼때 (나중에 다시 묻지 않기 포함)
                mStoragePermissionAsked = true;

                // One request covers both storage permissions under a single code.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_PERMISSION_EXTERNAL_STORAGE);
            }
        }


    }

    /**
     * Each known code only inspects the first grant result without acting on it; every code then
     * goes to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_PERMISSION_CAMERA:
                // ActivityCompat.requestPermissions() 호출 시 전달한 요청 코드를 이용해 권한 요청 대화상자의 결과임을 확인 가능
                if (grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) { // 권한 요청 대화상자의 결과가 사용자가 권한을 허용했음을 의미
                    } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    }
                }
                break;
            case REQUEST_PERMISSION_VOICE_RECORD:
                // ActivityCompat.requestPermissions() 호출 시 전달한 요청 코드를 이용해 권한 요청 대화상자의 결과임을 확인 가능
                if (grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) { // 권한 요청 대화상자의 결과가 사용자가 권한을 허용했음을 의미
                    } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    }
                }
                break;
            case REQUEST_PERMISSION_ALARM:
                // ActivityCompat.requestPermissions() 호출 시 전달한 요청 코드를 이용해 권한 요청 대화상자의 결과임을 확인 가능
                if (grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) { // 권한 요청 대화상자의 결과가 사용자가 권한을 허용했음을 의미
                    } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    }
                }
                break;
            case REQUEST_PERMISSION_EXTERNAL_STORAGE:
                if (grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) { // WRITE_EXTERNAL_STORAGE
                    }
                }
                break;
            default:
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
