/*
 * Records defecation entries, meaning pee, a poo grade of bad, normal or good, and a memo, as rows
 * in the activitylog table. The main screen has a pee toggle and a touch strip split into three
 * grade zones, and its save action stamps the entry with the current time. The add button opens a
 * popup where the user sets the date, time and AM/PM and can repeat the same choices. The popup is
 * seeded from the screen's pee and poo fields but then keeps its own copies. Both save paths build
 * the same value string, refuse the save when Util.isSaveEnableCheck reports true for the time
 * window, insert with a replace fallback, then show a summary toast and send an analytics event.
 */
package com.rentalix.touchmebaby;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.rentalix.common.HAPopupDialog;
import com.rentalix.touchmebaby.database.ActivityLogDBHelper;
import com.rentalix.touchmebaby.util.AnalyticsUtil;
import com.rentalix.touchmebaby.util.Common;
import com.rentalix.touchmebaby.util.HAToast;
import com.rentalix.touchmebaby.util.L;
import com.rentalix.touchmebaby.util.Picker;
import com.rentalix.touchmebaby.util.Util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Acts as the popup's dismiss listener so that closing the dialog in any way also removes the dim
 * overlay.
 */
public class DefecationActivity extends AppCompatActivity implements DialogInterface.OnDismissListener {

    /**
     * Holds the application context, not the activity, so it is used for resources, toasts and the
     * database, and not for the action bar.
     */
    private Context context;
    private FrameLayout mPopupDimLayout;
    /**
     * Loaded once in onCreate and reused each time the popup opens.
     */
    private Animation mFadeInAni;
    /**
     * The screen's pee selection, flipped by btnClickHandler and copied into the popup when it
     * opens.
     */
    private boolean pee = false;
    /**
     * The screen's poo grade: 0 means none, 1 bad, 2 normal, 3 good. pooChoice2 sets it, and save
     * and the popup read it.
     */
    private int poo = 0;
    private EditText tv_def_memo;
    private Button def_pee;
    private View def_poo;
    private ImageView def_icon_bad, def_icon_normal, def_icon_good;

    /**
     * Binds the views and the custom action bar title, then chooses the language-specific
     * drawables for the pee button and the poo toggle.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.defecation);
        context = getApplicationContext();
        ActionBar actionbar = getSupportActionBar();
        actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionbar.setCustomView(R.layout.toolbar);
        ((TextView) actionbar.getCustomView().findViewById(R.id.tbTitle)).setText(getResources().getString(R.string.scr_title_defecation));
        ((TextView) actionbar.getCustomView().findViewById(R.id.tbBabyName)).setText(Util.getBabyname(this) + getResources().getString(R.string.scr_title_name_addstr));

        AnalyticsUtil analytics = new AnalyticsUtil(this);
        // Reports this screen to analytics once per creation.
        analytics.setScreen();

        mPopupDimLayout = (FrameLayout) findViewById(R.id.popup_dim_layout);
        mFadeInAni = AnimationUtils.loadAnimation(context, R.anim.fadein);
        // Keeps the end state of the fade so the dim layer stays opaque after the animation ends,
        // until onDismiss hides it.
        mFadeInAni.setFillAfter(true);

        def_icon_bad = (ImageView) findViewById(R.id.def_icon_bad);
        def_icon_normal = (ImageView) findViewById(R.id.def_icon_normal);
        def_icon_good = (ImageView) findViewById(R.id.def_icon_good);

        tv_def_memo = (EditText) findViewById(R.id.tv_def_memo);

        // 오줌
        def_pee = (Button) findViewById(R.id.def_btn_pee);

        // 똥
        def_poo = findViewById(R.id.def_view_poo);
        // Only ACTION_DOWN selects a grade. Returning true claims the gesture, so the later MOVE
        // and UP events also come here and fall through the switch without effect.
        def_poo.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        int x = (int) event.getX();
                        Log.d("TouchMeBaby", "action_down : " + x);
                        // The zone limits are 76 and 156 dp turned into pixels. At density 2.0
                        // they are 152 and 312 px, so x=100 picks 1 (bad), x=200 picks 2 (normal),
                        // and x=400 picks 3 (good).
                        if (x < ((int) (getCurrentDensity() * 76))) {
                            pooChoice2(1);
                        } else if ((x >= ((int) (getCurrentDensity() * 76)))
                                && (x <= ((int) (getCurrentDensity() * 156)))) {
                            pooChoice2(2);
                        } else if (x > ((int) (getCurrentDensity() * 156))) {
                            pooChoice2(3);
                        }
                        break;
                }
                return true;
            }
        });

        // Any language other than Korean gets the _en drawables. The same check is repeated in
        // btnClickHandler so that toggling keeps the matching image set.
        String lang = getResources().getConfiguration().locale.getLanguage();
        if (lang.equalsIgnoreCase("ko")) {
            def_pee.setBackgroundResource(R.drawable.def2_btn_pee_n);
            findViewById(R.id.def2_btn_poo).setBackgroundResource(R.drawable.def2_btn_toggle);
        } else {
            // 오줌
            def_pee.setBackgroundResource(R.drawable.def2_btn_pee_n_en);
            // 똥
            findViewById(R.id.def2_btn_poo).setBackgroundResource(R.drawable.def2_btn_toggle_en);
        }

        // 상단명 셋팅
        TextView textViewBabyName = (TextView) this.findViewById(R.id.baby_name_text_view);
        textViewBabyName.setText(Util.getBabyname(context));
    }

    /**
     * Pixels per dp of the current display, used to scale the touch zone limits.
     */
    private float getCurrentDensity() {
        return context.getResources().getDisplayMetrics().density;
    }

