/*
 * Shows one day's baby diary entry and lets the user step between days, play the recorded audio,
 * share a screenshot, or delete the entry. Every date change ends in loadData, which reads the
 * text, photo and audio rows for the current date key and the shown baby id, then calls
 * setDiaryData to choose between the entry view and the empty-day view. Photo files are resolved
 * under the app's external files directory and audio files under its internal files directory, in
 * a folder named after the date plus the baby id when that id is nonzero. Playback keeps one
 * MediaPlayer in a field, released before each new play and on destroy. Deletion runs in an
 * AsyncTask that removes the database rows and files and then reloads the same date.
 */
package com.rentalix.touchmebaby;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.rentalix.touchmebaby.database.DiaryDBHelper;
import com.rentalix.touchmebaby.util.AnalyticsUtil;
import com.rentalix.touchmebaby.util.Common;
import com.rentalix.touchmebaby.util.HAToast;
import com.rentalix.touchmebaby.util.ScreenCapture;
import com.rentalix.touchmebaby.util.ShareUtil;
import com.rentalix.touchmebaby.util.Util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class DiaryMainActivity extends AppCompatActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
   
    Context context = this;
    
    /**
     * Current date key, used both as the query argument and in file folder names. An empty string
     * means no date yet, which makes setCurrentDate substitute today.
     */
    private String mStrCurrentDiaryDate = "";
    private ImageButton mPrevBtn;
    private ImageButton mNextBtn;
    private TextView mCurrentDateTextView;
    private TextView mCurrentDayOfWeekTextView;
    
    private int miCurrentSearchAddDay = 0;
    
    private LinearLayout mNoneDiaryDataLayout = null;
    private LinearLayout mDiaryNaviAddLayout = null;
    private LinearLayout mDiaryNaviEditLayout = null;
    
    private ScrollView mDiaryDataScrallView = null;
    private TextView mDiaryCommentTextView = null;
    private TextView mDiaryRegDateTextView = null;
    /**
     * Set by loadData when any of the three diary tables has a row for the date, and read by
     * setDiaryData to pick the entry view or the empty-day view.
     */
    private boolean mbIsDiaryDataExist = false;
    
    private ImageView mFirstImgView = null;
    private ImageView mSecondImgView = null;
    private ImageView mThirdImgView = null;
    
    private ToggleButton mRecordPlayToggleButton = null;
    /**
     * Holds the audio path from the last loaded entry. Playback does not read it; the file name is
     * rebuilt from the displayed date by getAudioFileName.
     */
    private String mStrRecFilePath = "";
    
    /**
     * At most one player exists at a time. KillMediaPlayer releases it and sets it back to null.
     */
    private MediaPlayer mMediaPlayer = null;

    private String mDayOfWeek = "Sun";
    /**
     * Language code of the current configuration. Only "ko" is checked, to choose Korean day names
     * and the Korean save-time label.
     */
    private String mCurrentLocale = "";
    
    /**
     * Two animation objects per direction, one for the entry scroll view and one for the empty-day
     * layout, so each view gets its own instance.
     */
    Animation mRightSlideAniForNoData;
    Animation mLeftSlideAniForNoData;
    Animation mRightSlideAniForDataExist;
    Animation mLeftSlideAniForDataExist;

    /**
     * The pair used by the next setDiaryData call. When both are null the content appears without
     * sliding, as after onResume, setCurrentDate or a deletion.
     */
    Animation mDateMoveAniForDataExist;
    Animation mDateMoveAniForNoData;
    
    /**
     * Root of the inflated layout, recorded by the setContentView overrides so onDestroy can walk
     * it and drop drawables.
     */
    private ViewGroup m_contentView = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Makes the hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.diary_main);

        //타이틀 설정
        ActionBar bar = getSupportActionBar();
        // Replaces the default title with a custom toolbar layout holding the screen title and the
        // baby name plus a suffix string.
        bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        bar.setCustomView(R.layout.toolbar);
        TextView titleTextView = (TextView) bar.getCustomView().findViewById(R.id.tbTitle);
        titleTextView.setText(getResources().getString(R.string.scr_title_diray_write));
        TextView titleTextView2 = (TextView) bar.getCustomView().findViewById(R.id.tbBabyName);
        titleTextView2.setText(Util.getBabyname(this)+getResources().getString(R.string.scr_title_name_addstr));

        AnalyticsUtil analyticsUtil = new AnalyticsUtil(this);
        analyticsUtil.setScreen();

        mCurrentLocale = this.getResources().getConfiguration().locale.getLanguage();

        // May be null when the launching intent has no "diary_date" extra; null and empty both
        // fall to the else branch below.
        mStrCurrentDiaryDate = getIntent().getStringExtra("diary_date");
        
        mRightSlideAniForNoData = AnimationUtils.loadAnimation(context, R.anim.slide_right_in);
        // Fill-after keeps each view at the animation's end transform after it finishes instead of
        // snapping back.
        mRightSlideAniForNoData.setFillAfter(true);
        mLeftSlideAniForNoData = AnimationUtils.loadAnimation(context, R.anim.slide_left_in);
        mLeftSlideAniForNoData.setFillAfter(true);
        
        mRightSlideAniForDataExist = AnimationUtils.loadAnimation(context, R.anim.slide_right_in);
        mRightSlideAniForDataExist.setFillAfter(true);
        mLeftSlideAniForDataExist = AnimationUtils.loadAnimation(context, R.anim.slide_left_in);
        mLeftSlideAniForDataExist.setFillAfter(true);
        
        mPrevBtn = (ImageButton) findViewById(R.id.prev_btn);
        mNextBtn = (ImageButton) findViewById(R.id.next_btn);
        
        mCurrentDateTextView = (TextView) findViewById(R.id.now_date_text_view);
        mCurrentDayOfWeekTextView = (TextView) findViewById(R.id.now_day_of_week_text_view);
        
        if (mStrCurrentDiaryDate != null && !mStrCurrentDiaryDate.equals("")) {
            // The stored key uses dashes, while the label shows dots, so a key "Y-M-D" is
            // displayed as "Y.M.D".
            mCurrentDateTextView.setText(mStrCurrentDiaryDate.replace("-", "."));
            Calendar oCal = Util.getTimeCalObj(mStrCurrentDiaryDate);
            mCurrentDayOfWeekTextView.setText(getStrDayOfWeek(oCal));
        }
        else
            mStrCurrentDiaryDate = "";
       
        /** 디폴트 뷰 **/
        mNoneDiaryDataLayout = (LinearLayout) findViewById(R.id.no_write_diary_view_layout);
        mDiaryNaviAddLayout = (LinearLayout) findViewById(R.id.diary_navi_btn_add_layout);
        mDiaryNaviEditLayout = (LinearLayout) findViewById(R.id.diary_navi_btn_edit_layout );
        
        mDiaryDataScrallView = (ScrollView) findViewById(R.id.diary_data_scroll_layout);
        mDiaryCommentTextView = (TextView) findViewById(R.id.diary_text_view);
        mDiaryRegDateTextView = (TextView) findViewById(R.id.diary_reg_date_textview);
        mFirstImgView = (ImageView) findViewById(R.id.first_photo_view);
        mSecondImgView = (ImageView) findViewById(R.id.second_photo_view);
        mThirdImgView = (ImageView) findViewById(R.id.third_photo_view);
        
        mRecordPlayToggleButton = (ToggleButton) findViewById(R.id.diary_audio_play_btn);
        // The activity handles its own toggle and click events; the play toggle reports through
        // onCheckedChanged.
        mRecordPlayToggleButton.setOnCheckedChangeListener(this);
        
        mPrevBtn.setOnClickListener(this);
        mNextBtn.setOnClickListener(this);
        
        // With no date from the intent this fills in today; either way it performs the first load.
        setCurrentDate();
    }
    
    
    @Override
    protected void onResume() {
        System.gc();

        // Clearing the slide pair makes the reload on resume appear in place. Reloading here picks
        // up anything saved by DiaryWriteActivity before returning.
        mDateMoveAniForNoData = null;
        mDateMoveAniForDataExist = null;
        
        loadData(mStrCurrentDiaryDate);
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Playback is stopped first, then the player is released and every drawable in the
        // recorded layout tree is cleared before the root reference is dropped.
        try {
            stopRecording();
        } catch (Exception e) {
            e.printStackTrace();
        }
        KillMediaPlayer();
        nullViewDrawablesRecursive(m_contentView);
        m_contentView = null;

        System.gc();

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Stops playback when the screen leaves the foreground. The player object itself stays
        // until onDestroy releases it.
        try {
            stopRecording();
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onPause();
        System.gc();
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflates with no parent and routes through the View overload so the root is recorded.
        // The cast requires the layout's root element to be a ViewGroup.
        setContentView((ViewGroup) LayoutInflater.from(this).inflate(layoutResID, null));
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        m_contentView = (ViewGroup) view;
    }

    /**
     * Clears drawables depth-first: children are handled before the view itself. A null view is
     * ignored.
     */
    private void nullViewDrawablesRecursive(View view) {
        if (view != null) {
            try {
                // A leaf view fails this cast. The exception is swallowed, so the loop is skipped
                // and only the view's own drawable is cleared.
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

    private void nullViewDrawable(View view) {
        try {
            view.setBackground(null);
        } catch (Exception ignored) {
        }
        try {
            // For views that are not ImageViews this cast throws and is ignored, leaving only the
            // background cleared above.
            ImageView img = (ImageView) view;
            img.setImageDrawable(null);
            img.setBackground(null);
        } catch (Exception e) {

        }
    }

    @Override
    public void onClick(View v) {
        try {
            // Any click stops audio that is playing before the button's action runs, so changing
            // date or leaving never keeps the old entry's audio going.
            stopRecording();
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        if (v.getId() == R.id.prev_btn) {
            setSearchDatePrev();
        }
        else if (v.getId() == R.id.next_btn) {
            setSearchDateNext();
        }
        else if (v.getId() == R.id.no_write_diary_view_layout) {
            startDiaryWriteActivity();
        }
        else if (v.getId() == R.id.down_navi_add_today_btn || v.getId() == R.id.down_navi_edit_today_btn) {
            // Both "today" buttons open the history screen with an empty date string and close
            // this screen.
            startHistoryActivity("");
        }
        else if (v.getId() == R.id.down_navi_add_write_btn) {
            startDiaryWriteActivity();
        }
        else if (v.getId() == R.id.down_navi_edit_edit_btn) {
            startDiaryWriteActivity();
        }
        else if (v.getId() == R.id.down_navi_add_home_btn || v.getId() == R.id.down_navi_edit_home_btn) {
            // CLEAR_TOP with SINGLE_TOP returns to an existing MainActivity2 instance in the task
            // and removes the activities above it, instead of stacking a new copy.
            Intent i = new Intent(this, MainActivity2.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(i);
        }
        else if (v.getId() == R.id.down_navi_edit_del_btn) {
            deleteDiaryData();
        }else if (v.getId() == R.id.down_navi_share_btn) {
            shareThis();
        }
    }

    private void shareThis(){
        // The container's drawing cache is built before ScreenCapture turns the view into a bitmap
        // that is handed to ShareUtil.
        View view = findViewById(R.id.Diary_Main_Container);
        view.buildDrawingCache();
        Bitmap bm = ScreenCapture.getBitmapFromView(context,view);

        // The share title is the current date key followed by the diary tile string.
        ShareUtil.shareMessage(context,bm,Util.getBabyname(this),mStrCurrentDiaryDate+getResources().getString(R.string.tile_tit_diary));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only the share chooser's result is handled. The picked app's component, flattened to a
        // short string, is logged as an analytics label, and the returned intent is then started
        // to open that app.
        if(requestCode ==  ShareUtil.CODE_FOR_SHARE_RESULT)
        {
            if(data!= null && data.getComponent()!= null && !TextUtils.isEmpty(data.getComponent().flattenToShortString())) {

                String shareApps = data.getComponent().flattenToShortString();
                AnalyticsUtil analyticsUtil = new AnalyticsUtil(context);
                analyticsUtil.setEvent("공유하기", "오늘일기 공유-" + shareApps);
                startActivity(data);
            }else {
                // 공유할 앱이 없습니다.
                HAToast haToast = new HAToast(context);
                String msg = getResources().getString(R.string.cant_share_app);
                haToast.makeShow(context,msg,Toast.LENGTH_SHORT);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * The date string is passed as the "date" extra, and this activity finishes so it is not left
     * behind the history screen.
     */
    private void startHistoryActivity(String strDate) {
        Intent i = new Intent(context, HistoryActivity.class);
        i.putExtra("date", strDate);
        startActivity(i);
        finish();
    }
    
    private void startDiaryWriteActivity() {
        // Writing needs mounted external storage. Without it a toast is shown and the write screen
        // is not opened.
        if (!Util.isSDCardMounted()) {
            String strErrMsg = getResources().getString(R.string.sd_card_not_found_error_msg);
            HAToast haToast = new HAToast(context);
            haToast.makeShow(context, strErrMsg, Toast.LENGTH_SHORT);
            return;
        }
        Intent i = new Intent(context, DiaryWriteActivity.class);
        // The writer receives the current date key so it edits this day's entry.
        i.putExtra("diary_date", mStrCurrentDiaryDate);
        startActivity(i);
    }
    
    private String getStrDayOfWeek(Calendar oCal) {
        // The day number from Util is treated as 1-based: a result of 1 selects element 0 of the
        // name array.
        int iResult = Util.getDayofWeek(oCal.get(Calendar.YEAR), oCal.get(Calendar.MONTH), oCal.get(Calendar.DATE));
        
        if (mCurrentLocale.equalsIgnoreCase("ko"))
            return Common.arrStrDayOfWeekKR[iResult - 1];
        else
            return Common.arrStrDayOfWeek[iResult - 1];
    }

    //오늘 날짜 보여줌
    private void setCurrentDate() {
        // Only an empty key is replaced with today, with a day offset of 0. A non-empty key is
        // kept, so after a deletion the same day is reloaded.
        if (mStrCurrentDiaryDate.equals("")) {
            Calendar oCal = Calendar.getInstance();
            miCurrentSearchAddDay = 0;
            String strCurrentTime = Util.getRankingSearchTime(oCal, 0);
            mCurrentDateTextView.setText(strCurrentTime.replace("-", "."));
            mStrCurrentDiaryDate = strCurrentTime;
            mCurrentDayOfWeekTextView.setText(getStrDayOfWeek(oCal));
        }
        // A null slide pair makes the reload appear without animation.
        mDateMoveAniForNoData = null;
        mDateMoveAniForDataExist = null;
        
        loadData(mStrCurrentDiaryDate);
        // Returns the entry view to its top so a new day does not open at the previous scroll
        // offset.
        mDiaryDataScrallView.scrollTo(0, 0);
    }
    
    private void setSearchDatePrev() {
        Calendar oCal = Util.getTimeCalObj(mStrCurrentDiaryDate);
        // The new key is the current key moved back one day, and it becomes both the label text
        // and the key for the next load.
        String strCurrentTime = Util.getRankingSearchTime(oCal, -1);
        mCurrentDateTextView.setText(strCurrentTime.replace("-", "."));
        mStrCurrentDiaryDate = strCurrentTime;
        mCurrentDayOfWeekTextView.setText(getStrDayOfWeek(oCal));
        
        // Going back slides content in with the right-side animation; going forward uses the
        // left-side one.
        mDateMoveAniForNoData = mRightSlideAniForNoData;
        mDateMoveAniForDataExist = mRightSlideAniForDataExist;
        
        loadData(mStrCurrentDiaryDate);
        mDiaryDataScrallView.scrollTo(0, 0);
    }
    
    private void setSearchDateNext() {
        Calendar oCal = Util.getTimeCalObj(mStrCurrentDiaryDate);
        String strCurrentTime = Util.getRankingSearchTime(oCal, 1);
        mCurrentDateTextView.setText(strCurrentTime.replace("-", "."));
        mStrCurrentDiaryDate = strCurrentTime;
        mCurrentDayOfWeekTextView.setText(getStrDayOfWeek(oCal));        

        // Forward navigation pairs with the left slide-in, mirroring setSearchDatePrev.
        mDateMoveAniForNoData = mLeftSlideAniForNoData;
        mDateMoveAniForDataExist = mLeftSlideAniForDataExist;
        
        loadData(mStrCurrentDiaryDate);
        mDiaryDataScrallView.scrollTo(0, 0);
    }
    
    /**
     * Runs three queries on the same open database, filtered by the date key and the shown baby
     * id, and merges the results into one SaveDataBean. It renders the result itself through
     * setDiaryData; callers do not use the return value.
     */
    private SaveDataBean loadData(String strKeyDate) {
        // Reset first so a day with no rows in any of the three tables shows the empty-day view.
        mbIsDiaryDataExist = false;
        
        final SaveDataBean oSaveData = new SaveDataBean();
        String strSQL = "";
        String[] arrSelectionArgs = new String[] { strKeyDate };
        final String[] RESULT_COLUMNS = new String[] { "comment", "reg_date" };
 
        DiaryDBHelper oHelper = new DiaryDBHelper(getApplicationContext());
        final SQLiteDatabase oDB = oHelper.getWritableDatabase();
        // The date is bound as a selection argument, while the baby id is concatenated into the
        // clause text.
        strSQL = "date = ? and baby_id = " + Common.giShowBabyID;
        
        Cursor cResult = oDB.query("tbDiaryText", RESULT_COLUMNS, strSQL, arrSelectionArgs, null, null, null);
        
        // If several text rows match, each overwrites the bean's fields, so the last row read
        // wins. Null columns become empty strings.
        while (cResult.moveToNext()) {
            String strResult = "";
            
            strResult = cResult.getString(0);
            if (strResult != null)
                oSaveData.setStrText(strResult);
            else
                oSaveData.setStrText("");
            
            strResult = cResult.getString(1);
            if (strResult != null)
                oSaveData.setStrDiaryRegData(strResult);
            else
                oSaveData.setStrDiaryRegData("");
            
            mbIsDiaryDataExist = true;
        }
        cResult.close();
        
        final String[] IMG_RESULT_COLUMNS = new String[] { "date", "photo_path_1", "photo_path_2", "photo_path_3" };

        strSQL = "date = ? and baby_id = " + Common.giShowBabyID;
        // Each photo row has three path columns. Every non-empty path adds one image bean, so rows
        // accumulate across the loop.
        cResult = oDB.query("tbDiaryPhoto", IMG_RESULT_COLUMNS, strSQL, arrSelectionArgs, null, null, null);
        ArrayList<SaveImageDataBean> arrSaveImageData = new ArrayList<SaveImageDataBean>();
        
        while (cResult.moveToNext()) {
            String strPhotoPath = "";
            String strResultPhotoPath = "";
            Bitmap oRoundImgBitmap = null;

            // The row's date column is used as the folder key when the photo file paths are built.
            strPhotoPath = cResult.getString(0);
            final SaveImageDataBean oSaveImageData_1 = new SaveImageDataBean();
            
            strResultPhotoPath = cResult.getString(1);
            if (strResultPhotoPath != null) {
                if (!strResultPhotoPath.equals("")) {
                    String strFilePath = getImageFilePath(strPhotoPath, strResultPhotoPath);
                    oSaveImageData_1.setStrUrl(strFilePath);
                    // Each photo is decoded twice: once as a scaled, rounded bitmap and once at
                    // full size, both kept in the bean.
                    oRoundImgBitmap = getRoundBitmapByFilePath(strPhotoPath, strResultPhotoPath);
                    oSaveImageData_1.setBitmapRound(oRoundImgBitmap);
                    Bitmap oSaveImgBitmap = getSaveBitmapByFilePath(strPhotoPath, strResultPhotoPath);
                    oSaveImageData_1.setBitmapSave(oSaveImgBitmap);
                    // Only non-empty paths are added to the list. A null or empty column leaves
                    // the slot out, so later photos move up.
                    arrSaveImageData.add(oSaveImageData_1);
                }
            }
            else {
                oSaveImageData_1.setStrUrl("");
            }
            final SaveImageDataBean oSaveImageData_2 = new SaveImageDataBean();
            strResultPhotoPath = cResult.getString(2);
            if (strResultPhotoPath != null) {
                if (!strResultPhotoPath.equals("")) {
                    String strFilePath = getImageFilePath(strPhotoPath, strResultPhotoPath);
                    oSaveImageData_2.setStrUrl(strFilePath);
                    oRoundImgBitmap = getRoundBitmapByFilePath(strPhotoPath, strResultPhotoPath);
                    oSaveImageData_2.setBitmapRound(oRoundImgBitmap);
                    Bitmap oSaveImgBitmap = getSaveBitmapByFilePath(strPhotoPath, strResultPhotoPath);
                    oSaveImageData_2.setBitmapSave(oSaveImgBitmap);
                    arrSaveImageData.add(oSaveImageData_2);  
                }
            }
            else {
                oSaveImageData_2.setStrUrl("");
            }
            
            SaveImageDataBean oSaveImageData_3 = new SaveImageDataBean();
            strResultPhotoPath = cResult.getString(3);
            if (strResultPhotoPath != null) {
                if (!strResultPhotoPath.equals("")) {
                    String strFilePath = getImageFilePath(strPhotoPath, strResultPhotoPath);
                    oSaveImageData_3.setStrUrl(strFilePath);
                    oRoundImgBitmap = getRoundBitmapByFilePath(strPhotoPath, strResultPhotoPath);
                    oSaveImageData_3.setBitmapRound(oRoundImgBitmap);
                    Bitmap oSaveImgBitmap = getSaveBitmapByFilePath(strPhotoPath, strResultPhotoPath);
                    oSaveImageData_3.setBitmapSave(oSaveImgBitmap);
                    arrSaveImageData.add(oSaveImageData_3);
                }
            }
            else {
                oSaveImageData_3.setStrUrl("");
            }
            // A photo row counts as existing data even when all three of its path columns are
            // empty.
            mbIsDiaryDataExist = true;
        }
        cResult.close();
        // The list is always set, possibly empty, so setDiaryPhoto can iterate it without a null
        // check.
        oSaveData.setArrSaveImageData(arrSaveImageData);
        
        final String[] AUDIO_RESULT_COLUMNS = new String[] { "date", "audio_path", "audio_reg_date" };
        strSQL = "date = ? and baby_id = " + Common.giShowBabyID;
        
        cResult = oDB.query("tbDiaryAudio", AUDIO_RESULT_COLUMNS, strSQL, arrSelectionArgs, null, null, null);
        
        String strResultAudioPath = "";
        // Column 1 is the audio path and column 2 the audio date. With several rows, the last one
        // read is kept.
        while (cResult.moveToNext()) {
            strResultAudioPath = cResult.getString(1);
            
            oSaveData.setStrRecFilePath(strResultAudioPath);

            strResultAudioPath = cResult.getString(2);
            oSaveData.setStrRecDate(strResultAudioPath);
            
            mbIsDiaryDataExist = true;
        }
        
        cResult.close();
        
        // The database is closed before any views are touched. The merged data is then rendered.
        oDB.close();
        
        setDiaryData(oSaveData);
        
        return oSaveData;
    }
    
    private void setDiaryData(SaveDataBean oSaveDatabean) {
        // The previous day's images are dropped before new ones load.
        nullViewDrawable(mFirstImgView);
        nullViewDrawable(mSecondImgView);
        nullViewDrawable(mThirdImgView);

        System.gc();
        // Every content view is hidden and its old animation cleared, so only the branch below
        // decides what becomes visible.
        mNoneDiaryDataLayout.setVisibility(View.GONE);
        mDiaryDataScrallView.setVisibility(View.GONE);
        mRecordPlayToggleButton.setVisibility(View.GONE);
        
        mDiaryDataScrallView.clearAnimation();
        mNoneDiaryDataLayout.clearAnimation();

        if (mbIsDiaryDataExist) {
            // The slide animation is attached before the view is made visible and started
            // afterwards, so the view appears already sliding.
            if (mDateMoveAniForDataExist != null) {
                mDiaryDataScrallView.setAnimation(mDateMoveAniForDataExist);
            }
            else {
                mDiaryDataScrallView.clearAnimation();
            }
        
            setDiaryRegData(oSaveDatabean.getStrDiaryRegData());
            setDiaryComment(oSaveDatabean.getStrText());
            setDiaryPhoto(oSaveDatabean.getArrSaveImageData());
            setDiaryAudio(oSaveDatabean.getStrRecFilePath());
            
            // A day with an entry shows the edit bar (edit, delete, share); an empty day shows the
            // add bar.
            mDiaryNaviAddLayout.setVisibility(View.GONE);
            mDiaryNaviEditLayout.setVisibility(View.VISIBLE);
            mDiaryDataScrallView.setVisibility(View.VISIBLE);
            if (mDateMoveAniForDataExist != null) {
                mDateMoveAniForDataExist.start();
            }
        }
        else {
            // The empty-day layout gets the same attach, show and start sequence with its own
            // animation object.
            if (mDateMoveAniForNoData != null) {
                mNoneDiaryDataLayout.setAnimation(mDateMoveAniForNoData);
            }
            else {
                mNoneDiaryDataLayout.clearAnimation();
            }
            
            mDiaryNaviAddLayout.setVisibility(View.VISIBLE);
            mDiaryNaviEditLayout.setVisibility(View.GONE);
            mNoneDiaryDataLayout.setVisibility(View.VISIBLE);
            if (mDateMoveAniForNoData != null) {
                mDateMoveAniForNoData.start();
            }
        }
    }
    
    private void setDiaryRegData(String strRegDate) {
        // A null or blank save time clears the view's text.
        mDiaryRegDateTextView.setText("");
        if (strRegDate != null) {
            if (!strRegDate.trim().equals("")) {
                String strRegDateText = "";
                // Korean shows the stored value after a Korean label. Other languages use "Save
                // Time : " and swap the Korean AM and PM markers for "AM" and "PM", so a stored
                // "오후" appears as "PM".
                if (mCurrentLocale.equalsIgnoreCase("ko"))                
                    strRegDateText = "저장 일시 : " + strRegDate;
                else
                    strRegDateText = "Save Time : " + strRegDate.replace("오전", "AM").replace("오후", "PM");
                
                mDiaryRegDateTextView.setText(strRegDateText);
            }
        }
    }

    private void setDiaryComment(String strText) {
        // Blank text, such as only spaces, hides the comment view entirely instead of leaving an
        // empty gap.
        if (strText != null && !strText.trim().equals("")) {
            mDiaryCommentTextView.setVisibility(View.VISIBLE);
            mDiaryCommentTextView.setText(strText);
        }
        else {
            mDiaryCommentTextView.setVisibility(View.GONE);
            mDiaryCommentTextView.setText("");
        }
    }

    /**
     * Glide loads the file asynchronously with rounded corners of radius 30 and margin 0, and
     * fades the image in.
     */
    private void glideShow(String url, ImageView v){
        Glide.with(context).load(url)
                .bitmapTransform(new RoundedCornersTransformation(context, 30, 0))
                .crossFade()
                .into(v);

    }

    /**
     * The three slots start hidden. Only images whose rounded bitmap decoded are placed, so a
     * failed decode is skipped and later photos fill its slot. A fourth or later image is ignored.
     * The shown image comes from the file path through Glide, not from the pre-decoded bitmap.
     */
    private void setDiaryPhoto(ArrayList<SaveImageDataBean> arrSaveData) {
        mFirstImgView.setVisibility(View.GONE);
        mSecondImgView.setVisibility(View.GONE);
        mThirdImgView.setVisibility(View.GONE);

        int iIndex = 0;
        for (SaveImageDataBean data : arrSaveData) {
            Bitmap oBitmap = data.getBitmapRound();
            if (oBitmap != null) {
                BitmapDrawable oDrawable = new BitmapDrawable(oBitmap);
                
                if (iIndex == 0) {
                    glideShow(data.getStrUrl(),mFirstImgView);
                    mFirstImgView.setVisibility(View.VISIBLE);
                }
                else if (iIndex == 1) {
                    glideShow(data.getStrUrl(),mSecondImgView);
                    mSecondImgView.setVisibility(View.VISIBLE);
                }
                else if (iIndex == 2) {
                    glideShow(data.getStrUrl(),mThirdImgView);
                    mThirdImgView.setVisibility(View.VISIBLE);
                }
                // The slot index advances only for placed images. With decodes of fail, ok and ok,
                // the two good photos land in slots 0 and 1.
                iIndex++;
            }
        }
    }

    private void recyleBitmap(ImageView imgView){
        try {
            if (imgView != null && imgView.getDrawable() != null && ((GlideBitmapDrawable) imgView.getDrawable()).getBitmap() != null) {
                ((GlideBitmapDrawable) imgView.getDrawable()).getBitmap().recycle();
            }
        } catch(ClassCastException e ) {
            if (imgView != null && imgView.getDrawable() != null && ((BitmapDrawable) imgView.getDrawable()).getBitmap() != null) {
                ((BitmapDrawable) imgView.getDrawable()).getBitmap().recycle();
            }
        }
    }

    /**
     * The toggle is visible only for a non-null, non-empty path. An empty value leaves
     * mStrRecFilePath unchanged.
     */
    private void setDiaryAudio(String strFilePath) {
        if (strFilePath != null) {
            if (!strFilePath.equals("")) {
                mStrRecFilePath = strFilePath;
                mRecordPlayToggleButton.setVisibility(View.VISIBLE);
            }
            else {
                mRecordPlayToggleButton.setVisibility(View.GONE);
            }
        }
        else {
            mRecordPlayToggleButton.setVisibility(View.GONE);
        }
    }
    
    /**
     * Strictly wider than tall counts as landscape, so a square image returns false.
     */
    private boolean isLandscapePhoto(int iWidth, int iHeight) {
        if (iWidth > iHeight) {
            return true;
        }
        else {
            return false;
        }
    }
    
    
    private Bitmap getRoundBitmapByFilePath(String strDiarydate, String strFilePath) {
        String strFileTmpFolder = "/BabyTouch/." + strDiarydate + "/" + ".Photo" + "/" + strFilePath;
        String strSaveFolder = "/BabyTouch/." + strDiarydate + "/" + ".Photo" + "/";
        
        if (Common.giShowBabyID != 0) {
            strFileTmpFolder = "/BabyTouch/." + strDiarydate + "_" + Common.giShowBabyID + "/" + ".Photo" + "/" + strFilePath;
            strSaveFolder = "BabyTouch/." + strDiarydate + "_" + Common.giShowBabyID + "/" + ".Photo" + "/";
        }
        
        File strFileTmpFile = null;
        Bitmap oImgRoundBitmap = null;
        String pathname = null;
        Bitmap oImgBitmap = null;
        Bitmap oScaleBitmap = null;
        int iWidth = 0;
        int iHeight = 0;

        // Creates the photo folder if it is missing, a side effect that happens even when only
        // reading.
        strFileTmpFile = new File(getExternalFilesDir(null), strSaveFolder);
        if (!strFileTmpFile.exists()) {
            strFileTmpFile.mkdirs();
        }
        
        pathname = getExternalFilesDir(null) + strFileTmpFolder;

        Uri uri = Uri.fromFile(new File(pathname));
        try {
            // MediaStore decodes the file through the content resolver. An IOException, such as a
            // missing file, yields null and skips the scaling below.
            oImgBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
        } catch (IOException e) {
            oImgBitmap = null;
        }
        
        if (oImgBitmap != null) {
            iWidth = oImgBitmap.getWidth();
            iHeight = oImgBitmap.getHeight();
            // Widths over 648 are scaled down proportionally. For example, 1296x972 gives a factor
            // of 0.5 and becomes 648x486. Narrower images keep their size.
            if (iWidth > 648) {
                if (isLandscapePhoto(iWidth, iHeight)) {
                    float fScale = 648f / iWidth;
                    iWidth = Math.round(iWidth * fScale);
                    iHeight = Math.round(iHeight * fScale);
                }
                else {
                    float fScale = 648f / iWidth;
                    iWidth = Math.round(iWidth * fScale);
                    iHeight = Math.round(iHeight * fScale);
                }
            }
            
            oScaleBitmap = Bitmap.createScaledBitmap(oImgBitmap, iWidth, iHeight, true);
            
            // Corner radius 10 is applied to the scaled copy. Only this rounded result is
            // returned.
            oImgRoundBitmap = Util.getRoundedCornerBitmap(oScaleBitmap, 10);
        }
        
        // The full-size and scaled intermediates are recycled here, so only the rounded bitmap
        // survives the call.
        if (oScaleBitmap != null) {
            oScaleBitmap.recycle();
        }
        if (oImgBitmap != null) {
            oImgBitmap.recycle();
        }
        return oImgRoundBitmap;
    }
    
    /**
     * Same path rules as getRoundBitmapByFilePath, but it returns the decoded image at full size
     * without scaling or rounding, or null on an IOException.
     */
    private Bitmap getSaveBitmapByFilePath(String strDiarydate, String strFilePath) {
        String strFileTmpFolder = "/BabyTouch/." + strDiarydate + "/" + ".Photo" + "/" + strFilePath;
        String strSaveFolder = "/BabyTouch/." + strDiarydate + "/" + ".Photo" + "/";
        
        if (Common.giShowBabyID != 0) {
            strFileTmpFolder = "/BabyTouch/." + strDiarydate + "_" + Common.giShowBabyID + "/" + ".Photo" + "/" + strFilePath;
            strSaveFolder = "BabyTouch/." + strDiarydate + "_" + Common.giShowBabyID + "/" + ".Photo" + "/";
        }
        
        File strFileTmpFile = null;

        String pathname = null;
        Bitmap oImgBitmap = null;
        
        strFileTmpFile = new File(getExternalFilesDir(null), strSaveFolder);
        if (!strFileTmpFile.exists()) {
            strFileTmpFile.mkdirs();
        }
        
        pathname = getExternalFilesDir(null) + strFileTmpFolder;

        Uri uri = Uri.fromFile(new File(pathname));
        try {
            oImgBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
        } catch (IOException e) {
            oImgBitmap = null;
        }

        return oImgBitmap;
    }
    
    /**
     * Computes the absolute external-storage path of a photo under the same folder rules, creating
     * the folder if it is missing. It does not check that the file itself exists.
     */
    private String getImageFilePath(String strDiarydate, String strFilePath) {
        String strFileTmpFolder = "/BabyTouch/." + strDiarydate + "/" + ".Photo" + "/" + strFilePath;
        String strSaveFolder = "/BabyTouch/." + strDiarydate + "/" + ".Photo" + "/";
        
        if (Common.giShowBabyID != 0) {
            strFileTmpFolder = "/BabyTouch/." + strDiarydate + "_" + Common.giShowBabyID + "/" + ".Photo" + "/" + strFilePath;
            strSaveFolder = "BabyTouch/." + strDiarydate + "_" + Common.giShowBabyID + "/" + ".Photo" + "/";
        }
        
        File strFileTmpFile = null;
        String strReturnFilePath = "";

        String pathname = null;
        
        strFileTmpFile = new File(getExternalFilesDir(null), strSaveFolder);
        if (!strFileTmpFile.exists()) {
            strFileTmpFile.mkdirs();
        }

        pathname = getExternalFilesDir(null) + strFileTmpFolder;
        strReturnFilePath = pathname;

        return strReturnFilePath;
    }
    
    /**
     * Releasing frees the player's native resources. The null reset makes the next playRecording
     * create a fresh player.
     */
    private void KillMediaPlayer() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }
    
    //녹음 재생
    private void playRecording(String strDataPath) throws Exception {

        // Logs an analytics event, then releases any previous player so at most one plays at a
        // time.
        AnalyticsUtil analyticsUtil = new AnalyticsUtil(context);
        analyticsUtil.setEvent("일기", "녹음듣기");

        KillMediaPlayer();
        // The toggle stays disabled until playback completes or playback setup fails. Only
        // stopRecording, called on click, pause or destroy, re-enables it earlier.
        mRecordPlayToggleButton.setEnabled(false);

        // Audio lives under the internal files directory, unlike photos, in ".<date>/.Audio/" or
        // ".<date>_<id>/.Audio/" when the baby id is nonzero.
        String strFileTmpFolder = "/BabyTouch/." + mStrCurrentDiaryDate + "/" + ".Audio" + "/" + strDataPath;
        String strSaveFolder = "/BabyTouch/." + mStrCurrentDiaryDate + "/" + ".Audio" + "/";
        if (Common.giShowBabyID != 0) {
            strFileTmpFolder = "/BabyTouch/." + mStrCurrentDiaryDate + "_" + Common.giShowBabyID + "/" + ".Audio" + "/" + strDataPath;
            strSaveFolder = "/BabyTouch/." + mStrCurrentDiaryDate + "_" + Common.giShowBabyID + "/" + ".Audio" + "/";
        }

        File strFileTmpFile = null;
        String strAppFolderPath = "";
        
        String state = Environment.getExternalStorageState();
        // If storage is not mounted, this throws before any player is created. The exception
        // reaches onCheckedChanged, which shows the not-found toast and resets the toggle.
        if (!state.equals(Environment.MEDIA_MOUNTED))  {
            throw new IOException("SD Card is not mounted.  It is " + state + ".");
        }
        
        strFileTmpFile = new File(getFilesDir(), strSaveFolder);
        if (!strFileTmpFile.exists()) {
            strFileTmpFile.mkdirs();
        }

        strAppFolderPath = getFilesDir() + strFileTmpFolder;
        
        mMediaPlayer = new MediaPlayer();
        // setDataSource sits outside the try below, so an exception here reaches onCheckedChanged,
        // which shows the toast and resets the toggle.
        mMediaPlayer.setDataSource(strAppFolderPath);
        
        // When playback ends on its own, the toggle is unchecked and re-enabled for the next play.
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                mRecordPlayToggleButton.setChecked(false);
                mRecordPlayToggleButton.setEnabled(true);
            }
        });
        
        // A prepare or start failure is handled locally with the not-found toast, and the toggle
        // is reset instead of the exception being thrown.
        try {
            mMediaPlayer.prepare();
            mMediaPlayer.start();
        }
        catch (Exception e) {
            String strErrMsg = getResources().getString(R.string.recorded_file_not_found_error_msg);
            HAToast haToast = new HAToast(context);
            haToast.makeShow(context, strErrMsg, Toast.LENGTH_SHORT);
            
            mRecordPlayToggleButton.setChecked(false);
            mRecordPlayToggleButton.setEnabled(true);
        }
    }
    
    /**
     * Acts only while audio is playing. The player is stopped but not released, so onDestroy still
     * calls KillMediaPlayer.
     */
    private void stopRecording() throws Exception {
        if (mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
                // Unchecking fires onCheckedChanged with false, which calls this method again. By
                // then isPlaying is false, so the second call does nothing.
                mRecordPlayToggleButton.setChecked(false);
                mRecordPlayToggleButton.setEnabled(true);
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Checking the toggle starts playback of the current day's file; unchecking stops it.
        if (buttonView.getId() == R.id.diary_audio_play_btn) {
            if (isChecked) {
                try {
                    // The file name comes from the displayed date label, not from the stored audio
                    // path.
                    playRecording(getAudioFileName());
                } catch (Exception e) {
                    e.printStackTrace();
                    String strErrMsg = getResources().getString(R.string.recorded_file_not_found_error_msg);
                    HAToast haToast = new HAToast(context);
                    haToast.makeShow(context, strErrMsg, Toast.LENGTH_SHORT);
                    // This unchecks the toggle, which re-enters the listener with false. Since
                    // nothing is playing, stopRecording does nothing there.
                    mRecordPlayToggleButton.setChecked(false);
                    mRecordPlayToggleButton.setEnabled(true);
                }
            }
            else {
                try {
                    stopRecording();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The date label's dots become underscores, so a label "Y.M.D" gives "DiaryAudio_Y_M_D.3gp".
     */
    private String getAudioFileName() {
        String strFilePath = "DiaryAudio_" + mCurrentDateTextView.getText().toString().trim().replace(".", "_") + ".3gp";
        return strFilePath;
    }
    
    /**
     * Deletion runs only after the user confirms with OK. Cancel just closes the dialog.
     */
    private void deleteDiaryData() {
        new AlertDialog.Builder(context)
        .setMessage(R.string.diary_delete_text)
        .setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                // The work runs in an AsyncTask; the string argument is not read by
                // doInBackground.
                DoDiaryDelete oDoDiaryDelete = new DoDiaryDelete();
                oDoDiaryDelete.execute("");
                
                dialog.dismiss();
            }
        })
        .setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        }).show();
    }
    
    /**
     * Removes the whole photo folder for the date, using the same ".<date>" or ".<date>_<id>"
     * rule. It throws IOException if external storage is not mounted.
     */
    private void delSavePhotoFiles(String strDataPath) throws IOException {
        String strOriginFolder = "/BabyTouch/." + strDataPath + "/" + ".Photo" + "/";
        if (Common.giShowBabyID != 0) {
            strOriginFolder = "/BabyTouch/." + strDataPath + "_" + Common.giShowBabyID + "/" + ".Photo" + "/";
        } 

        String strAppFolderPath = "";
        
        String state = Environment.getExternalStorageState();
        if (!state.equals(Environment.MEDIA_MOUNTED))  {
            throw new IOException("SD Card is not mounted.  It is " + state + ".");
        }
        
        strAppFolderPath = getExternalFilesDir(null).getAbsolutePath() + strOriginFolder;
        
        final File pathname = new File(strAppFolderPath);
        if (pathname.exists()) {
            // Util.deleteAllFile runs on the folder first; File.delete itself succeeds on a
            // directory only when it is empty.
            Util.deleteAllFile(pathname);
            
            pathname.delete();
        }
    }
    
    /**
     * Stops any playback, then deletes the single audio file for the current date from internal
     * storage. The storage check still throws when external storage is unmounted, even though the
     * file is internal.
     */
    private void delRecData(String strDataPath) throws IOException {
        try {
            stopRecording();
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        // The path ends with the given file name, so only that file is targeted, not the whole
        // audio folder.
        String strSaveFolder = "/BabyTouch/." + mStrCurrentDiaryDate + "/" + ".Audio" + "/" + strDataPath;
        if (Common.giShowBabyID != 0) {
            strSaveFolder = "/BabyTouch/." + mStrCurrentDiaryDate + "_" + Common.giShowBabyID + "/" + ".Audio" + "/" + strDataPath;
        }
        
        String strAppFolderPath = "";
        
        String state = Environment.getExternalStorageState();
        if (!state.equals(Environment.MEDIA_MOUNTED))  {
            throw new IOException("SD Card is not mounted.  It is " + state + ".");
        }
        
        strAppFolderPath = getFilesDir().getAbsolutePath()  + strSaveFolder;
        
        final File pathname = new File(strAppFolderPath);

        if (pathname.exists()) {
            Util.deleteAllFile(pathname);
            
            pathname.delete();
        }
    }
    
    /**
     * Shows a blocking progress dialog, deletes the database rows and files off the main thread,
     * then reloads the screen.
     */
    private class DoDiaryDelete extends AsyncTask<String, Integer, Boolean> {
        ProgressDialog mLoginProgressDialog = null;
        
        @Override
        protected void onPreExecute() {
            // The dialog cannot be cancelled, so the user waits until onPostExecute dismisses it.
            mLoginProgressDialog = ProgressDialog.show(DiaryMainActivity.this, "", getResources().getString(R.string.diary_delete_msg), true);
            mLoginProgressDialog.setCancelable(false);

            super.onPreExecute();
        }
        
        @Override
        protected Boolean doInBackground(String... params) {
            final DiaryDBHelper oDBHelper = new DiaryDBHelper(context);
            final SQLiteDatabase oDB = oDBHelper.getWritableDatabase();

            // The same date and baby-id filter as loadData, so exactly the rows this screen
            // displays are removed.
            String whereClause = "date = ? and baby_id = " + Common.giShowBabyID;
            String[] whereArgs = new String[] { mStrCurrentDiaryDate };
            oDB.delete("tbDiaryText", whereClause, whereArgs);
            oDB.delete("tbDiaryPhoto", whereClause, whereArgs);
            oDB.delete("tbDiaryAudio", whereClause, whereArgs);
            
            // Files are removed after the rows. A storage error is only logged, so the rows stay
            // deleted even if files remain.
            try {
                delSavePhotoFiles(mStrCurrentDiaryDate);
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                delRecData(getAudioFileName());
            } catch (IOException e) {
                e.printStackTrace();
            }
            
            oDB.close();
            oDBHelper.close();
            
            // Always reports success, so the screen is always reloaded after a deletion.
            return true;
        }
        
        @Override
        protected void onPostExecute(Boolean result) {
            if (mLoginProgressDialog != null)
                mLoginProgressDialog.dismiss();
            
            if (result) {
                // setCurrentDate keeps the non-empty current date, so the same day reloads without
                // a slide and now shows the empty-day view.
                setCurrentDate();
            }
        }
    }
    
    /**
     * Holds one day's merged diary data from loadData. String fields start empty, so a day without
     * text or audio rows reads as "" rather than null.
     */
    class SaveDataBean {
        private String strDiaryDate = "";
        private String strText = "";
        private String strRecDate = "";
        private String strRecFilePath = "";
        private String strDiaryRegData = "";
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
        public void setArrSaveImageData(ArrayList<SaveImageDataBean> arrSaveImageData) {
            this.arrSaveImageData = arrSaveImageData;
        }
        public ArrayList<SaveImageDataBean> getArrSaveImageData() {
            return arrSaveImageData;
        }
        public void setStrDiaryRegData(String strDiaryRegData) {
            this.strDiaryRegData = strDiaryRegData;
        }
        public String getStrDiaryRegData() {
            return strDiaryRegData;
        }
    }
    
    /**
     * One photo: its absolute file path, the full-size decoded bitmap, and the scaled rounded
     * bitmap used by setDiaryPhoto as the decode check.
     */
    class SaveImageDataBean {
        private String strUrl = "";
        private Bitmap bitmapSave = null;
        private Bitmap bitmapRound = null;
        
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
     * TextView subclass inflated from XML that prepares a stroke paint and a rect. onDraw only
     * calls the parent, so it renders like a plain AppCompatTextView.
     */
    public static class LinedTextView extends AppCompatTextView {

        private Rect mRect;
        private Paint mPaint;

        public LinedTextView(Context context, AttributeSet attrs) {
            super(context, attrs);
            mRect = new Rect();
            mPaint = new Paint();
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(0x809F5A67);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
        }
    }

}
