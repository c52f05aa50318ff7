package com.rentalix.touchmebaby;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.rentalix.common.Api;
import com.rentalix.common.MyResponse;
import com.rentalix.touchmebaby.database.DiaryDBHelper;
import com.rentalix.touchmebaby.member.SignInActivity;
import com.rentalix.touchmebaby.util.AnalyticsUtil;
import com.rentalix.touchmebaby.util.Common;
import com.rentalix.touchmebaby.util.HAToast;
import com.rentalix.touchmebaby.util.L;
import com.rentalix.touchmebaby.util.UserAuth;
import com.rentalix.touchmebaby.util.Util;
import com.rentalix.ui.HAAudioRecorder;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import org.json.JSONObject;

/**
 * Diary Screen Activity
 */

public class DiaryWriteActivity extends AppCompatActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Log tag used when the recorder fails to start in DoAudioRecording.recordStartVoice.
     */
    private final String TAG = "DiaryWriteActivity";

    /**
     * Root view captured by the overridden setContentView(View); onDestroy walks it to drop every
     * background and image drawable.
     */
    private ViewGroup m_contentView = null;
    /**
     * The activity itself, used as the Context for dialogs and toasts and cast back to Activity
     * for UCrop and runOnUiThread.
     */
    private Context context = this;

    /**
     * Slot indices for the three photo views; they match positions in mArrSaveImageData, so list
     * item 0 is shown in the first view, item 1 in the center and item 2 in the last.
     */
    final int PHOTO_VIEW_POSITION_FIRST = 0, PHOTO_VIEW_POSITION_CENTER = 1, PHOTO_VIEW_POSITION_LAST = 2;
    /**
     * Request codes passed to startActivityForResult; the crop result arrives under
     * UCrop.REQUEST_CROP instead.
     */
    final int CAMERA_ACTIVITY = 90, GALLERY_ACTIVITY = 91;
    /**
     * Mode codes understood by setWriteTypeChange; any other value falls back to the text panel.
     */
    final int WRITE_MODE_TEXT = 900, WRITE_MODE_PHOTO = 901, WRITE_MODE_VOICE = 902;

    /**
     * The three delete buttons map one to one onto the photo slots; doImageNonBackground shows
     * only those whose slot holds a photo.
     */
    private ImageButton mCameraPhotoButton, mSelectPhotoButton, mPrevBtn, mNextBtn, mFirstImgDelButton, mCenterImgDelButton, mLastImgDelButton;
    private EditText mTextEditText;
    private ToggleButton mRecordToggleButton, mRecordPlayToggleButton;
    private TextView mCurrentDateTextView, mCurrentDayOfWeekTextView, mRecordingTimeText, mRecRegDateText, mVoiceRecNoDataTextView;
    /**
     * Each input mode pairs a content layout with a button layout, and setWriteTypeChange shows
     * exactly one pair at a time.
     */
    private LinearLayout mTextInputLayout, mPhotoInputLayout, mVoiceInputLayout, mTextInputButtonLayout, mPhotoInputButtonLayout, mVoiceRecButtonLayout, mVoiceRecDataLayout;
    private ImageView mFirstImageView, mCenterImageView, mLastImageView;
    private int miCurrentSearchAddDay = 0;
    private RadioGroup writeModeRadioButton;
    private CheckBox momsLinkCk;
    /**
     * At most one recording task exists at a time; onPostExecute, onCancelled and the toggle's off
     * branch reset this to null so a new task can be started.
     */
    private DoAudioRecording mAudioRecording = null;
    private MediaPlayer mMediaPlayer = null;
    /**
     * Photos for the shown day in slot order, capped at three by takeCamera, selectGallery and
     * setSaveImage; loadData replaces the whole list on every day change.
     */
    private ArrayList<SaveImageDataBean> mArrSaveImageData = null;
    /**
     * Background taken from the first photo view before anything clears it, reused as the
     * empty-slot placeholder by doImageNonBackground.
     */
    private Drawable mRoundPhotoBackgroundDrawable = null;
    /**
     * mStrCurrentDiaryDate is the dash-separated key for every database query and folder name; an
     * empty mStrRecFilePath means the day has no voice memo.
     */
    private String mStrCurrentDiaryDate = "", mStrRecFilePath = "";
    /**
     * Camera output file created in takeCamera; deleted once the cropped result has been decoded.
     */
    private File mTempFile;
    /**
     * mPhotoFileUri is the FileProvider uri the camera app writes into; onActivityResult hands it
     * to cropImage.
     */
    private Uri mImageCaptureUri, mPhotoFileUri;
    Bitmap selectedImage = null;
    private String mCurrentLocale = "";
    /**
     * Snapshot built by save() and read by DoDiarySave and MomsSave off the UI thread.
     */
    private SaveDataBean mSaveData = null;
    private LinearLayout llCheckMoms;
    UserAuth auth;
    /**
     * Set by any photo, recording or deletion action and cleared when a day is loaded; together
     * with isTextEdit it decides whether changing the day needs a confirmation dialog.
     */
    private boolean mbIsEdited = false;
    /**
     * Mirrors momsLinkCk only while the user is logged in; when true a save also calls MomsSave
     * and the screen stays open for its result dialog.
     */
    private boolean bMomsCheck = false;
    /**
     * Text exactly as loaded from the database, the baseline isTextEdit compares the field
     * against.
     */
    private String mStrLoadText = "";
    /**
     * Full-size bitmap decoded from the crop result; it becomes the image written to disk on save.
     */
    Bitmap resizedPhoto = null;

    //permission
    private final int REQUEST_PERMISSION_CAMERA = 262;
    /**
     * Request codes for the permission chain in checkPermissionsForApp and
     * requestPermissionAgainDialog.
     */
    private final int REQUEST_PERMISSION_EXTERNAL_STORAGE = 263;
    private final int REQUEST_PERMISSION_VOICE_RECORD = 261;
    private final int REQUEST_PERMISSION_ALARM = 260;
    /**
     * Last step of the permission chain already asked (0 none, 4 storage); it only grows, so each
     * permission is asked at most once per activity instance.
     */
    private int mPermissionStep = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before the layout so the hardware volume keys control the media stream, the one
        // MediaPlayer playback uses by default.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.diary_write);

        // getSupportActionBar returns null when the theme has no action bar, so this screen needs
        // a theme that provides one.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.toolbar);
        TextView tbTitle = (TextView) actionBar.getCustomView().findViewById(R.id.tbTitle);
        tbTitle.setText(getResources().getString(R.string.scr_title_diray_write));
        TextView tbBabyname = (TextView) actionBar.getCustomView().findViewById(R.id.tbBabyName);//	Toolbar tbBabyname
        tbBabyname.setText(Util.getBabyname(this) + getResources().getString(R.string.scr_title_name_addstr));


        /*
         * Google Analytics Screen View
         */
        new AnalyticsUtil(this).setScreen();

        // Starts the one-at-a-time permission requests; each result re-enters
        // checkPermissionsForApp for the next one.
        checkPermissionsForApp();
        // Optional dash-separated date from the caller; when absent or empty, setCurrentDate falls
        // back to today.
        mStrCurrentDiaryDate = getIntent().getStringExtra("diary_date");

        // Language code that getStrDayOfWeek compares with "ko" to choose the Korean day-name
        // array.
        mCurrentLocale = getResources().getConfiguration().locale.getLanguage();

        mPrevBtn = (ImageButton) findViewById(R.id.prev_btn);
        mNextBtn = (ImageButton) findViewById(R.id.next_btn);
        mCameraPhotoButton = (ImageButton) findViewById(R.id.take_photo_button);
        mSelectPhotoButton = (ImageButton) findViewById(R.id.select_photo_button);
        mRecordToggleButton = (ToggleButton) findViewById(R.id.voice_rec_toggle_button);
        mRecordPlayToggleButton = (ToggleButton) findViewById(R.id.voice_rec_play_img_btn);

        // Both toggles go to onCheckedChanged(CompoundButton, boolean), which tells them apart by
        // view id.
        mRecordToggleButton.setOnCheckedChangeListener(this);
        mRecordPlayToggleButton.setOnCheckedChangeListener(this);

        // 입력 화면 레이아웃
        mTextInputLayout = (LinearLayout) findViewById(R.id.text_input_scroll_layout);
        mPhotoInputLayout = (LinearLayout) findViewById(R.id.photo_input_layout);
        mVoiceInputLayout = (LinearLayout) findViewById(R.id.voice_rec_input_layout);

        // 입력 버튼 레이아웃
        mTextInputButtonLayout = (LinearLayout) findViewById(R.id.diary_text_mode_btn_layout);
        mPhotoInputButtonLayout = (LinearLayout) findViewById(R.id.diary_photo_mode_btn_layout);
        mVoiceRecButtonLayout = (LinearLayout) findViewById(R.id.diary_voice_rec_mode_btn_layout);

        mTextInputButtonLayout = (LinearLayout) findViewById(R.id.diary_text_mode_btn_layout);
        mPhotoInputButtonLayout = (LinearLayout) findViewById(R.id.diary_photo_mode_btn_layout);
        mVoiceRecButtonLayout = (LinearLayout) findViewById(R.id.diary_voice_rec_mode_btn_layout);

        mVoiceRecDataLayout = (LinearLayout) findViewById(R.id.voice_rec_data_layout);
        mVoiceRecNoDataTextView = (TextView) findViewById(R.id.voice_rec_no_data_text);

        mFirstImageView = (ImageView) findViewById(R.id.photo_first_img_view);
        mCenterImageView = (ImageView) findViewById(R.id.photo_center_img_view);
        mLastImageView = (ImageView) findViewById(R.id.photo_last_img_view);
        // Grabbed here, before nullViewDrawable clears any background, so empty slots can have the
        // rounded placeholder restored later.
        mRoundPhotoBackgroundDrawable = mFirstImageView.getBackground();

        mFirstImgDelButton = (ImageButton) findViewById(R.id.photo_first_del_btn);
        mCenterImgDelButton = (ImageButton) findViewById(R.id.photo_center_del_btn);
        mLastImgDelButton = (ImageButton) findViewById(R.id.photo_last_del_btn);

        llCheckMoms = (LinearLayout) findViewById(R.id.checkMomsll);
        // Hidden until loadData finds the day completely empty.
        llCheckMoms.setVisibility(View.GONE);

        momsLinkCk = (CheckBox) findViewById(R.id.chkMoms);
        // Unchecked before its listener is attached, so this reset does not trigger the login
        // check.
        momsLinkCk.setChecked(false);

        writeModeRadioButton = (RadioGroup) findViewById(R.id.write_mode_radiogroup);
        // Registered before the text radio button is checked below, so that check already runs
        // setWriteTypeChange.
        writeModeRadioButton.setOnCheckedChangeListener(this);
        mCameraPhotoButton.setOnClickListener(this);
        mSelectPhotoButton.setOnClickListener(this);
        mPrevBtn.setOnClickListener(this);
        mNextBtn.setOnClickListener(this);
        mCurrentDateTextView = (TextView) findViewById(R.id.now_date_text_view);
        mCurrentDayOfWeekTextView = (TextView) findViewById(R.id.now_day_of_week_text_view);

        // The display uses dots instead of dashes, and the weekday comes from the parsed date
        // rather than from today.
        if (mStrCurrentDiaryDate != null && !mStrCurrentDiaryDate.equals("")) {
            mCurrentDateTextView.setText(mStrCurrentDiaryDate.replace("-", "."));
            Calendar searchDateCal = Util.getTimeCalObj(mStrCurrentDiaryDate);
            mCurrentDayOfWeekTextView.setText(getStrDayOfWeek(searchDateCal));
        } else {
            mStrCurrentDiaryDate = "";
        }

        mRecordingTimeText = (TextView) findViewById(R.id.recording_time_text_view);
        mRecRegDateText = (TextView) findViewById(R.id.voice_rec_date_text);
        mTextEditText = (EditText) findViewById(R.id.diary_text_edit_text);

        ((RadioButton) findViewById(R.id.write_mode_text_radio_btn)).setChecked(true);

        // Placeholder empty list; setDiaryData replaces it with the loaded day's list.
        mArrSaveImageData = new ArrayList<SaveImageDataBean>();
        mRecordingTimeText.setText("");

        // Loads the day's entry and, when no date was passed in, first fills in today.
        setCurrentDate();
        // Applies text mode again after a short delay, which also hides the soft keyboard after
        // the layout settles.
        setKeybordSetting();
        auth = new UserAuth(this);
        // Signed-out users get a toast, the sign-in screen and the box forced back off; once
        // logged in, bMomsCheck simply follows the box.
        momsLinkCk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                // 로그인 체크 하여 return
                if (!auth.isLogin()) {
                    new HAToast(context).makeShow(context, getString(R.string.need_login_msg), Toast.LENGTH_SHORT);
                    doLogin();

                    momsLinkCk.setChecked(false);
                } else if (b == true) {
                    bMomsCheck = true;
                } else {
                    bMomsCheck = false;
                }
            }
        });

    }

    /*
    로그인으로 이동
     */
    private void doLogin() {
        // Opens sign-in only when no user is logged in.
        if (!auth.isLogin()) {
            Intent i = new Intent(this, SignInActivity.class);
            startActivity(i);
        }
    }


    /*
     * textPlain set 딜레이 후 설정
     */
    private void setKeybordSetting() {
        // Runs setWriteTypeChange(WRITE_MODE_TEXT) 200 ms after onCreate; the Timer thread posts
        // it through runOnUiThread because views may only change on the main thread.
        TimerTask task = new TimerTask() {
            public void run() {
                setWriteTypeChange(WRITE_MODE_TEXT);
            }
        };

        final Activity mainActivity = (Activity) context;
        TimerTask scheduleTask = new TimerTask() {
            public void run() {
                mainActivity.runOnUiThread(task);
            }
        };

        Timer timer = new Timer();
        timer.schedule(scheduleTask, 200);
    }

    @Override
    protected void onDestroy() {
        // Clears the photo views, then every drawable in the tree, so the activity's bitmaps can
        // be collected once it is gone.
        recyleBitmap(mFirstImageView);
        recyleBitmap(mCenterImageView);
        recyleBitmap(mLastImageView);

        nullViewDrawablesRecursive(m_contentView);

        if (mAudioRecording != null) {
            // mCancel false makes onCancelled keep the take (recordStopVoice(true)) rather than
            // deleting the day's audio data.
            mAudioRecording.mCancel = false;
            mAudioRecording.cancel(true);
        }
        // Releases the player; the field is then cleared so nothing refers to the released
        // instance.
        KillMediaPlayer();
        mMediaPlayer = null;
        m_contentView = null;
        System.gc();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // Only a request to the collector; behaviour does not depend on it.
        System.gc();
        super.onResume();
    }

    @Override
    protected void onPause() {
        try {
            // Stops playback when the screen leaves the foreground; stopRecording deals only with
            // the MediaPlayer, not the recorder.
            stopRecording();
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        super.onPause();
    }

    @Override
    public void setContentView(int resID) {
        // Inflated without a parent and routed through the View overload so m_contentView is
        // recorded; the layout root must be a ViewGroup or the cast fails.
        ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(this).inflate(resID, null);
        this.setContentView(viewGroup);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        // The cast assumes every view handed to this overload is a ViewGroup.
        m_contentView = (ViewGroup) view;
    }

    /**
     * Walks the tree depth-first, clearing children before their parent; a leaf view fails the
     * ViewGroup cast and that exception is swallowed, so only nullViewDrawable runs for it.
     */
    private void nullViewDrawablesRecursive(View view) {
        if (view != null) {
            /* view group 이면 자식들 full chech.*/
            try {
                ViewGroup viewGroup = (ViewGroup) view;
                int childCount = viewGroup.getChildCount();
                for (int index = 0; index < childCount; index++) {
                    View child = viewGroup.getChildAt(index);
                    nullViewDrawablesRecursive(child);
                }
            } catch (Exception e) {
            }

            nullViewDrawable(view);
        }
    }

    /**
     * Clears the background of any view; the ImageView cast fails silently for other views, so
     * only image views also lose their image drawable.
     */
    private void nullViewDrawable(View view) {
        try {
            view.setBackground(null);
        } catch (Exception e) {
        }

        try {
            ImageView imageView = (ImageView) view;
            imageView.setImageDrawable(null);
            imageView.setBackground(null);
        } catch (Exception e) {
        }
    }

    /*
     *
     * 클릭 이벤트
     *
     */
    @Override
    public void onClick(View v) {
        // Every click first stops any playing memo, so a button never acts while playback
        // continues.
        try {
            stopRecording();
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        InputMethodManager inputMgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (v.getId() == R.id.text_input_img_button) {

            new AnalyticsUtil(this).setEvent("일기쓰기", "글씨입력");

            setWriteTypeChange(WRITE_MODE_TEXT);

        } else if (v.getId() == R.id.take_photo_button) {
            // Marked edited before the camera opens, so even a cancelled pick makes a later day
            // change ask for confirmation.
            mbIsEdited = true;
            new AnalyticsUtil(this).setEvent("일기쓰기", "사진찍기");

            //시스템의 카메라를 호출하여 사진을 찍고 저장한다.
            takeCamera();
        } else if (v.getId() == R.id.select_photo_button) {
            mbIsEdited = true;
            new AnalyticsUtil(this).setEvent("일기쓰기", "갤러리선택");

            selectGallery();
        } else if (v.getId() == R.id.prev_btn) {
            // With no unsaved change the day moves at once; a take in progress is cancelled with
            // mCancel true, so onCancelled deletes that day's audio data and clears its database
            // fields.
            if (!mbIsEdited && (!isTextEdit())) {
                if (mAudioRecording != null) {
                    mAudioRecording.mCancel = true;
                    new AnalyticsUtil(this).setEvent("일기쓰기", "녹음메모");
                    if (mAudioRecording.isRecording()) {
                        mAudioRecording.cancel(true);
                    }
                }
                setSearchDatePrev();
            } else {
                // Pending changes exist, so the user must confirm that moving to another day drops
                // them; OK does the same cleanup as the direct path.
                new AlertDialog.Builder(context)
                        .setMessage(
                                R.string.diary_write_move_date_input_value_delete_msg)
                        .setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (mAudioRecording != null) {
                                            mAudioRecording.mCancel = true;
                                            if (mAudioRecording.isRecording()) {
                                                mAudioRecording.cancel(true);
                                            }
                                        }
                                        setSearchDatePrev();
                                    }
                                })
                        .setNegativeButton("Cancel",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).show();
            }

        } else if (v.getId() == R.id.next_btn) {
            // Same flow as the previous-day branch, moving one day forward instead.
            if (!mbIsEdited && (!isTextEdit())) {
                if (mAudioRecording != null) {
                    mAudioRecording.mCancel = true;
                    if (mAudioRecording.isRecording()) {
                        mAudioRecording.cancel(true);
                    }
                }
                setSearchDateNext();
            } else {
                new AlertDialog.Builder(context)
                        .setMessage(
                                R.string.diary_write_move_date_input_value_delete_msg)
                        .setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (mAudioRecording != null) {
                                            mAudioRecording.mCancel = true;
                                            if (mAudioRecording.isRecording()) {
                                                mAudioRecording.cancel(true);
                                            }
                                        }
                                        setSearchDateNext();
                                    }
                                })
                        .setNegativeButton("Cancel",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).show();
            }
        } else if (v.getId() == R.id.photo_first_del_btn) {
            // Only the in-memory list changes; the files on disk are replaced when the diary is
            // saved.
            mbIsEdited = true;
            delSavePhoto(PHOTO_VIEW_POSITION_FIRST);
        } else if (v.getId() == R.id.photo_center_del_btn) {
            mbIsEdited = true;
            delSavePhoto(PHOTO_VIEW_POSITION_CENTER);
        } else if (v.getId() == R.id.photo_last_del_btn) {
            mbIsEdited = true;
            delSavePhoto(PHOTO_VIEW_POSITION_LAST);
        } else if (v.getId() == R.id.voice_rec_del_img_btn) {
            mbIsEdited = true;
            // Clears the memo only in memory; on save, DoDiarySave sees the no-data text visible
            // and calls delRecData to remove the files and blank the database fields.
            goneRecDataLayout();
        } else if (v.getId() == R.id.voice_rec_play_img_btn) {
            // 재생은 onCheckedChanged 에서 처리
        } else if (v.getId() == R.id.save_btn) {
            // save() itself refuses while the recorder is running.
            save();
        } else if (v.getId() == R.id.cancel_btn) {
            // Leaving discards any take in progress through the delete path of onCancelled.
            if (mAudioRecording != null) {
                mAudioRecording.mCancel = true;
                if (mAudioRecording.isRecording()) {
                    mAudioRecording.cancel(true);
                }
            }
            inputMgr.hideSoftInputFromWindow(mTextEditText.getWindowToken(), 0);

            cancel();
        }
    }

    /**
     * True whenever the field differs from the text loaded for this day; for a day loaded with no
     * text and a still-empty field it returns false.
     */
    private boolean isTextEdit() {
        boolean bIsTextEdit = true;

        if (mStrLoadText.equals(mTextEditText.getText().toString())) {
            bIsTextEdit = false;
        }

        return bIsTextEdit;
    }

    /*
     *
     * 일기쓰기 Mode 변경
     *
     */
    private void setWriteTypeChange(int iWriteType) {
        // Any playing memo stops before the panel changes.
        try {
            stopRecording();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        InputMethodManager inputMgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        // 입력 화면 Visible 설정
        mTextInputLayout.setVisibility(View.GONE);
        mPhotoInputLayout.setVisibility(View.GONE);
        mVoiceInputLayout.setVisibility(View.GONE);

        mTextInputButtonLayout.setVisibility(View.GONE);
        mPhotoInputButtonLayout.setVisibility(View.GONE);
        mVoiceRecButtonLayout.setVisibility(View.GONE);

        // A take in progress is cancelled with mCancel false, so onCancelled keeps it rather than
        // deleting it.
        if (mAudioRecording != null && mAudioRecording.isRecording()) {
            mAudioRecording.mCancel = false;
            mAudioRecording.cancel(true);
        }
        // Every branch also hides the soft keyboard; unknown codes behave like WRITE_MODE_TEXT.
        switch (iWriteType) {
            case WRITE_MODE_TEXT:
                mTextInputLayout.setVisibility(View.VISIBLE);
                mPhotoInputLayout.setVisibility(View.GONE);
                mVoiceInputLayout.setVisibility(View.GONE);

                mTextInputButtonLayout.setVisibility(View.VISIBLE);
                mPhotoInputButtonLayout.setVisibility(View.GONE);
                mVoiceRecButtonLayout.setVisibility(View.GONE);
                inputMgr.hideSoftInputFromWindow(mTextEditText.getWindowToken(), 0);
                break;

            case WRITE_MODE_PHOTO:
                mTextInputLayout.setVisibility(View.GONE);
                mPhotoInputLayout.setVisibility(View.VISIBLE);
                mVoiceInputLayout.setVisibility(View.GONE);

                mTextInputButtonLayout.setVisibility(View.GONE);
                mPhotoInputButtonLayout.setVisibility(View.VISIBLE);
                mVoiceRecButtonLayout.setVisibility(View.GONE);
                inputMgr.hideSoftInputFromWindow(mTextEditText.getWindowToken(), 0);
                break;

            case WRITE_MODE_VOICE:
                mTextInputLayout.setVisibility(View.GONE);
                mPhotoInputLayout.setVisibility(View.GONE);
                mVoiceInputLayout.setVisibility(View.VISIBLE);

                mTextInputButtonLayout.setVisibility(View.GONE);
                mPhotoInputButtonLayout.setVisibility(View.GONE);
                mVoiceRecButtonLayout.setVisibility(View.VISIBLE);
                inputMgr.hideSoftInputFromWindow(mTextEditText.getWindowToken(), 0);
                break;

            default:
                mTextInputLayout.setVisibility(View.VISIBLE);
                mPhotoInputLayout.setVisibility(View.GONE);
                mVoiceInputLayout.setVisibility(View.GONE);

                mTextInputButtonLayout.setVisibility(View.VISIBLE);
                mPhotoInputButtonLayout.setVisibility(View.GONE);
                mVoiceRecButtonLayout.setVisibility(View.GONE);
                inputMgr.hideSoftInputFromWindow(mTextEditText.getWindowToken(), 0);
                break;
        }
    }

    /*
     *
     * 사진 파일이 저장될 경로를 생성한다
     *
     */
    private String getSaveFilePath(String strDiarydate, String strFilePath) {
        String strSdFolder = "/BabyTouch/." + strDiarydate + "/" + ".Photo/" + strFilePath;
        String strSdFolderPath = "/BabyTouch/." + strDiarydate + "/" + ".Photo/";

        if (Common.giShowBabyID != 0) {
            strSdFolder = "/BabyTouch/." + strDiarydate + "_" + Common.giShowBabyID
                    + "/" + ".Photo/" + strFilePath;
            strSdFolderPath = "/BabyTouch/." + strDiarydate + "_" + Common.giShowBabyID + "/"
                    + ".Photo/";
        }

        // Plain string concatenation works because both folder strings begin with a slash.
        File fileFolder = new File(getExternalFilesDir(null) + strSdFolderPath);
        if (!fileFolder.exists()) {
            fileFolder.mkdirs();
        }

        return getExternalFilesDir(null) + strSdFolder;

    }

    /*
     *
     * 사진이 저장될 파일의 경로를 세팅한다
     *
     */
    private File getSaveFileDir(String strFileName) {
        String strDirectoryFileName = "BabyTouch/." + mStrCurrentDiaryDate + "/.Photo/" + strFileName;
        String strFileFolderPath = "/BabyTouch/." + mStrCurrentDiaryDate + "/.Photo/";

        if (Common.giShowBabyID != 0) {
            strDirectoryFileName = "BabyTouch/." + mStrCurrentDiaryDate + "_" + Common.giShowBabyID
                    + "/.Photo/" + strFileName;
            strFileFolderPath = "BabyTouch/." + mStrCurrentDiaryDate + "_" + Common.giShowBabyID + "/"
                    + ".Photo/";
        }

        File fileFolder = new File(getExternalFilesDir(null), strFileFolderPath);
        if (!fileFolder.exists()) {
            fileFolder.mkdirs();
        }

        String strState = Environment.getExternalStorageState();

        File fileSaveFile = null;

        if (Environment.MEDIA_MOUNTED.equals(strState)) {

            fileSaveFile = new File(getExternalFilesDir(null), strDirectoryFileName);

        }

        return fileSaveFile;

    }

    /*
     *
     * 파일을 저장한다
     *
     */
    private void savePhotoFiles() {
        Iterator<SaveImageDataBean> itor = mArrSaveImageData.iterator();

        SaveImageDataBean saveImageDataBean = null;

        while (itor.hasNext()) {
            saveImageDataBean = itor.next();
            try {
                savePhoto(saveImageDataBean.getBitmapSave(), saveImageDataBean.getStrUrl());
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * A null bitmap is skipped; otherwise the file is overwritten (append false) with a JPEG at
     * quality 50, so every save re-encodes even photos that were loaded from disk.
     */
    private void savePhoto(Bitmap saveImage, String strFileName) throws IOException {
        if (saveImage != null) {
            File fileSaveFile = getSaveFileDir(strFileName);

            File directory = fileSaveFile.getParentFile();

            // Throws only when the folder is missing and cannot be created; an existing folder
            // passes.
            if (!directory.exists() && !directory.mkdirs()) {
                throw new IOException("Path to file could not be created.");

            }

            FileOutputStream fOut = null;

            try {
                fOut = new FileOutputStream(fileSaveFile, false);

            } catch (FileNotFoundException ex) {
                ex.printStackTrace();
            }

            saveImage.compress(Bitmap.CompressFormat.JPEG, 50, fOut);
            try {
                fOut.flush();
            } catch (IOException ex) {
                ex.printStackTrace();
            }

            try {
                fOut.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * A shown date "yyyy.MM.dd" gives "DiaryImg_yyyy_MM_dd" followed directly by the current epoch
     * milliseconds and ".jpg", so photos added on the same day get distinct names.
     */
    private String getImageFileName() {
        String strImgName = "DiaryImg_"
                + mCurrentDateTextView.getText().toString().trim().replace(".", "_")
                + Calendar.getInstance().getTimeInMillis() + ".jpg";

        return strImgName;
    }

    /**
     * One fixed name per date with no timestamp, so a new take for a day reuses the same file
     * name; recording and playback both rely on this.
     */
    private String getAudioFileName() {
        String strAudioName = "DiaryAudio_"
                + mCurrentDateTextView.getText().toString().trim().replace(".", "_")
                + ".3gp";

        return strAudioName;

    }

    /**
     * Fills in today (offset 0) only when no date is set yet; the share row is hidden first and
     * loadData shows it again if the day is empty.
     */
    private void setCurrentDate() {
        if (mStrCurrentDiaryDate.equals("")) {
            Calendar calCurrentDate = Calendar.getInstance();
            miCurrentSearchAddDay = 0;
            String strCurrentDate = Util.getRankingSearchTime(calCurrentDate, miCurrentSearchAddDay);

            mCurrentDateTextView.setText(strCurrentDate.replace("-", "."));
            mStrCurrentDiaryDate = strCurrentDate;
            mCurrentDayOfWeekTextView.setText(getStrDayOfWeek(calCurrentDate));
        }

        llCheckMoms.setVisibility(View.GONE);
        loadData(mStrCurrentDiaryDate);
    }

    /**
     * Shifts the stored date back one day through Util.getRankingSearchTime, updates both labels
     * and reloads that day, which drops any unsaved changes.
     */
    private void setSearchDatePrev() {
        Calendar calCurrentDate = Util.getTimeCalObj(mStrCurrentDiaryDate);

        String strCurrentDate = Util.getRankingSearchTime(calCurrentDate, -1);

        mCurrentDateTextView.setText(strCurrentDate.replace("-", "."));
        mStrCurrentDiaryDate = strCurrentDate;
        mCurrentDayOfWeekTextView.setText(getStrDayOfWeek(calCurrentDate));

        llCheckMoms.setVisibility(View.GONE);
        loadData(mStrCurrentDiaryDate);
    }

    /**
     * Forward counterpart of setSearchDatePrev, with an offset of +1.
     */
    private void setSearchDateNext() {
        Calendar calCurrentDate = Util.getTimeCalObj(mStrCurrentDiaryDate);

        String strCurrentDate = Util.getRankingSearchTime(calCurrentDate, 1);

        mCurrentDateTextView.setText(strCurrentDate.replace("-", "."));
        mStrCurrentDiaryDate = strCurrentDate;
        mCurrentDayOfWeekTextView.setText(getStrDayOfWeek(calCurrentDate));

        llCheckMoms.setVisibility(View.GONE);
        loadData(mStrCurrentDiaryDate);
    }

    /*
     *
     * 기준데이터로 부터 (요일) 을 구한다
     *
     */
    private String getStrDayOfWeek(Calendar calDate) {
        int weekIORD = Util.getDayofWeek(calDate.get(Calendar.YEAR), calDate.get(Calendar.MONTH), calDate.get(Calendar.DATE));
        String strDayOfWeek = "";
        strDayOfWeek = mCurrentLocale.equalsIgnoreCase("ko") ? Common.arrStrDayOfWeekKR[weekIORD - 1] : Common.arrStrDayOfWeek[weekIORD - 1];

        return strDayOfWeek;
    }

    /*
     *
     * SD에 저장된 데이터를 Load 한다
     *
     */
    private SaveDataBean loadData(String strKeyDate) {
        SaveDataBean loadDataBean = new SaveDataBean();

        DiaryDBHelper mDBHelper = new DiaryDBHelper(getApplicationContext());
        SQLiteDatabase db = mDBHelper.getReadableDatabase();

        // 일기내용을 DB에서 읽어온다.
        Cursor cursor = db.query("tbDiaryText", new String[]{"comment"},
                "date = ? and baby_id = "
                        + Common.giShowBabyID, new String[]{strKeyDate}, null, null, null);

        // Reset before the query so a day with no text row compares against an empty string in
        // isTextEdit.
        mStrLoadText = "";

        // If several rows match, the last one's comment wins; a null comment reads as empty.
        while (cursor.moveToNext()) {
            String strText = cursor.getString(0);

            if (strText != null) {
                loadDataBean.setStrText(strText);
                mStrLoadText = strText;
            } else {
                loadDataBean.setStrText("");
                mStrLoadText = "";
            }
        }
        cursor.close();

        // 사진 파일명을 DB에서 읽어온다.
        cursor = db.query("tbDiaryPhoto", new String[]{"date", "photo_path_1", "photo_path_2", "photo_path_3",}, "date = ?"
                + " and baby_id = " + Common.giShowBabyID, new String[]{strKeyDate}, null, null, null);

        ArrayList<SaveImageDataBean> arrSaveImageData = new ArrayList<SaveImageDataBean>();


        SaveImageDataBean saveImageFirstData, saveImageCenterData, saveImageLastData = null;

        String strRegDate = "";
        String hasPhoto = "";
        // Each row contributes up to three photos in column order; null or empty paths are
        // skipped, so the list closes the gaps: with only photo_path_2 set, that photo lands in
        // the first slot.
        while (cursor.moveToNext()) {
            strRegDate = cursor.getString(0);

            saveImageFirstData = new SaveImageDataBean();

            String strData = cursor.getString(1);
            if (strData != null) {
                if (!strData.equals("")) {
                    saveImageFirstData.setStrUrl(strData);

                    // Every stored photo is decoded twice, once as a rounded thumbnail for display
                    // and once at full size for the next save.
                    Bitmap bitmapRound = getRoundBitmapByFilePath(strRegDate, strData);
                    saveImageFirstData.setBitmapRound(bitmapRound);

                    Bitmap bitmapSave = getSaveBitmapByFilePath(strRegDate, strData);
                    saveImageFirstData.setBitmapSave(bitmapSave);

                    arrSaveImageData.add(saveImageFirstData);
                    hasPhoto = "1";
                }
            } else {
                saveImageFirstData.setStrUrl("");
            }

            saveImageCenterData = new SaveImageDataBean();

            strData = cursor.getString(2);
            if (strData != null) {
                if (!strData.equals("")) {
                    saveImageCenterData.setStrUrl(strData);

                    Bitmap bitmapRound = getRoundBitmapByFilePath(strRegDate, strData);
                    saveImageCenterData.setBitmapRound(bitmapRound);

                    Bitmap bitmapSave = getSaveBitmapByFilePath(strRegDate, strData);
                    saveImageCenterData.setBitmapSave(bitmapSave);

                    arrSaveImageData.add(saveImageCenterData);
                    hasPhoto = "1";
                }
            } else {
                saveImageCenterData.setStrUrl("");
            }

            saveImageLastData = new SaveImageDataBean();

            strData = cursor.getString(3);
            if (strData != null) {
                if (!strData.equals("")) {
                    saveImageLastData.setStrUrl(strData);

                    Bitmap bitmapRound = getRoundBitmapByFilePath(strRegDate, strData);
                    saveImageLastData.setBitmapRound(bitmapRound);

                    Bitmap bitmapSave = getSaveBitmapByFilePath(strRegDate, strData);
                    saveImageLastData.setBitmapSave(bitmapSave);

                    arrSaveImageData.add(saveImageLastData);
                    hasPhoto = "1";
                }
            } else {
                saveImageLastData.setStrUrl("");
            }

        }
        cursor.close();

        loadDataBean.setArrSaveImageData(arrSaveImageData);

        // 녹음 파일명을 DB에서 읽어온다.
        cursor = db.query("tbDiaryAudio", new String[]{"date", "audio_path", "audio_reg_date"}, "date = ?"
                + " and baby_id = " + Common.giShowBabyID, new String[]{strKeyDate}, null, null, null);

        // Last matching row wins; the bean keeps its "" defaults when no audio row exists.
        while (cursor.moveToNext()) {
            String strData = cursor.getString(1);
            loadDataBean.setStrRecFilePath(strData);

            strData = cursor.getString(2);
            loadDataBean.setStrRecDate(strData);
        }
        cursor.close();
        db.close();

        // Step : moms 링크 버튼 visible 설정
        if (TextUtils.equals(loadDataBean.getStrText(), "")
                && TextUtils.equals(loadDataBean.getStrRecFilePath(), "")
                && TextUtils.equals(hasPhoto, "")) {
            llCheckMoms.setVisibility(View.VISIBLE);
        }
        setDiaryData(loadDataBean);
        return loadDataBean;
    }

    /*
    파일 경로로 사진을 로드하여 스크린에 보여질 Round Bitmap을 생성 Return함
     */
    private Bitmap getRoundBitmapByFilePath(String strDiaryDate, String strFilePath) {
        String strSdFolder = "/BabyTouch/." + strDiaryDate + "/" + ".Photo/" + strFilePath;
        String strSdFolderPath = "/BabyTouch/." + strDiaryDate + "/" + ".Photo/";

        if (Common.giShowBabyID != 0) {
            strSdFolder = "/BabyTouch/." + strDiaryDate + "_" + Common.giShowBabyID + "/"
                    + ".Photo/" + strFilePath;
            strSdFolderPath = "BabyTouch/." + strDiaryDate + "_" + Common.giShowBabyID + "/"
                    + ".Photo/";
        }

        // Creates the day's photo folder as a side effect when it is missing, even though this
        // method only reads.
        File fileFolder = new File(getExternalFilesDir(null), strSdFolderPath);
        if (!fileFolder.exists()) {
            fileFolder.mkdirs();
        }

        String strDirPath = getExternalFilesDir(null) + strSdFolder;


        Uri uri = Uri.fromFile(new File(strDirPath));

        Bitmap bitmapRound = null;
        Bitmap bitmapSample = null;
        Bitmap btmSaveImg;

        try {
            // MediaStore로부터 비트맵 객체를 얻어낸다.
            btmSaveImg = MediaStore.Images.Media.getBitmap(getContentResolver(),
                    uri);

        } catch (Throwable throwErr) {
            return null;
        }

        if (btmSaveImg != null) {
            bitmapSample = Bitmap.createScaledBitmap(btmSaveImg, 142, 180, true);
            bitmapRound = Util.getRoundedCornerBitmap(bitmapSample, 10);
        }

        // Recycle
        if (bitmapSample != null) {
            bitmapSample.recycle();
        }
        if (btmSaveImg != null) {
            btmSaveImg.recycle();
        }

        return bitmapRound;
    }

    /*
    파일 경로로 사진을 로드하여 저장할 Bitmap객체를 생성 Return함
     */
    private Bitmap getSaveBitmapByFilePath(String strDiarydate, String strFilePath) {
        String strSdFolder = "/BabyTouch/." + strDiarydate + "/" + ".Photo/" + strFilePath;
        String strSdFolderPath = "/BabyTouch/." + strDiarydate + "/" + ".Photo/";

        if (Common.giShowBabyID != 0) {
            strSdFolder = "/BabyTouch/." + strDiarydate + "_" + Common.giShowBabyID + "/"
                    + ".Photo/" + strFilePath;
            strSdFolderPath = "BabyTouch/." + strDiarydate + "_" + Common.giShowBabyID + "/"
                    + ".Photo/";
        }

        File fileFolder = new File(getExternalFilesDir(null), strSdFolderPath);
        if (!fileFolder.exists()) {
            fileFolder.mkdirs();
        }

        String strDirPath = getExternalFilesDir(null) + strSdFolder;

        Uri uri = Uri.fromFile(new File(strDirPath));
        Bitmap btmSave = null;
        try {
            // MediaStore로부터 비트맵 객체를 얻어낸다.
            btmSave = MediaStore.Images.Media.getBitmap(getContentResolver(),
                    uri);
        } catch (IOException ex) {

        }

        return btmSave;
    }

    /*
    SD에 읽어들인 데이터를 셋팅하고 View를 표시한다
     */
    private void setDiaryData(SaveDataBean saveDatabean) {
        nullViewDrawable(mFirstImageView);
        nullViewDrawable(mCenterImageView);
        nullViewDrawable(mLastImageView);

        mTextEditText.setText(saveDatabean.getStrText());
        mArrSaveImageData = saveDatabean.getArrSaveImageData();
        setSaveImageView();

        mStrRecFilePath = saveDatabean.getStrRecFilePath();
        mRecRegDateText.setText(saveDatabean.getStrRecDate());

        if (mStrRecFilePath.equals("")) {
            mVoiceRecDataLayout.setVisibility(View.GONE);
            mVoiceRecNoDataTextView.setVisibility(View.VISIBLE);
        } else {
            mVoiceRecDataLayout.setVisibility(View.VISIBLE);
            mVoiceRecNoDataTextView.setVisibility(View.GONE);
        }

        if (mAudioRecording != null) {
            // Ends a running countdown: doInBackground returns false, and onPostExecute stops the
            // recorder without stamping a date.
            mAudioRecording.mStopRecording = true;
        }
        mRecordingTimeText.setText("");

        // A freshly loaded day counts as unedited, so the next day change moves without asking.
        mbIsEdited = false;

        // Step : moms 링크 버튼 visible 설정
        if (TextUtils.equals(saveDatabean.getStrDiaryDate(), "")
                && TextUtils.equals(saveDatabean.getStrText(), "")
                && TextUtils.equals(saveDatabean.getStrRecFilePath(), "")
                && mArrSaveImageData.size() == 0) {
            llCheckMoms.setVisibility(View.VISIBLE);
        }
    }

    /*
    SD에 Data를 등록한다
     */
    private void save() {
        if (mAudioRecording != null) {
            if (mAudioRecording.isRecording()) {
                new HAToast(context).makeShow(context, R.string.no_save_recording_msg, Toast.LENGTH_SHORT);
                return;
            } else {
                mAudioRecording.mCancel = false;
                mAudioRecording.cancel(true);
            }
        }

        mSaveData = new SaveDataBean();

        mSaveData.setArrSaveImageData(mArrSaveImageData);
        mSaveData.setStrDiaryDate(mStrCurrentDiaryDate);
        mSaveData.setStrRecDate(mRecRegDateText.getText().toString());
        mSaveData.setStrRecFilePath(mStrRecFilePath);
        mSaveData.setStrText(mTextEditText.getText().toString());

        boolean bIsSave = validationSave(mSaveData);

        if (bIsSave == false) {
            new HAToast(context).makeShow(context, R.string.save_data_no_exist_msg, Toast.LENGTH_SHORT);
        } else {
            new DoDiarySave().execute("");
        }

    }

    /**
     * Same result as the back key, with no save.
     */
    private void cancel() {
        onBackPressed();
    }

    /*
    모두 비어있는지 Validation Check
     */
    private boolean validationSave(SaveDataBean saveData) {
        boolean bIsSave = false;

        String strText = saveData.getStrText().trim();
        if (!strText.equals("")) {
            bIsSave = true;
        }

        String strRecFilePath = saveData.getStrRecFilePath().trim();
        if (!strRecFilePath.equals("")) {
            bIsSave = true;
        }

        boolean bIsImageData = false;

        SaveImageDataBean imageData;

        Iterator<SaveImageDataBean> itorArrImg = saveData
                .getArrSaveImageData().iterator();

        while (itorArrImg.hasNext()) {
            imageData = itorArrImg.next();

            String strImgUrl = imageData.getStrUrl().trim();
            if (!strImgUrl.equals("")) {
                bIsImageData = true;
            }
        }

        if (bIsImageData == true) {
            bIsSave = true;
        }

        return bIsSave;
    }


    /**
     * Asks UCrop to write a JPEG of at most 2000 by 2000 into a new temp file; the result comes
     * back to onActivityResult under UCrop.REQUEST_CROP.
     */
    private void cropImage(Uri urlPath) {


        File outputFile = null;

        try {

            // createTempFile already creates the file, so the extra createNewFile call returns
            // false and changes nothing.
            outputFile = File.createTempFile("BABY_CROP_", "BABY_");
            outputFile.createNewFile();

        } catch (IOException e) {

            Log.e("io", e.getMessage());
        }
        UCrop.Options options = new UCrop.Options();
        options.setToolbarTitle(getResources().getString(R.string.picture_edit_guide));
        options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
        Uri sourceUri = urlPath;
        Uri destinationUri = Uri.fromFile(outputFile);

        UCrop.of(sourceUri, destinationUri)
                .withMaxResultSize(2000, 2000)
                .withOptions(options)
                .start((Activity) context);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A cancelled camera, gallery or crop leaves the slots untouched and skips the super call.
        if (resultCode != RESULT_OK) {
            return;
        }


        if (requestCode == CAMERA_ACTIVITY) {
            // The camera wrote its image into the file behind mPhotoFileUri, so that uri, not the
            // returned intent, is cropped.
            if (mPhotoFileUri != null) {
                cropImage(mPhotoFileUri);
            }
        } else if (requestCode == GALLERY_ACTIVITY) {
            if (data == null) {
                return;
            }


            // The picked item's content uri goes straight to the cropper.
            Uri photoUri = data.getData();
            cropImage(photoUri);

        } else if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            Uri cropUri = UCrop.getOutput(data);
            resizedPhoto = null;
            try {
                // The cropped file is loaded at full size. If loading fails, resizedPhoto stays
                // null.
                resizedPhoto = MediaStore.Images.Media.getBitmap(getContentResolver(), cropUri);
            } catch (Exception e) {
                L.d("EXCEPTION", "비트맵 로드 에러");
            }
            if (resizedPhoto != null) {
                // The rounded copy becomes the thumbnail showSavedPhoto uses until the photo
                // exists on disk.
                Bitmap bitmapRound = Util.getRoundedCornerBitmap(resizedPhoto, 10);


                setSaveImage(cropUri, resizedPhoto, bitmapRound);

                // tmp 파일 삭제
                if (mTempFile != null) {
                    // Deleted only after the crop has been decoded, because the crop reads from
                    // this file.
                    if (mTempFile.exists()) {
                        mTempFile.delete();
                    }
                }
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Loads a thumbnail given a Uri string.
     *
     * @param uriString The uri path of the image
     * @return A small icon sized version of the image. Null if decoding the
     * bitmap was unsuccessful.
     */
    protected Bitmap loadThumbnailImage(String uriString) {
        Bitmap image = null;
        String imageID = "";
        int index = uriString.lastIndexOf("/");
        imageID = uriString.substring(index + 1, uriString.length());
        int picId = Integer.parseInt(imageID);

        image = MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(),
                picId, MediaStore.Images.Thumbnails.MICRO_KIND, null);

        return image;
    }

    /**
     * Loads the image specified by the given photoUri, and decodes it into a
     * Bitmap object. The file path is looked up through the ContentResolver
     * of the given context. Returns null if the image could not be found.
     *
     * @param context      Context that is required for accessing Media resources.
     * @param photoUri     The uri path of the image
     * @param iInSampleSize The option.inSampleSize for reducing the image size.
     * @return A Bitmap object of the image. Null if the image could not be
     * found.
     */
    public Bitmap loadFullImage(Context context, Uri photoUri, int iInSampleSize) {
        String imageFilePath = null;
        Bitmap bitmap = null;
        Cursor mediaFileCursor = null;
        try {
            String[] projection = {MediaStore.Images.Media.DATA};
            mediaFileCursor = context.getContentResolver().query(photoUri, projection, null, null, null);
            if (mediaFileCursor == null || mediaFileCursor.getCount() != 1) {
                return null;
            }

            mediaFileCursor.moveToFirst();
            imageFilePath = mediaFileCursor.getString(mediaFileCursor.getColumnIndex(MediaStore.Images.Media.DATA));


            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inSampleSize = iInSampleSize;
            // inPurgeable is a decode hint only; the result does not depend on it.
            opts.inPurgeable = true;

            bitmap = BitmapFactory.decodeFile(imageFilePath, opts);

            if (bitmap != null) {
                boolean bIsVerticalImg = Util.isVerticalModeBitmap(imageFilePath);

                // When Util reports a vertical image, the decoded bitmap is turned 90 degrees.
                if (bIsVerticalImg == true) {
                    bitmap = Util.getRotateBitmap(90, bitmap);
                }
            }
        } finally {
            if (mediaFileCursor != null) {
                mediaFileCursor.close();
                mediaFileCursor = null;
            }
        }

        return bitmap;
    }

    /**
     * Decodes the image file at the given path into a Bitmap object, rotating
     * it when it is a vertical image.
     *
     * @param imageFilePath The file path of the image.
     * @param iInSampleSize The option.inSampleSize for reducing the image size.
     * @return A Bitmap object of the image. Null if the file could not be
     * decoded.
     */
    public Bitmap loadFullImage(String imageFilePath, int iInSampleSize) {

        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inPurgeable = true;
        opts.inSampleSize = iInSampleSize;

        Bitmap bitmap = null;

        bitmap = BitmapFactory.decodeFile(imageFilePath, opts);
        if (bitmap != null) {
            boolean bIsVerticalImg = Util.isVerticalModeBitmap(imageFilePath);
            if (bIsVerticalImg == true) {
                bitmap = Util.getRotateBitmap(90, bitmap);
            }
        }

        return bitmap;
    }

    /*
    *카메라 연동하여 사진을 찍는다
    */

    private void takeCamera() {
        // 이미지 체크 및 경고창 설정

        if (mArrSaveImageData.size() >= 3) {
            // 저장할 사진개수가 초과 하였습니다.
            String strMsg = getResources().getString(
                    R.string.photo_stored_count_over_msg);

            // With three photos already in the list, only a toast is shown and the camera stays
            // closed.
            new HAToast(context).makeShow(context, strMsg, Toast.LENGTH_SHORT);
        } else {
            // The camera writes to a temp file in the app's Pictures folder, reached through a
            // FileProvider uri whose authority must match the provider declared for the app. If no
            // camera app resolves, nothing happens.
            File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            try {
                mTempFile = File.createTempFile(
                        Calendar.getInstance().getTimeInMillis() + "", ".jpg",
                        storageDir);

                L.d("RegisterChildActivity", "CreateTempFile mFilePath = " + mTempFile.getAbsolutePath());
                mPhotoFileUri = FileProvider.getUriForFile(getApplicationContext(),
                        "com.rentalix.touchmebaby.provider",
                        mTempFile);
                Intent intent = new Intent(
                        MediaStore.ACTION_IMAGE_CAPTURE);

                if (intent.resolveActivity(getPackageManager()) != null) {
                    // Grants the camera app read and write access to the FileProvider uri for this
                    // request.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, mPhotoFileUri);
                    intent.putExtra("return-data", true);

                    startActivityForResult(intent, CAMERA_ACTIVITY);
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /*
     * 갤러리 연동하여  사진을 저장합니다
    */
    private void selectGallery() {
        // Enforces the same three-photo limit as takeCamera before opening the picker.
        if (mArrSaveImageData.size() >= 3) {
            //  사진을 등록할 수 있는 개수를 초과하였습니다.
            String strMsg = getResources().getString(
                    R.string.photo_stored_count_over_msg);
            new HAToast(context).makeShow(context, strMsg, Toast.LENGTH_SHORT);
        } else {
            Intent getImageIntent = new Intent();
            // ACTION_PICK on the external images collection returns a content uri in the result
            // data.
            getImageIntent.setAction(android.content.Intent.ACTION_PICK);
            getImageIntent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(getImageIntent, GALLERY_ACTIVITY);
        }
    }


    /**
     * Maps each radio button to its mode; any other id falls back to text.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.write_mode_text_radio_btn) { // 글씨
            setWriteTypeChange(WRITE_MODE_TEXT);
        } else if (checkedId == R.id.write_mode_photo_radio_btn) { // 사진
            setWriteTypeChange(WRITE_MODE_PHOTO);
        } else if (checkedId == R.id.write_mode_voice_radio_btn) { // 녹음
            setWriteTypeChange(WRITE_MODE_VOICE);
        } else {
            setWriteTypeChange(WRITE_MODE_TEXT);
        }
    }

    /**
     * Glide loads a file path or uri string, center-crops it, rounds the corners with radius 30
     * and margin 0, and cross-fades it into the view.
     */
    private void glideShow(String path, ImageView iv) {
        Glide.with(context).load(path)
                .bitmapTransform(new CenterCrop(this), new RoundedCornersTransformation(context, 30, 0))
                .crossFade()
                .into(iv);

    }

    /**
     * A photo added but not saved yet has no file, so its in-memory thumbnail is shown; otherwise
     * the file is loaded through Glide.
     */
    private void showSavedPhoto(SaveImageDataBean saveImageDataBean, ImageView iv) {
        String strPath = getSaveFilePath(mStrCurrentDiaryDate, saveImageDataBean.getStrUrl());
        if (!new File(strPath).exists() && saveImageDataBean.getBitmapRound() != null) {
            iv.setImageBitmap(saveImageDataBean.getBitmapRound());
        } else {
            glideShow(strPath, iv);
        }
    }

    /**
     * Gives the photo a new file name now, though the file is only written on save, and appends it
     * to the next free slot chosen by list size: 0 the first, 1 the center, 2 the last. At 3 it
     * shows a toast and adds nothing.
     */
    private void setSaveImage(Uri urlPath, Bitmap bitmapSave, Bitmap bitmapRound) {
        SaveImageDataBean saveImageDataBean = new SaveImageDataBean();
        saveImageDataBean.setStrUrl(getImageFileName());
        saveImageDataBean.setBitmapSave(bitmapSave);
        saveImageDataBean.setBitmapRound(bitmapRound);

        if (mArrSaveImageData.size() == 0) {
            mArrSaveImageData.add(saveImageDataBean);
            recyleBitmap(mFirstImageView);
            glideShow(urlPath.toString(), mFirstImageView);

        } else if (mArrSaveImageData.size() == 1) {
            mArrSaveImageData.add(saveImageDataBean);
            recyleBitmap(mCenterImageView);
            glideShow(urlPath.toString(), mCenterImageView);
        } else if (mArrSaveImageData.size() == 2) {
            mArrSaveImageData.add(saveImageDataBean);
            recyleBitmap(mLastImageView);
            glideShow(urlPath.toString(), mLastImageView);
        } else {
            String strMsg = getResources().getString(R.string.photo_stored_count_over_msg);
            new HAToast(context).makeShow(context, strMsg, Toast.LENGTH_SHORT);
        }

        // Uses the new size to set delete buttons and placeholders for the slots after the last
        // photo.
        doImageNonBackground(mArrSaveImageData.size());

        try {
            new AnalyticsUtil(context).setEvent("일기쓰기", "사진저장");
        } catch (Exception e) {

        }

    }

    /**
     * Removing shifts later photos forward: deleting the center of three moves the old last photo
     * into the center, and the redraw leaves the last slot empty. Positions past the end are
     * ignored.
     */
    private void delSavePhoto(int iViewPosition) {
        if ((mArrSaveImageData != null) && (mArrSaveImageData.size() > 0)
                && (mArrSaveImageData.size() > iViewPosition)) {
            mArrSaveImageData.remove(iViewPosition);
            setSaveImageView();
        }
    }

    /**
     * Deletes the day's whole photo folder and its contents; DoDiarySave then rewrites only the
     * photos still in the list, so removed photos vanish from disk. Throws when external storage
     * is not mounted; delete errors are swallowed.
     */
    private void delSavePhotoFiles(String strDataPath) throws IOException {
        String state = Environment.getExternalStorageState();

        if (!state.equals(Environment.MEDIA_MOUNTED)) {
            throw new IOException(
                    "SD Card is not mounted.  It is "
                            + state + ".");
        }

        String strSdFolder = "/BabyTouch/." + strDataPath + "/" + ".Photo/";
        if (Common.giShowBabyID != 0) {
            strSdFolder = "/BabyTouch/." + strDataPath + "_" + Common.giShowBabyID
                    + "/" + ".Photo/";
        }

        String strDirPath = getExternalFilesDir(null).getAbsolutePath() + strSdFolder;

        File dir = new File(strDirPath);
        if (dir.exists()) {
            try {
                Util.deleteAllFile(dir);
                dir.delete();
            } catch (Exception e) {

            }
        }
    }

    /**
     * Stops playback, forgets the memo path and shows the no-data text; files and database are
     * left for the next save.
     */
    private void goneRecDataLayout() {
        try {
            stopRecording();
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        mStrRecFilePath = "";

        mVoiceRecDataLayout.setVisibility(View.GONE);
        mVoiceRecNoDataTextView.setVisibility(View.VISIBLE);
    }

    /**
     * Deletes the day's .Audio folder under the internal files folder and blanks audio_path,
     * audio_reg_date and reg_date in the matching rows instead of deleting them. It changes views
     * too, so callers run it on the UI thread.
     */
    void delRecData(String strDataPath) throws IOException {
        try {
            stopRecording();
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        String state = Environment.getExternalStorageState();

        // Throws before touching files or the database when external storage is not mounted.
        if (!state.equals(Environment.MEDIA_MOUNTED)) {
            throw new IOException(
                    "SD Card is not mounted.  It is "
                            + state + ".");
        }

        String strSdFolder = "/BabyTouch/." + strDataPath + "/.Audio/";
        if (Common.giShowBabyID != 0) {
            strSdFolder = "/BabyTouch/." + strDataPath + "_" + Common.giShowBabyID
                    + "/.Audio/";
        }
        String strDirPath = getFilesDir().getAbsolutePath() + strSdFolder;

        File dir = new File(strDirPath);
        if (dir.exists()) {
            Util.deleteAllFile(dir);
            dir.delete();
        }

        // DB에 입력
        // 저장할 데이타를 SQL에 저장
        int iRet = 0;
        DiaryDBHelper mDBHelper = new DiaryDBHelper(context);
        SQLiteDatabase db = mDBHelper.getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put("audio_path", "");
        values.put("audio_reg_date", "");
        values.put("reg_date", "");

        String[] args = new String[2];
        args[0] = strDataPath;
        args[1] = Common.giShowBabyID + "";
        try {
            iRet = db.update("tbDiaryAudio", values, "date=? and baby_id=?", args);
        } catch (Exception err) {
        }

        Log.i("TOUCH", "Update : " + iRet);
        db.close();

        // The recording rows change only when the cleared day is the one on screen.
        if (strDataPath.equals(mStrCurrentDiaryDate)) {
            mVoiceRecDataLayout.setVisibility(View.GONE);
            mVoiceRecNoDataTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Draws the list into slots by position and hides the share row whenever there is a photo;
     * items past the third are not drawn. The final count then fixes buttons and placeholders.
     */
    private void setSaveImageView() {
        SaveImageDataBean viewSaveImageDataBean;

        Iterator<SaveImageDataBean> itr = mArrSaveImageData.iterator();
        int iViewIndex = 0;

        while (itr.hasNext()) {
            viewSaveImageDataBean = itr.next();

            if (iViewIndex == PHOTO_VIEW_POSITION_FIRST) {
                recyleBitmap(mFirstImageView);
                showSavedPhoto(viewSaveImageDataBean, mFirstImageView);
                llCheckMoms.setVisibility(View.GONE);
            } else if (iViewIndex == PHOTO_VIEW_POSITION_CENTER) {
                recyleBitmap(mCenterImageView);
                showSavedPhoto(viewSaveImageDataBean, mCenterImageView);
                llCheckMoms.setVisibility(View.GONE);
            } else if (iViewIndex == PHOTO_VIEW_POSITION_LAST) {
                recyleBitmap(mLastImageView);
                showSavedPhoto(viewSaveImageDataBean, mLastImageView);
                llCheckMoms.setVisibility(View.GONE);
            }

            iViewIndex++;
        }

        doImageNonBackground(iViewIndex);
    }

    /**
     * Fits the slots to a photo count: 1 clears center and last, 2 clears last, 3 shows all three
     * delete buttons, and 0 or any other value empties every slot and hides every button.
     */
    private void doImageNonBackground(int iIndex) {
        if (iIndex == 1) {
            recyleBitmap(mCenterImageView);
            recyleBitmap(mLastImageView);

            mCenterImageView.setBackground(mRoundPhotoBackgroundDrawable);
            mLastImageView.setBackground(mRoundPhotoBackgroundDrawable);

            mFirstImgDelButton.setVisibility(View.VISIBLE);
            mCenterImgDelButton.setVisibility(View.GONE);
            mLastImgDelButton.setVisibility(View.GONE);
        } else if (iIndex == 2) {
            recyleBitmap(mLastImageView);
            mLastImageView.setBackground(mRoundPhotoBackgroundDrawable);

            mFirstImgDelButton.setVisibility(View.VISIBLE);
            mCenterImgDelButton.setVisibility(View.VISIBLE);
            mLastImgDelButton.setVisibility(View.GONE);
        } else if (iIndex == 3) {
            mFirstImgDelButton.setVisibility(View.VISIBLE);
            mCenterImgDelButton.setVisibility(View.VISIBLE);
            mLastImgDelButton.setVisibility(View.VISIBLE);
        } else {
            mFirstImgDelButton.setVisibility(View.GONE);
            mCenterImgDelButton.setVisibility(View.GONE);
            mLastImgDelButton.setVisibility(View.GONE);

            recyleBitmap(mFirstImageView);
            recyleBitmap(mCenterImageView);
            recyleBitmap(mLastImageView);

            mFirstImageView.setBackground(mRoundPhotoBackgroundDrawable);
            mCenterImageView.setBackground(mRoundPhotoBackgroundDrawable);
            mLastImageView.setBackground(mRoundPhotoBackgroundDrawable);
        }
    }

    /**
     * Clears the view's drawables rather than calling Bitmap.recycle, then asks for a collection.
     */
    private void recyleBitmap(ImageView imgView) {
        nullViewDrawable(imgView);

        System.gc();
    }

    /**
     * The record toggle starts a take only while no memo exists. Turning it off asks the task to
     * stop and keep the audio, then nulls the field so a new take can start. The play toggle plays
     * or stops the current day's file.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.getId() == R.id.voice_rec_toggle_button) {
            mbIsEdited = true;
            if (isChecked) {
                // isShown is true only when the no-data text and all its parents are visible,
                // which here means the day has no memo and the voice panel is open.
                if (mVoiceRecNoDataTextView.isShown()) {
                    if (mAudioRecording == null) {
                        mAudioRecording = new DoAudioRecording();
                        mAudioRecording.execute("");

                        try {
                            new AnalyticsUtil(context).setEvent("일기쓰기", "오디오화면전환");
                        } catch (Exception e) {
                        }
                    }

                    // Returning true consumes every touch, so the mode cannot leave the voice
                    // panel while recording; the off branch installs listeners that return false.
                    findViewById(R.id.write_mode_text_radio_btn).setOnTouchListener(new View.OnTouchListener() {
                        public boolean onTouch(View v, MotionEvent event) {
                            return true;
                        }
                    });

                    findViewById(R.id.write_mode_photo_radio_btn).setOnTouchListener(new View.OnTouchListener() {
                        public boolean onTouch(View v, MotionEvent event) {
                            return true;
                        }
                    });

                } else {
                    // Unchecking re-enters this method through the off branch, which only restores
                    // the radio touches because no task exists.
                    mRecordToggleButton.setChecked(false);

                    String strMsg = getResources().getString(
                            R.string.recording_stored_full_msg);
                    new HAToast(context).makeShow(context, strMsg, Toast.LENGTH_SHORT);

                    mbIsEdited = false;
                }
            } else {
                // 녹음 데이타 Stop
                if (mAudioRecording != null) {
                    // When the countdown ends by itself, onPostExecute unchecks the toggle and
                    // lands here before nulling the field; cancelling an already finished
                    // AsyncTask has no effect.
                    mAudioRecording.mStopRecording = true;
                    mAudioRecording.mCancel = false;
                    mAudioRecording.cancel(true);
                    mAudioRecording = null;
                }

                findViewById(R.id.write_mode_text_radio_btn).setOnTouchListener(new View.OnTouchListener() {
                    public boolean onTouch(View v, MotionEvent event) {
                        return false;
                    }
                });

                findViewById(R.id.write_mode_photo_radio_btn).setOnTouchListener(new View.OnTouchListener() {
                    public boolean onTouch(View v, MotionEvent event) {
                        return false;
                    }
                });
            }
        } else if (buttonView.getId() == R.id.voice_rec_play_img_btn) {
            if (isChecked) {
                try {
                    // Plays the file named for the shown date; any exception shows a not-found
                    // toast and releases the toggle.
                    playRecording(getAudioFileName());

                } catch (Exception e) {
                    e.printStackTrace();
                    new HAToast(context).makeShow(context, getString(R.string.recorded_file_not_found_error_msg), Toast.LENGTH_SHORT);
                    mRecordPlayToggleButton.setChecked(false);
                }
            } else {
                try {
                    stopRecording();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /*
     * Media Player
     * 	 */
    private void KillMediaPlayer() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
        }
    }

    /**
     * Builds the path under the internal files folder, using the same baby-id suffix rule as the
     * photo folders, and starts playback. A setDataSource failure reaches the caller; a prepare or
     * start failure shows a toast and resets the toggle.
     */
    private void playRecording(String strDataPath) throws Exception {
        KillMediaPlayer();

        String state = Environment.getExternalStorageState();

        if (!state.equals(Environment.MEDIA_MOUNTED)) {
            throw new IOException(
                    "SD Card is not mounted.  It is "
                            + state + ".");
        }

        String strSdFolder = "/BabyTouch/." + mStrCurrentDiaryDate
                + "/.Audio/" + strDataPath;
        if (Common.giShowBabyID != 0) {
            strSdFolder = "/BabyTouch/." + mStrCurrentDiaryDate + "_"
                    + Common.giShowBabyID + "/.Audio/" + strDataPath;
        }
        String strDirPath = getFilesDir().getAbsolutePath() + strSdFolder;

        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setDataSource(strDirPath);

        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            // Unchecking the toggle calls stopRecording, which does nothing because the player has
            // already stopped.
            public void onCompletion(MediaPlayer arg0) {
                mRecordPlayToggleButton.setChecked(false);
            }

        });

        try {
            mMediaPlayer.prepare();
            mMediaPlayer.start();
        } catch (Exception e) {
            // 녹음데이타를 찾을 수 없다는 메시지를 띄운다.

            String strMsg = getResources().getString(
                    R.string.recorded_file_not_found_error_msg);
            new HAToast(context).makeShow(context, strMsg, Toast.LENGTH_SHORT);

            mRecordPlayToggleButton.setChecked(false);
            mRecordPlayToggleButton.setEnabled(true);
        }
    }

    /**
     * Stops only a player that is currently playing; unchecking the toggle re-enters this method,
     * which then returns at once because isPlaying is false.
     */
    private void stopRecording() throws Exception {
        if ((mMediaPlayer != null) && (mMediaPlayer.isPlaying() == true)) {
            mMediaPlayer.stop();

            mRecordPlayToggleButton.setChecked(false);
            mRecordPlayToggleButton.setEnabled(true);
        }
    }

    /**
     * Edit field that draws a rule under every line of text.
     */
    public static class LinedEditText extends AppCompatEditText {

        /**
         * Allocated once in the constructor and reused by onDraw, which runs on every redraw.
         */
        private Rect mRect;
        private Paint mPaint;

        public LinedEditText(Context context, AttributeSet attrs) {
            super(context, attrs);

            mRect = new Rect();
            mPaint = new Paint();
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(0x809F5A67);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // getLineCount counts laid-out text lines, so the rules stop after the last line of
            // text.
            int count = getLineCount();
            Rect r = mRect;
            Paint paint = mPaint;

            for (int i = 0; i < count; i++) {
                // getLineBounds fills r with the line's bounds and returns its baseline; each rule
                // is drawn one pixel below it across that width.
                int baseline = getLineBounds(i, r);
                canvas.drawLine(r.left, baseline + 1, r.right, baseline + 1,
                        paint);
            }

            // Drawn before super so the text appears on top of the rules.
            super.onDraw(canvas);
        }

    }

    /**
     * Records one memo of up to 30 seconds. The UI thread prepares the recorder and countdown
     * label, the background thread starts it and ticks once a second, and the task ends in
     * onPostExecute or onCancelled. Those two stop the recorder and either keep the take or, when
     * mCancel is true, delete it.
     */
    private class DoAudioRecording extends AsyncTask<String, Integer, Boolean> {
        /**
         * Polled once per second by doInBackground; setting it true ends the countdown early with
         * a false result.
         */
        private boolean mStopRecording = true;
        private HAAudioRecorder mRecorder = null;
        /**
         * Set by callers just before cancel(true): true deletes the take and its database fields,
         * false keeps it.
         */
        public boolean mCancel = false;
        /**
         * Date in effect when the take began, so a discard after moving to another day still
         * clears the right day.
         */
        private String mStrRecKeyDate = "";

        @Override
        protected void onPreExecute() {
            // Folder from the shown date with dots turned back into dashes, joined with the same
            // baby-id suffix rule used elsewhere.
            String strFolderName = mCurrentDateTextView.getText().toString().trim().replace(".", "-");

            // The memo path becomes non-empty as soon as recording begins; validationSave counts
            // it even before the take finishes.
            mStrRecFilePath = getAudioFileName();
            mStrRecKeyDate = mStrCurrentDiaryDate;

            String strSdFolderPath = "/BabyTouch/." + strFolderName + "/.Audio/" + mStrRecFilePath;
            if (Common.giShowBabyID != 0) {
                strSdFolderPath = "/BabyTouch/." + strFolderName + "_"
                        + Common.giShowBabyID + "/.Audio/" + mStrRecFilePath;
            }
            mRecorder = new HAAudioRecorder(DiaryWriteActivity.this, strSdFolderPath);

            mRecordingTimeText.setVisibility(View.VISIBLE);

            mRecordingTimeText.setText("00:30");

            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // The loop publishes 1 through 30 and sleeps a second after each, giving the 30-second
            // limit; a true result means the full time ran.
            int iMaxCountSec = 30;
            mStopRecording = false;

            // Setup.
            recordStartVoice();

            for (int iIndex = 1; iIndex <= iMaxCountSec; iIndex++) {
                if (mStopRecording == false) {
                    publishProgress(iIndex);

                    SystemClock.sleep(1000);
                } else {
                    return false;
                }
            }

            return true;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            // Progress 1 shows 30 minus 1, so the label reads "00:" followed by 29 formatted by
            // Util.getTwoTimeFormat; the last tick shows zero.
            int iSeconds = 30 - progress[0];

            String strRemaimngSecond = Util.getTwoTimeFormat(iSeconds + "");

            String strTime = String.format("00:%s", strRemaimngSecond);
            mRecordingTimeText.setText(strTime);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // A full-length take is kept and stamped; an early stop ends the recorder without
            // updating the date label.
            if (result == true) {
                recordStopVoice(true);
            } else {
                recordStopVoice(false);
            }

            mRecordToggleButton.setChecked(false);

            mAudioRecording = null;
        }

        @Override
        protected void onCancelled() {
            // Also ends the countdown loop if the background thread is still sleeping.
            mStopRecording = true;

            if (mCancel == true) {
                mRecordingTimeText.setText("");
                recordStopVoice(false);

                try {
                    // Clears the day recorded, not the day now shown.
                    delRecData(mStrRecKeyDate);
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            } else {
                mRecordingTimeText.setText("");
                recordStopVoice(true);
            }

            mAudioRecording = null;
            mRecordToggleButton.setChecked(false);

            // A discarded take counts as unedited and a kept one as edited.
            mbIsEdited = (mCancel == true) ? false : true;

            super.onCancelled();
        }

        /**
         * mRecorder is set in onPreExecute, which finishes inside execute(), so it is never null
         * once execute has returned.
         */
        public boolean isRecording() {
            return mRecorder.isRecording();
        }

        private void recordStartVoice() {
            try {
                mRecorder.start();
            } catch (IOException | RuntimeException e) {

                // A failed start is logged and ends the take at once, leaving no recording path.
                Log.i(TAG, e.toString());
                // Setting the stop flag makes the loop return false on its first pass.
                mStopRecording = true;
                mStrRecFilePath = "";
                return;
            }
        }

        /**
         * Stops the recorder if it is running. When keeping, it stamps the time as "yyyy.MM.dd, aa
         * hh:mm" into the memo date label and shows the memo row. IOException from stopping is
         * swallowed.
         */
        private void recordStopVoice(boolean bIsSave) {
            mbIsEdited = true;

            mRecordingTimeText.setText("");

            try {
                if (mRecorder.isRecording()) {
                    mRecorder.stop();
                }

                if (bIsSave == true) {
                    Calendar cal = Calendar.getInstance();
                    SimpleDateFormat sdf = new SimpleDateFormat(
                            "yyyy.MM.dd, aa hh:mm");

                    String strDate = sdf.format(cal.getTime());

                    mRecRegDateText.setText(strDate);

                    mVoiceRecDataLayout.setVisibility(View.VISIBLE);
                    mVoiceRecNoDataTextView.setVisibility(View.GONE);
                }
            } catch (IOException ex) {
            }
        }
    }

    /**
     * Writes the whole day to storage: files first, then one fresh row per table, then the
     * optional share post.
     */
    private class DoDiarySave extends AsyncTask<String, Integer, Boolean> {
        ProgressDialog mLoginProgressDialog = null;

        @Override
        protected void onPreExecute() {
            InputMethodManager inputMgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMgr.hideSoftInputFromWindow(mTextEditText.getWindowToken(), 0);

            // A non-cancelable dialog keeps the user from editing until onPostExecute dismisses
            // it.
            mLoginProgressDialog = ProgressDialog.show(DiaryWriteActivity.this, "",
                    getResources().getString(R.string.diary_save_msg), true);
            mLoginProgressDialog.setCancelable(false);

            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                // Clears the day's photo folder first so the rewrite leaves only the current list
                // on disk; each bean's bitmapSave, including ones loaded from disk, is what gets
                // written.
                delSavePhotoFiles(mStrCurrentDiaryDate);
            } catch (IOException ex) {
                ex.printStackTrace();
            }

            savePhotoFiles();


            // delRecData changes views, so it is queued to the UI thread and not awaited; it runs
            // only when the screen shows no memo.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mVoiceRecNoDataTextView.getVisibility() == View.VISIBLE) {
                        try {
                            delRecData(mStrCurrentDiaryDate);
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            });

            // 저장할 데이타를 SQL에 저장
            DiaryDBHelper mDBHelper = new DiaryDBHelper(getApplicationContext());
            SQLiteDatabase db = mDBHelper.getWritableDatabase();

            // 일기내용 Save
            Calendar cal = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd, aa hh:mm");

            // Every table uses this key: the date as a bound argument, the baby id joined into the
            // text.
            String strWhere = "date = ? and baby_id = " + Common.giShowBabyID;
            String[] whereArgs = new String[]{mSaveData.getStrDiaryDate()};

            // 기존 등록일이 비어 있으면 현재 시각을 등록일로 사용한다.
            String strRegDate = sdf.format(cal.getTime());
            Cursor cursor = db.query("tbDiaryText", new String[]{"reg_date"},
                    strWhere, whereArgs, null, null, null);
            // Keeps the first registration time across saves: the last matching row's non-blank
            // reg_date wins, and with no row the current time is used.
            while (cursor.moveToNext()) {
                strRegDate = cursor.getString(0);
                if ((strRegDate == null) || strRegDate.trim().equals("")) {
                    strRegDate = sdf.format(cal.getTime());
                }
            }
            cursor.close();

            // tbDiaryText
            db.delete("tbDiaryText", strWhere, whereArgs);

            ContentValues values = new ContentValues();
            values.put("date", mSaveData.getStrDiaryDate());
            values.put("comment", mSaveData.getStrText());
            values.put("reg_date", strRegDate);
            values.put("update_date", sdf.format(cal.getTime()));
            values.put("baby_id", Common.giShowBabyID);

            try {
                db.insertOrThrow("tbDiaryText", null, values);
            } catch (Exception err) {
                db.replace("tbDiaryText", null, values);
            }

            // tbDiaryPhoto
            strRegDate = sdf.format(cal.getTime());
            cursor = db.query("tbDiaryPhoto", new String[]{"reg_date"},
                    strWhere, whereArgs,
                    null, null, null);
            while (cursor.moveToNext()) {
                strRegDate = cursor.getString(0);
                if ((strRegDate == null) || strRegDate.trim().equals("")) {
                    strRegDate = sdf.format(cal.getTime());
                }
            }
            cursor.close();

            db.delete("tbDiaryPhoto", strWhere, whereArgs);

            values = new ContentValues();
            values.put("date", mSaveData.getStrDiaryDate());

            SaveImageDataBean savePhtData;

            Iterator<SaveImageDataBean> itor = mSaveData
                    .getArrSaveImageData().iterator();
            int iIndex = 0;
            // Photos fill photo_path_1 to photo_path_3 in list order; with fewer photos the
            // remaining columns are not put and stay unset in the new row.
            while (itor.hasNext()) {
                iIndex++;
                savePhtData = itor.next();
                values.put("photo_path_" + iIndex,
                        savePhtData.getStrUrl());
            }
            values.put("reg_date", strRegDate);
            values.put("update_date", sdf.format(cal.getTime()));
            values.put("baby_id", Common.giShowBabyID);

            try {
                db.insertOrThrow("tbDiaryPhoto", null, values);
            } catch (Exception err) {
                db.replace("tbDiaryPhoto", null, values);
            }

            // Audio Save
            strRegDate = sdf.format(cal.getTime());
            cursor = db.query("tbDiaryAudio", new String[]{"reg_date"},
                    strWhere, whereArgs,
                    null, null, null);
            while (cursor.moveToNext()) {
                strRegDate = cursor.getString(0);
                if ((strRegDate == null) || strRegDate.trim().equals("")) {
                    strRegDate = sdf.format(cal.getTime());
                }
            }
            cursor.close();

            db.delete("tbDiaryAudio", strWhere, whereArgs);

            values = new ContentValues();
            values.put("date", mSaveData.getStrDiaryDate());
            // Written even when empty, so a removed memo saves as blank fields.
            values.put("audio_path", mSaveData.getStrRecFilePath());
            values.put("audio_reg_date", mSaveData.getStrRecDate());
            values.put("reg_date", strRegDate);
            values.put("update_date", sdf.format(cal.getTime()));
            values.put("baby_id", Common.giShowBabyID);

            try {
                db.insertOrThrow("tbDiaryAudio", null, values);
            } catch (Exception err) {
                db.replace("tbDiaryAudio", null, values);
            }

            db.close();

            try {
                new AnalyticsUtil(context).setEvent("일기쓰기", "쓰기저장완료");
            } catch (Exception e) {
            }


            // Runs on this background thread; MomsSave's response dialog then decides how the
            // screen closes.
            if (bMomsCheck) {
                MomsSave();
            }
            // Returns true whatever happened above, since failures were only logged.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {

            if (mLoginProgressDialog != null) {
                mLoginProgressDialog.dismiss();
            }

            // Without sharing the screen closes at once; with sharing it stays open for MomsSave's
            // dialog.
            if (result && !bMomsCheck) {
                onBackPressed();
            }
        }
    }

    /**
     * Holder for one day's entry; strings default to "" so empty checks work without null tests,
     * while the photo list stays null until set.
     */
    class SaveDataBean {
        private String strDiaryDate = "", strText = "", strRecDate = "", strRecFilePath = "";

        private ArrayList<SaveImageDataBean> arrSaveImageData = null;

        public void setStrDiaryDate(String strDiaryDate) {
            this.strDiaryDate = strDiaryDate;
        }

        public String getStrDiaryDate() {
            return strDiaryDate;
        }

        public void setStrText(String strText) {
            this.strText = strText;
        }

        public String getStrText() {
            return strText;
        }

        public void setStrRecDate(String strRecDate) {
            this.strRecDate = strRecDate;
        }

        public String getStrRecDate() {
            return strRecDate;
        }

        public void setStrRecFilePath(String strRecFilePath) {
            this.strRecFilePath = strRecFilePath;
        }

        public String getStrRecFilePath() {
            return strRecFilePath;
        }

        public void setArrSaveImageData(
                ArrayList<SaveImageDataBean> arrSaveImageData) {
            this.arrSaveImageData = arrSaveImageData;
        }

        public ArrayList<SaveImageDataBean> getArrSaveImageData() {
            return arrSaveImageData;
        }
    }

    /**
     * One photo: strUrl holds the bare file name under the day's .Photo folder, not a URL;
     * bitmapSave is the full image written on save and bitmapRound the thumbnail shown before the
     * file exists.
     */
    class SaveImageDataBean {
        private String strUrl = "";
        private Bitmap bitmapSave = null, bitmapRound = null;

        public void setStrUrl(String strUrl) {
            this.strUrl = strUrl;
        }

        public String getStrUrl() {
            return strUrl;
        }

        public void setBitmapSave(Bitmap bitmapSave) {
            this.bitmapSave = bitmapSave;
        }

        public Bitmap getBitmapSave() {
            return bitmapSave;
        }

        public void setBitmapRound(Bitmap bitmapRound) {
            this.bitmapRound = bitmapRound;
        }

        public Bitmap getBitmapRound() {
            return bitmapRound;
        }
    }

    /**
     * Sends the text, the day's saved photo files and the baby's age to Api.submitMyDiary along
     * with the logged-in user's details. On "SUCCESS" it offers to open FriendsActivity at the new
     * entry; otherwise it shows a retry toast.
     */
    private void MomsSave() {
        String strProvid = auth.getProvider_id();
        String strUserName = auth.getUsername();
        String strUserEmail = auth.getUseremail();
        String strUserPhoto = auth.getUserphoto();
        String strLanguage = getResources().getConfiguration().locale.getLanguage();

        String strText = mSaveData.getStrText();

        File f = null;
        ArrayList<File> fielarr = new ArrayList<File>();


        Iterator<SaveImageDataBean> itor = mArrSaveImageData.iterator();
        int iIndex = 0;

        while (itor.hasNext()) {
            SaveImageDataBean saveImageDataBean = itor.next();
            f = null;
            // The three branches build the same path; only items past the third get no file.
            if (iIndex == PHOTO_VIEW_POSITION_FIRST) {
                String strPath = getSaveFilePath(mStrCurrentDiaryDate, saveImageDataBean.getStrUrl());
                f = new File(strPath);

            } else if (iIndex == PHOTO_VIEW_POSITION_CENTER) {
                String strPath = getSaveFilePath(mStrCurrentDiaryDate, saveImageDataBean.getStrUrl());
                f = new File(strPath);
            } else if (iIndex == PHOTO_VIEW_POSITION_LAST) {
                String strPath = getSaveFilePath(mStrCurrentDiaryDate, saveImageDataBean.getStrUrl());
                f = new File(strPath);
            }

            if (f != null) {
                fielarr.add(f);
            }
            iIndex++;
        }

        // Age in days from Util, split into 30-day months: 75 days gives 2 months and 15 days,
        // followed by "(75" and the day label.
        int iDays = Util.getDaysFromBirthWidget(context, Common.giShowBabyID);
        // 생일로부터 지난 일수를 개월/일 로 표시
        long iDifferentMonth = iDays / 30;
        long iDiffMod30Days = iDays % 30;
        String strMonthName = iDifferentMonth + getResources().getString(R.string.months) + " " + iDiffMod30Days
                + getResources().getString(R.string.birth_string_day) + " ("
                + iDays + getResources().getString(R.string.birth_string_day)
                + ")";

        Api.submitMyDiary(strProvid, strUserName, strUserEmail, strUserPhoto,
                fielarr, strLanguage, strText, strMonthName,
                new MyResponse() {
                    @Override
                    public void onResponse(int status, final JSONObject json) {
                        // Success is recognised only by the exact resultMsg "SUCCESS"; lastIdx
                        // becomes the entry FriendsActivity opens.
                        if (TextUtils.equals(json.optString("resultMsg"), "SUCCESS")) {
                            L.d("APISUCCESS", "SUCCESS " + json.optString("photourl"));
                            json.optString("photourl");
                            String diaryIdx = json.optString("lastIdx");
                            // 성공
                            // 확인 누르면 글 페이지 이동

                            String strMsg = getResources().getString(
                                    R.string.moms_talk_link_ok);


                            AlertDialog.Builder builder = new AlertDialog.Builder(
                                    DiaryWriteActivity.this);
                            builder.setMessage(strMsg)
                                    .setCancelable(false)
                                    .setPositiveButton(
                                            "Yes",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(
                                                        final DialogInterface dialog,
                                                        final int id) {

                                                    Intent intent = new Intent(DiaryWriteActivity.this,
                                                            FriendsActivity.class);

                                                    intent.putExtra("viewContentsNum", diaryIdx);
                                                    intent.putExtra("URL", "FRIENDS_MAIN");
                                                    startActivity(intent);
                                                    // Finishing here closes the editor so back from
                                                    // FriendsActivity does not return to it.
                                                    finish();


                                                }

                                            })
                                    .setNegativeButton(
                                            "No",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(
                                                        final DialogInterface dialog,
                                                        final int id) {
                                                    dialog.cancel();
                                                    onBackPressed();
                                                    finish();
                                                }
                                            });
                            builder.create().show();

                        } else {
                            new HAToast(context).makeShow(context, context.getResources().getString(R.string.error_try_again_later), Toast.LENGTH_SHORT);
                            L.d("APIERROR", "error");
                        }
                    }
                });


    }
    /*
     * permission check
     */

    private void requestPermissionAgainDialog(String strMsg, final String Permission) {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Permission)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.perm_request_title));
            builder.setMessage(strMsg);
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (Permission.equals(Manifest.permission.CAMERA)) {
                                requestPermissions(new String[]{Permission}, REQUEST_PERMISSION_CAMERA);
                            } else if (Permission.equals(Manifest.permission.RECORD_AUDIO)) {
                                requestPermissions(new String[]{Permission}, REQUEST_PERMISSION_VOICE_RECORD);
                            } else if (Permission.equals(Manifest.permission.SET_ALARM)) {
                                requestPermissions(new String[]{Permission}, REQUEST_PERMISSION_ALARM);
                            }

                        }

                    }
                }
            });
            builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    new HAToast(context).makeShow(context, getString(R.string.canceled), Toast.LENGTH_SHORT);
                    // mPermissionStep already covers this permission, so the chain moves on to the
                    // next one.
                    checkPermissionsForApp();
                }
            });
            builder.setCancelable(false);
            builder.show();
        } else {
            if (Permission.equals(Manifest.permission.CAMERA)) {
                ActivityCompat.requestPermissions(this, new String[]{Permission}, REQUEST_PERMISSION_CAMERA);
            } else if (Permission.equals(Manifest.permission.RECORD_AUDIO)) {
                ActivityCompat.requestPermissions(this, new String[]{Permission}, REQUEST_PERMISSION_VOICE_RECORD);
            } else if (Permission.equals(Manifest.permission.SET_ALARM)) {
                ActivityCompat.requestPermissions(this, new String[]{Permission}, REQUEST_PERMISSION_ALARM);
            }

        }
    }

    /**
     * Asks for the first still-denied permission past the current step and returns; the result
     * calls back here for the next. With camera and alarm denied and audio granted, the first call
     * asks camera (step 1), the second skips audio and asks alarm (step 3), and the third moves on
     * to storage. Storage is asked only when neither storage permission is granted.
     */
    private void checkPermissionsForApp() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // One request is made at a time; the next check runs when its result arrives.
            //camera
            if (mPermissionStep < 1 && checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
                mPermissionStep = 1;
                requestPermissionAgainDialog(getString(R.string.perm_request_photo), Manifest.permission.CAMERA);
                return;
            }

            //vocie record
            if (mPermissionStep < 2 && checkSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_DENIED) {
                mPermissionStep = 2;
                requestPermissionAgainDialog(getString(R.string.perm_request_record), Manifest.permission.RECORD_AUDIO);
                return;
            }

            //set alarm
            if (mPermissionStep < 3 && checkSelfPermission(Manifest.permission.SET_ALARM) == PackageManager.PERMISSION_DENIED) {
                mPermissionStep = 3;
                requestPermissionAgainDialog(getString(R.string.perm_request_alarm), Manifest.permission.SET_ALARM);
                return;
            }
            if (mPermissionStep < 4 && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED &&
                    checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // Step 4 is final, so later calls in this activity request nothing more.
                mPermissionStep = 4;

                ActivityCompat.requestPermissions(
                        this,
                        new String[]{
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                        },
                        REQUEST_PERMISSION_EXTERNAL_STORAGE
                );
            }
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Grants and denials are handled the same way; every result, whatever its code, only
        // continues the chain.
        switch (requestCode) {
            case REQUEST_PERMISSION_ALARM: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                }
                break;
            }
            case REQUEST_PERMISSION_EXTERNAL_STORAGE: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                }
                break;
            }
            case REQUEST_PERMISSION_CAMERA: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                }
                break;
            }
            case REQUEST_PERMISSION_VOICE_RECORD: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                }
                break;
            }
            default:
                break;

        }
        checkPermissionsForApp();
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