    /**
     * Hides all three grade icons first, so at most one is visible after the call.
     */
    private void pooChoice2(int choice) {
        def_icon_bad.setVisibility(View.INVISIBLE);
        def_icon_normal.setVisibility(View.INVISIBLE);
        def_icon_good.setVisibility(View.INVISIBLE);

        // Touching the zone that is already selected clears the grade to 0 and leaves every icon
        // hidden. For example, with poo=2, touching the middle again gives poo=0.
        if (poo == choice) {
            poo = 0;
        } else {
            poo = choice;

            switch (choice) {
                case 1:
                    def_icon_bad.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    def_icon_normal.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    def_icon_good.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    /**
     * Public with a single View parameter, the shape of a layout click handler. Only the pee
     * button is handled: each call flips pee and shows the pressed or normal image in the current
     * language.
     */
    public void btnClickHandler(View v) {
        if (v.getId() == R.id.def_btn_pee) {
            String lang = getResources().getConfiguration().locale.getLanguage();
            if (pee) { // 켜진 상태를 끄는 경우
                // 오줌
                pee = false;
                if (lang.equalsIgnoreCase("ko")) {
                    def_pee.setBackgroundResource(R.drawable.def2_btn_pee_n);
                } else {
                    def_pee.setBackgroundResource(R.drawable.def2_btn_pee_n_en);
                }
            } else {
                pee = true;
                // 꺼진 상태를 켜는 경우
                if (lang.equalsIgnoreCase("ko")) {
                    def_pee.setBackgroundResource(R.drawable.def2_btn_pee_p);
                } else {
                    def_pee.setBackgroundResource(R.drawable.def2_btn_pee_p_en);
                }
            }
        }
    }

    /**
     * Saves an entry stamped with the current time and the screen's pee and poo state. An empty
     * selection, or a true result from the duplicate check, shows a toast and writes nothing.
     */
    private void save() {
        if (pee == false && poo == 0) {
            new HAToast(context).makeShow(context, R.string.eidt_popup_info_error_text, Toast.LENGTH_SHORT);
            return;
        }

        // Builds the stored value. Pee alone gives "Pee", pee with grade 2 gives
        // "Pee,Poo(normal)", and grade 3 alone gives "Poo(good)". The comma is added only when a
        // poo part follows.
        String strValue = "";
        if (pee) {
            if (poo == 0) {
                strValue = "Pee";
            } else {
                strValue = "Pee,";
            }
        }
        switch (poo) {
            case 1:
                strValue += "Poo(bad)";
                break;
            case 2:
                strValue += "Poo(normal)";
                break;
            case 3:
                strValue += "Poo(good)";
                break;
        }

        // Despite its name, this holds epoch milliseconds. The same value becomes the row time and
        // the centre of the duplicate window.
        long seconds = System.currentTimeMillis();
        long checkStartTime = Util.getCheckStartMills(seconds);
        long checkEndTime = Util.getCheckEndMills(seconds);
        // The window limits come from Util.getCheckStartMills and Util.getCheckEndMills around the
        // save time. A true result means the save is refused with disable_save_msg.
        boolean bDuplicationCheck = Util.isSaveEnableCheck(getApplicationContext(), "defecation", checkStartTime, checkEndTime);
        if(bDuplicationCheck) {
            new HAToast(context).makeShow(context, R.string.disable_save_msg, Toast.LENGTH_SHORT);
            return;
        }

        String strMemo = tv_def_memo.getText().toString();

        ActivityLogDBHelper dbHelper = new ActivityLogDBHelper(getApplicationContext());
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("time", seconds);
        values.put("event", "defecation");
        values.put("value", strValue);
        // A non-empty memo is stored as typed, and an empty one is stored as an empty string.
        if(strMemo.getBytes().length >= 1) {
            values.put("memo", strMemo);
        } else {
            values.put("memo", "");
        }
        values.put("baby_id", Common.giShowBabyID);
        Log.d("TouchMeBaby", "Def : " + strValue);

        // If insertOrThrow throws, the same values are written with replace, so one attempt at
        // writing the row is always made.
        try {
            db.insertOrThrow("activitylog", null, values);
        } catch (Exception e) { // 삽입 실패 시 덮어쓰기
            db.replace("activitylog", null, values);
        }
        // The database is closed right after the write. A new helper and connection are opened on
        // each save.
        db.close();

        Calendar tempCalendar = Calendar.getInstance();
        tempCalendar.setTimeInMillis(seconds);
        // "aa" gives the AM/PM marker in the default locale and "hh" gives a 12-hour clock, for
        // example 2024.03.05, PM 03:07. This string is only shown in the toast.
        String formatDate = "yyyy.MM.dd, aa hh:mm";
        SimpleDateFormat sdp = new SimpleDateFormat(formatDate);
        showAddSaveMsg(sdp.format(tempCalendar.getTime()), strMemo);

        // Any exception from analytics is swallowed so that it cannot undo or interrupt a save
        // that has already been written.
        try {
            AnalyticsUtil analyticsUtil = new AnalyticsUtil(context);
            analyticsUtil.setEvent("배변저장", "화면저장");
        } catch (Exception e) {
            // 예외처리 없음
        }
    }

    /**
     * Routes the bottom navigation buttons by view id. Ids that match none of the four branches do
     * nothing.
     */
    public void mmClickHandler(View v) {
        if (v.getId() == R.id.down_navi_home_btn) {
            // intent 생성
            Intent intent = new Intent(this, MainActivity2.class);
            // CLEAR_TOP with SINGLE_TOP returns to an existing MainActivity2 and removes the
            // activities above it, instead of stacking a new copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        } else if (v.getId() == R.id.down_navi_add_btn) {

            // The popup is built fresh on each tap, so it always reads the current pee and poo
            // values of the screen.
            DefecationEditPopupWindow infoPopupWindow = new DefecationEditPopupWindow(this);
            infoPopupWindow.setOnDismissListener(this);
            infoPopupWindow.show(0, 0, 0, 0);

            // Fades the dim layer in behind the popup. onDismiss reverses this when the dialog
            // closes.
            mPopupDimLayout.setAnimation(mFadeInAni);
            mPopupDimLayout.setVisibility(View.VISIBLE);
            mFadeInAni.start();
        } else if (v.getId() == R.id.down_navi_today_btn) {
            Intent siIntent = new Intent(context, HistoryActivity.class);
            startActivity(siIntent);
            // Finishes this screen so that going back from history does not return here.
            finish();
        } else if (v.getId() == R.id.down_navi_save_btn) {
            save();
        }
    }

    /**
     * Builds a multi-line summary of title, baby name, date, memo and a closing message, and shows
     * it as a long toast. The memo line uses a fixed label instead of a string resource.
     */
    private void showAddSaveMsg(String strSaveDate, String strMemo) {
        String strBabyname = Util.getBabyname(context);
        String strPopupTitle = getResources().getString(R.string.add_popup_title_defecation);
        String strPopupBabyName = getResources().getString(R.string.add_popup_baby_name_title);
        String strPopupMessage = getResources().getString(R.string.add_popup_title_defecation_message);
        String strMsg = String.format("%s\n- %s : %s\n- %s\n- %s\n- %s", strPopupTitle, strPopupBabyName, strBabyname, strSaveDate, "메모 : " + strMemo, strPopupMessage);
        new HAToast(context).makeShow(context, strMsg, Toast.LENGTH_LONG);
    }


    /**
     * Clears the fill-after animation before hiding, so the next setAnimation starts from
     * transparent again.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        mPopupDimLayout.clearAnimation();
        mPopupDimLayout.setVisibility(View.GONE);
    }

    /**
     * A dialog for entering a defecation at a chosen date and time. Its checkbox and toggle state
     * is mirrored into its own fields and does not write back to the activity's pee and poo.
     */
    private class DefecationEditPopupWindow extends HAPopupDialog implements
            View.OnClickListener, CompoundButton.OnCheckedChangeListener {
        EditText mYearEditText;
        EditText mMonthEditText;
        EditText mDayEditText;
        EditText mHourEditText;
        EditText mMinEditText;
        EditText mDefMemo;
        ToggleButton mAmPmSelectButton;
        CheckBox mPeeCheck;
        CheckBox mPooGoodButton;
        CheckBox mPooNormalButton;
        CheckBox mPooBadButton;

        /**
         * The popup's own AM/PM state, kept in step with the toggle by onCheckedChanged and
         * onTimeSet, and read by save and getMillSecToInputDate.
         */
        int miAmPmType = 0; // 0 : am, 1 : pm
        boolean mbPeeCheck = false;
        /**
         * 0 means no grade. At most one grade checkbox stays checked, enforced in
         * onCheckedChanged.
         */
        int miPooStateType = 0; // 1:bad, 2:normal, 3:good

        LinearLayout mOutsideLayout;

        /**
         * Seeds the popup state from the activity's current selection. Any poo value outside 1 to
         * 3 maps to 0.
         */
        public DefecationEditPopupWindow(Context context) {
            super(context);

            miAmPmType = Util.getDeviceAmPm(); // 0 : am, 1 : pm
            mbPeeCheck = pee;
            if(poo == 1) {
                miPooStateType = 1;
            } else if(poo == 2) {
                miPooStateType = 2;
            } else if(poo == 3) {
                miPooStateType = 3;
            } else {
                miPooStateType = 0;
            }
        }

        /**
         * Inflates the layout and wires the checkbox listeners before initData, so the setChecked
         * calls made there also pass through onCheckedChanged.
         */
        @Override
        protected void onCreate() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.defecation_add_popup, null);

            mOutsideLayout = (LinearLayout) layout.findViewById(R.id.outside_layout);
            ImageButton closeButton = (ImageButton) layout.findViewById(R.id.defecation_edit_popup_close_btn);
            Button cancleButton = layout.findViewById(R.id.defecation_cancel_btn);
            Button saveButton = layout.findViewById(R.id.defecation_save_btn);

            mYearEditText = (EditText) layout.findViewById(R.id.defecation_year_edit_text);
            mMonthEditText = (EditText) layout.findViewById(R.id.defecation_month_edit_text);
            mDayEditText = (EditText) layout.findViewById(R.id.defecation_day_edit_text);

            mHourEditText = (EditText) layout.findViewById(R.id.defecation_time_hour_edit_text);
            mMinEditText = (EditText) layout.findViewById(R.id.defecation_time_min_edit_text);
            mAmPmSelectButton = (ToggleButton) layout.findViewById(R.id.defecation_time_am_pm_toggle_btn);
            mAmPmSelectButton.setOnCheckedChangeListener(this);

            mPeeCheck = (CheckBox) layout.findViewById(R.id.defecation_pee_check_box);
            mPeeCheck.setOnCheckedChangeListener(this);
            mPooBadButton = (CheckBox) layout.findViewById(R.id.defecation_poo_bad_btn);
            mPooNormalButton = (CheckBox) layout.findViewById(R.id.defecation_poo_normal_btn);
            mPooGoodButton = (CheckBox) layout.findViewById(R.id.defecation_poo_good_btn);
            mDefMemo = (EditText) layout.findViewById(R.id.def_memo_text_view);

            mPooBadButton.setOnCheckedChangeListener(this);
            mPooNormalButton.setOnCheckedChangeListener(this);
            mPooGoodButton.setOnCheckedChangeListener(this);

            // Runs after the checked-change listeners are set but before the click listeners,
            // since only the checkable widgets react to initData's changes.
            initData();

            // Tapping the outer layout dismisses the dialog, the same as the close and cancel
            // buttons.
            mOutsideLayout.setOnClickListener(this);
            closeButton.setOnClickListener(this);
            saveButton.setOnClickListener(this);
            cancleButton.setOnClickListener(this);
            LinearLayout llInputDate = (LinearLayout) layout.findViewById(R.id.lvInputDate);
            llInputDate.setOnClickListener(this);
            LinearLayout llInputTime = (LinearLayout) layout.findViewById(R.id.lvInputTime);
            llInputTime.setOnClickListener(this);

            // The date and time text fields open pickers on click instead of being typed into
            // directly.
            mYearEditText.setOnClickListener(this);
            mMonthEditText.setOnClickListener(this);
            mDayEditText.setOnClickListener(this);
            mHourEditText.setOnClickListener(this);
            mMinEditText.setOnClickListener(this);

            setContentView(layout);
        }

        /**
         * Fills the date and time fields from the device clock and checks the checkboxes that
         * match the activity's selection.
         */
        private void initData() {
            mYearEditText.setText(Util.getDeviceYear());
            mMonthEditText.setText(Util.getDeviceMonth());
            mDayEditText.setText(Util.getDeviceDay());
            mHourEditText.setText(Util.getDeviceHour());
            mMinEditText.setText(Util.getDeviceMin());
            // If Util.getDeviceAmPm returns neither 0 nor 1, the toggle and miAmPmType keep the
            // values they already had.
            if (Util.getDeviceAmPm() == 0) { // 0 : am, 1 : pm
                miAmPmType = 0;
                mAmPmSelectButton.setChecked(false);
            } else if (Util.getDeviceAmPm() == 1) {
                miAmPmType = 1;
                mAmPmSelectButton.setChecked(true);
            }

            // Redundant with the constructor, but it keeps the field consistent with the checkbox
            // set on the next line.
            mbPeeCheck = pee;
            mPeeCheck.setChecked(pee);

            if (poo == 1) {
                mPooBadButton.setChecked(true);
                miPooStateType = 1;
            } else if (poo == 2) {
                mPooNormalButton.setChecked(true);
                miPooStateType = 2;
            } else if (poo == 3) {
                mPooGoodButton.setChecked(true);
                miPooStateType = 3;
            } else {
                // With no grade, all three boxes are cleared explicitly. Each uncheck fires
                // onCheckedChanged, which also leaves miPooStateType at 0.
                mPooBadButton.setChecked(false);
                mPooNormalButton.setChecked(false);
                mPooGoodButton.setChecked(false);
                miPooStateType = 0;
            }
        }

        /**
         * Checks the date first, then the selection, and shows a separate toast for each failure.
         * The dialog closes only when save returns true, so a refused save keeps the input on
         * screen.
         */
        private void saveDefecation() {
            boolean ret = false;

            if (validationDate()) {
                if (validatonPeePooCheck()) {
                    ret = save();
                    // 팝업 닫기 처리
                    if (ret == true) {
                        dismiss();
                    }
                } else {
                    // 배변 상태를 체크해주세요.
                    new HAToast(context).makeShow(context, R.string.eidt_popup_info_error_text, Toast.LENGTH_SHORT);
                }
            } else {
                // 입력하신 날짜 시간이 올바르지 않습니다.
                new HAToast(context).makeShow(context, R.string.eidt_popup_date_error_text, Toast.LENGTH_SHORT);
            }
        }

        /**
         * Saves one entry at the time entered in the popup. It returns false without writing when
         * nothing is selected or the duplicate check is true, and true after the row is written.
         */
        private boolean save() {
            String strYear = mYearEditText.getText().toString().trim();
            String strMonth = mMonthEditText.getText().toString().trim();
            String strDay = mDayEditText.getText().toString().trim();
            String strHour = mHourEditText.getText().toString().trim();
            String strMin = mMinEditText.getText().toString().trim();
            // The AM/PM text is only for the confirmation toast. The stored time comes from
            // getMillSecToInputDate.
            String strAMPM = "AM";
            if (miAmPmType == 0) { // am
                strAMPM = "AM";
            } else {
                strAMPM = "PM";
            }
            // The fields are trimmed here for display, while getMillSecToInputDate parses the
            // untrimmed text.
            String strSaveDate = String.format("%s.%s.%s %s %s:%s", strYear,
                    strMonth, strDay, strAMPM, strHour, strMin);


            String strValue = "";
            // This repeats validatonPeePooCheck so that save is also correct when called alone.
            if (mbPeeCheck == false && miPooStateType == 0) {
                return false;
            }

            if (this.mbPeeCheck) {
                if (this.miPooStateType == 0) {
                    strValue = "Pee";
                } else {
                    strValue = "Pee,";
                }
            }
            switch (this.miPooStateType) {
                case 1:
                    strValue += "Poo(bad)";
                    break;
                case 2:
                    strValue += "Poo(normal)";
                    break;
                case 3:
                    strValue += "Poo(good)";
                    break;
            }

            // Milliseconds built from the popup fields, so the duplicate window is placed around
            // the entered time, not around now.
            long seconds = getMillSecToInputDate();
            long checkStartTime = Util.getCheckStartMills(seconds);
            long checkEndTime = Util.getCheckEndMills(seconds);
            boolean bDuplicationCheck = Util.isSaveEnableCheck(DefecationActivity.this.getApplicationContext(), "defecation", checkStartTime, checkEndTime);
            if(bDuplicationCheck) {
                new HAToast(context).makeShow(context,R.string.disable_save_msg, Toast.LENGTH_SHORT);
                return false;
            }

            String strMemo = mDefMemo.getText().toString();
            int bytes = strMemo.getBytes().length;

            ActivityLogDBHelper dbHelper = new ActivityLogDBHelper(DefecationActivity.this.getApplicationContext());
            SQLiteDatabase db = dbHelper.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put("time", seconds);
            values.put("event", "defecation");
            values.put("value", strValue);
            if(strMemo.getBytes().length >= 1) {
                values.put("memo", strMemo);
            } else {
                values.put("memo", "");
            }
            values.put("baby_id", Common.giShowBabyID);
            Log.d("TouchMeBaby", "Def : " + strValue);

            try {
                // This is the same insert-then-replace fallback as the activity's save.
                db.insertOrThrow("activitylog", null, values);
            } catch (Exception e) { // 삽입 실패 시 덮어쓰기
                db.replace("activitylog", null, values);
            }
            db.close();

            // The toast shows the date as entered, for example "2024.3.5 PM 3:07", not a
            // reformatted one.
            DefecationActivity.this.showAddSaveMsg(strSaveDate, strMemo);

            try {
                AnalyticsUtil analyticsUtil = new AnalyticsUtil(context);
                // The event label differs from the activity's save, so the two save paths can be
                // told apart in analytics.
                analyticsUtil.setEvent("배변저장", "수동저장");
            } catch (Exception e) {
                // 예외처리 없음
            }
            return true;
        }

        /**
         * Converts the five text fields and miAmPmType into epoch milliseconds in the default
         * locale's calendar. Every field must hold an integer, or Integer.valueOf throws
         * NumberFormatException.
         */
        private long getMillSecToInputDate() {
            final long seconds;
            String strYear = mYearEditText.getText().toString();
            String strMonth = mMonthEditText.getText().toString();
            String strDay = mDayEditText.getText().toString();

            String strHour = mHourEditText.getText().toString();
            String strMin = mMinEditText.getText().toString();

            int iYear = Integer.valueOf(strYear);
            int iMonth = Integer.valueOf(strMonth);
            int iDay = Integer.valueOf(strDay);

            int iHour = Integer.valueOf(strHour);
            int iMin = Integer.valueOf(strMin);

            // 12 => 0 , 1:pm, 0:am
            if (iHour < 12) {
                // Converts the 12-hour input to HOUR_OF_DAY. 3 with PM gives 15, 12 with AM gives
                // 0, 12 with PM stays 12, and 3 with AM stays 3.
                if (miAmPmType == 1) {      // pm
                    iHour = iHour + 12; // 1:pm
                }
            } else if (iHour == 12) {
                if (miAmPmType == 0) { // am
                    iHour = 0;
                }
            }

            // date 생성
            Calendar tempCalendar = Calendar.getInstance(Locale.getDefault());
            tempCalendar.set(Calendar.YEAR, iYear);
            // Calendar months start at 0, so a typed 3 (March) is stored as 2. dateSetListener
            // applies the reverse +1.
            tempCalendar.set(Calendar.MONTH, iMonth - 1);
            tempCalendar.set(Calendar.DAY_OF_MONTH, iDay);

            tempCalendar.set(Calendar.HOUR_OF_DAY, iHour);
            tempCalendar.set(Calendar.MINUTE, iMin);
            seconds = tempCalendar.getTimeInMillis();
            return seconds;
        }

        /**
         * Checks the entered date and time through Util.checkDate with a single-letter hour and
         * minute pattern. The AM/PM state is not part of the checked string.
         */
        private boolean validationDate() {
            String strYear = mYearEditText.getText().toString();
            String strMonth = mMonthEditText.getText().toString();
            String strDay = mDayEditText.getText().toString();

            String strHour = mHourEditText.getText().toString();
            String strMin = mMinEditText.getText().toString();

            String strSaveDate = String.format("%s.%s.%s %s:%s", strYear,
                    strMonth, strDay, strHour, strMin);
            String pattern = "yyyy.MM.dd h:m";
            boolean ret = Util.checkDate(strSaveDate, pattern);

            return ret;
        }

        /**
         * 소변 또는 대변 상태를 체크 했는지 검증 한다.
         *
         * @return true : 체크한 상태가 있음, false : 체크한 상태가 없음
         */
        private boolean validatonPeePooCheck() {
            // True when pee is checked or any grade is set, matching the guard inside save.
            boolean ret = false;
            if ((mbPeeCheck) || (miPooStateType != 0)) {
                ret = true;
            } else {
                ret = false;
            }

            return ret;
        }


        /**
         * Routes taps by view id: save, three ways to dismiss, date fields to the date picker, and
         * time fields to the time picker.
         */
        public void onClick(View view) {

            if (view.getId() == R.id.defecation_save_btn) {
                saveDefecation();
            } else if ((view.getId() == R.id.defecation_cancel_btn)
                    || (view.getId() == R.id.defecation_edit_popup_close_btn) || (view.getId() == R.id.outside_layout) ) {
                dismiss();
            } else if ((view.getId() == R.id.defecation_year_edit_text)
                    || (view.getId() == R.id.defecation_month_edit_text)
                    || (view.getId() == R.id.defecation_day_edit_text)
                    || (view.getId() == R.id.lvInputDate)) {

                // Results come back through dateSetListener, which overwrites the year, month and
                // day fields.
                Picker.datePickerDialog(context, dateSetListener);

            } else if ((view.getId() == R.id.defecation_time_hour_edit_text)
                    || (view.getId() == R.id.defecation_time_min_edit_text)
                    || (view.getId() == R.id.defecation_time_am_pm_toggle_btn)
                    || (view.getId() == R.id.lvInputTime)) {

                // The time picker opens at the time currently in the fields, after the AM/PM
                // conversion in getMillSecToInputDate.
                long scrollDate = getMillSecToInputDate();

                Calendar tempCalendar = Calendar.getInstance();
                tempCalendar.setTimeInMillis(scrollDate);
                Picker.timePickerDialog(context, onTimeSetListener, tempCalendar);
            }
        }

        /**
         * The picker's month starts at 0, so month 2 is written as "3".
         */
        private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int date) {
                L.d("DATE", year + "-" + month + "-" + date);
                mYearEditText.setText(Integer.toString(year));
                mMonthEditText.setText(Integer.toString(month + 1));
                mDayEditText.setText(Integer.toString(date));

            }
        };
        /**
         * Converts the picker's 24-hour value to the 12-hour fields. 0 shows as 12 AM, 9 as 9 AM,
         * 12 as 12 PM, and 15 as 3 PM.
         */
        private TimePickerDialog.OnTimeSetListener onTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                mMinEditText.setText(Integer.toString(minute));
                Boolean isAm = true;

                if (hour < 12) {
                    isAm = true;
                } else {
                    isAm = false;
                }

                // The AM/PM decision is made before this remap, so midnight still counts as AM.
                if (hour == 0) { // 12
                    hour = 12;
                }

                if (isAm == true) {
                    miAmPmType = 0;
                    // Setting the toggle also fires onCheckedChanged, which writes the same
                    // miAmPmType value again.
                    mAmPmSelectButton.setChecked(false);
                    mHourEditText.setText(Integer.toString(hour));
                } else {
                    miAmPmType = 1;
                    mAmPmSelectButton.setChecked(true);
                    if(hour == 12){
                        mHourEditText.setText(Integer.toString(hour));
                    } else {
                        mHourEditText.setText(Integer.toString(hour - 12));
                    }
                }
            }
        };
        /**
         * Keeps the popup fields in step with the widgets. Checking one grade unchecks the other
         * two. Each of those unchecks re-enters here and sets miPooStateType to 0, so the
         * assignment must stay after the setChecked calls or the new grade would be lost.
         */
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (buttonView.getId() == R.id.defecation_pee_check_box) {
                mbPeeCheck = isChecked;
            } else if (buttonView.getId() == R.id.defecation_time_am_pm_toggle_btn) { // am_pm toggle 버튼 클릭시
                if (isChecked == true) { // pm
                    miAmPmType = 1;
                } else {
                    miAmPmType = 0;
                }
            } else if (buttonView.getId() == R.id.defecation_poo_bad_btn) {
                // Setting the box that was just checked to true again does nothing, since its
                // state does not change.
                if (isChecked == true) {
                    mPooBadButton.setChecked(true);
                    mPooNormalButton.setChecked(false);
                    mPooGoodButton.setChecked(false);
                    miPooStateType = 1;
                } else {
                    // Unchecking the selected grade leaves no grade, the same as touching the same
                    // zone twice on the main screen.
                    miPooStateType = 0;
                }
            } else if (buttonView.getId() == R.id.defecation_poo_normal_btn) {
                if (isChecked == true) {
                    mPooBadButton.setChecked(false);
                    mPooNormalButton.setChecked(true);
                    mPooGoodButton.setChecked(false);
                    miPooStateType = 2;
                } else {
                    miPooStateType = 0;
                }
            } else if (buttonView.getId() == R.id.defecation_poo_good_btn) {
                if (isChecked == true) {
                    mPooBadButton.setChecked(false);
                    mPooNormalButton.setChecked(false);
                    mPooGoodButton.setChecked(true);
                    miPooStateType = 3;
                } else {
                    miPooStateType = 0;
                }
            }
        }
    }

}
