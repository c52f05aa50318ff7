/*
 * Lets a user record a baby's height and weight, either for the current moment or for a chosen
 * date, and shows the latest stored values on two rulers. On each resume it reads the newest
 * height and weight rows for the shown baby from the activitylog table, reports them to a server,
 * fills the two text fields and scrolls the rulers to match. Dragging a ruler starts a background
 * thread that polls scroll positions every 25 ms and posts them to a main-thread Handler, which
 * writes the fields. Typing in a field scrolls the ruler instead; the text watchers act only while
 * rulerThreadRun is false. Heights are stored in cm and weights in kg, converted from inch or lb
 * when those units are selected.
 */
package com.rentalix.touchmebaby;

import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.rentalix.common.Api;
import com.rentalix.common.HAPopupDialog;
import com.rentalix.common.MyResponse;
import com.rentalix.touchmebaby.database.ActivityLogDBHelper;
import com.rentalix.touchmebaby.util.AnalyticsUtil;
import com.rentalix.touchmebaby.util.Common;
import com.rentalix.touchmebaby.util.HAToast;
import com.rentalix.touchmebaby.util.L;
import com.rentalix.touchmebaby.util.Picker;
import com.rentalix.touchmebaby.util.Util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Registers itself as the popup's dismiss listener so the dim layer shown behind the add popup can
 * be hidden again in onDismiss.
 */
public class GrowthActivity extends AppCompatActivity implements DialogInterface.OnDismissListener {

    /**
     * Dialog for adding a growth entry for a chosen date. Save runs date validation, then height
     * and weight range checks, then writes one height row and one weight row; the dialog dismisses
     * itself only when that write succeeds.
     */
    private class GrowthEditPopupWindow extends HAPopupDialog implements View.OnClickListener {
        /**
         * Date fields hold the year, the 1-based month and the day as plain text;
         * getMillSecToInputDate parses them back into a time.
         */
        EditText mYearEditText;
        EditText mMonthEditText;
        EditText mDayEditText;
        EditText mHeightEditText;
        EditText mWeightEditText;
        TextView mHeightUnitTextView;
        TextView mWeightUnitTextView;

        public GrowthEditPopupWindow(Context context) {
            super(context);
        }

        @Override
        protected void onCreate() {
            // The layout is inflated without a parent and only becomes the dialog's content at the
            // end of this method, after every listener is attached.
            ViewGroup vg = (ViewGroup) ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.growth_add_popup, null);
            ((LinearLayout) vg.findViewById(R.id.outside_layout)).setOnClickListener(this);
            ImageButton closeBtn = (ImageButton) vg.findViewById(R.id.growth_edit_popup_close_btn);
            Button saveBtn = (Button) vg.findViewById(R.id.growth_save_btn);
            Button cancelBtn = (Button) vg.findViewById(R.id.growth_cancel_btn);
            this.mYearEditText = (EditText) vg.findViewById(R.id.growth_year_edit_text);
            this.mMonthEditText = (EditText) vg.findViewById(R.id.growth_month_edit_text);
            this.mDayEditText = (EditText) vg.findViewById(R.id.growth_day_edit_text);
            this.mHeightEditText = (EditText) vg.findViewById(R.id.growth_height_edit_text);
            this.mWeightEditText = (EditText) vg.findViewById(R.id.growth_weight_edit_text);
            this.mHeightUnitTextView = (TextView) vg.findViewById(R.id.growth_height_unit_text_view);
            this.mWeightUnitTextView = (TextView) vg.findViewById(R.id.growth_weight_unit_text_view);
            ((LinearLayout) vg.findViewById(R.id.lvInputDate)).setOnClickListener(this);

            ((LinearLayout) vg.findViewById(R.id.lvInputHeight)).setOnClickListener(this);
            ((LinearLayout) vg.findViewById(R.id.lvInputWeight)).setOnClickListener(this);

            // Clicks on any of the three date fields, or on their container, open the date picker
            // through onClick.
            mYearEditText.setOnClickListener(this);
            mMonthEditText.setOnClickListener(this);
            mDayEditText.setOnClickListener(this);

            mHeightEditText.setOnClickListener(this);
            mWeightEditText.setOnClickListener(this);

            // initData reads the outer activity's tv_height and tv_weight, which the activity's
            // onCreate has already bound by the time this popup can be opened.
            initData();
            closeBtn.setOnClickListener(this);
            saveBtn.setOnClickListener(this);
            cancelBtn.setOnClickListener(this);

            setContentView(vg);
        }

        /**
         * DatePicker reports a 0-based month, so 1 is added before writing the month field; for
         * monthOfYear 0 the field shows "1", and getMillSecToInputDate subtracts the 1 again.
         */
        private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                L.d("DATE", year + "-" + monthOfYear + "-" + dayOfMonth);
                mYearEditText.setText(Integer.toString(year));
                mMonthEditText.setText(Integer.toString(monthOfYear + 1));
                mDayEditText.setText(Integer.toString(dayOfMonth));
            }
        };

        /**
         * Unit system 0 selects the metric labels, any other value the imperial ones. The
         * measurement fields are prefilled from the main screen, whose values are already in the
         * selected units, so they match these labels.
         */
        private void initData() {
            mYearEditText.setText(Util.getDeviceYear());
            mMonthEditText.setText(Util.getDeviceMonth());
            mDayEditText.setText(Util.getDeviceDay());

            if (Util.getWeightUnitSystem(context) == 0) {
                mWeightUnitTextView.setText("kg");
            } else {
                mWeightUnitTextView.setText("lb");
            }

            if (Util.getLengthUnitSystem(context) == 0) {
                mHeightUnitTextView.setText("cm");
            } else {
                mHeightUnitTextView.setText("inch");
            }

            //	Last data fill-out
            this.mHeightEditText.setText(tv_height.getText().toString());
            this.mWeightEditText.setText(tv_weight.getText().toString());
        }

        /**
         * Writes the picker's integer value into the height field, so any decimal part of the old
         * text is lost.
         */
        private NumberPicker.OnValueChangeListener onGrowth_HeightListener = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                mHeightEditText.setText(Integer.toString(newVal));
            }
        };

        /**
         * Same as the height listener, for the weight field.
         */
        private NumberPicker.OnValueChangeListener onGrowth_WeightListener = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                mWeightEditText.setText(Integer.toString(newVal));
            }
        };

        /**
         * Date problems are reported with their own message before the measurements are checked;
         * the height and weight checks share one message. save() returning false, as on a
         * duplicate, keeps the dialog open.
         */
        private void saveGrowth() {
            if (validationDate()) {
                if (validationHeightData() && validationWeightData()) {
                    if (save()) {
                        this.dismiss();
                    }
                } else {
                    new HAToast(this.context).makeShow(this.context, R.string.eidt_popup_info_error_text, Toast.LENGTH_SHORT);
                }
            } else {
                new HAToast(this.context).makeShow(this.context, R.string.eidt_popup_date_error_text, Toast.LENGTH_SHORT);
            }
        }

        /**
         * The writable database is opened before the duplicate check, so that early return closes
         * it itself. Weight is converted first, then the height row and the weight row are written
         * with the same time, then a summary toast and an analytics event follow.
         */
        private boolean save() {
            ActivityLogDBHelper helper = new ActivityLogDBHelper(this.context);
            SQLiteDatabase db = helper.getWritableDatabase();

            String gWeight = mWeightEditText.getText().toString();
            if (Util.getWeightUnitSystem(context) == 1) {
                // lb -> kg
                float lbsWeight = 0.0f;
                try {
                    lbsWeight = Float.parseFloat(gWeight);
                } catch (Exception e) {
                }
                // Pounds become kilograms by dividing by 2.2 and are kept with one decimal;
                // Locale.US forces a dot separator. For 22 lb the stored text is "10.0".
                gWeight = String.format(Locale.US, "%.1f", lbsWeight / 2.2f);
            }

            // Both rows get this time, so a height and its weight share one timestamp.
            long inputMillSec = getMillSecToInputDate();

            long startCheckDate = Util.getGrowthCheckStartMills(inputMillSec);
            long endCheckDate = Util.getGrowthCheckEndMills(inputMillSec);

            // If Util.isSaveEnableCheck returns true for height entries in the window derived from
            // the chosen time, a message is shown and nothing is written.
            boolean isHeightDuplicate = Util.isSaveEnableCheck(GrowthActivity.this.getApplicationContext(), "height", startCheckDate, endCheckDate);
            if (isHeightDuplicate) {
                new HAToast(this.context).makeShow(this.context, R.string.disable_save_msg, Toast.LENGTH_SHORT);
                db.close();
                return false;
            }

            String gHeight = mHeightEditText.getText().toString();
            // The field already passed validationHeightData, so it parses here.
            float imsHeight = Float.valueOf(gHeight);
            if (Util.getLengthUnitSystem(context) == 0) {
                // Metric text keeps its decimals except an all-zero tail: "75.0" becomes "75",
                // while "75.5" stays as it is.
                gHeight = gHeight.replaceAll("\\.0+$", "");
            } else {
                // inch -> cm
                imsHeight = (float) (imsHeight * 2.54);
                // Inches become cm with one decimal and ".0" removed; 30 in gives 76.2 and stays
                // "76.2", 40 in gives 101.6.
                gHeight = String.format(Locale.US, "%.1f", imsHeight).replace(".0", "");
            }

            ContentValues cv = new ContentValues();
            cv.put("time", inputMillSec);
            cv.put("event", "height");
            cv.put("value", gHeight);
            cv.put("baby_id", Common.giShowBabyID);

            // Save height value into database
            try {
                // If the plain insert throws, for example on a constraint conflict, replace is
                // tried; SQLite's REPLACE deletes the conflicting rows before inserting this one.
                db.insertOrThrow("activitylog", null, cv);
            } catch (Exception e) {
                db.replace("activitylog", null, cv);
            }

            cv = new ContentValues();
            cv.put("time", inputMillSec);
            cv.put("event", "weight");
            cv.put("value", gWeight);
            cv.put("baby_id", Common.giShowBabyID);

            // Save weight value into database
            Log.d("TouchMeBaby", "GrowthActivity. save weight : " + gWeight + "Kg");
            try {
                db.insertOrThrow("activitylog", null, cv);
            } catch (Exception e) {
                db.replace("activitylog", null, cv);
            }
            db.close();

            // show Message Dialog
            String sHeight = mHeightEditText.getText().toString();
            String sWeight = mWeightEditText.getText().toString();

            String sValue = sHeight + ((Util.getLengthUnitSystem(context) == 1) ? "inch" : "cm") + ", " + sWeight + ((Util.getWeightUnitSystem(context) == 1) ? "lb" : "kg");

            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(inputMillSec);
            // aa is the AM/PM marker and hh the 12-hour hour; the pattern is formatted in the
            // default locale.
            String strSaveDate = new SimpleDateFormat("yyyy.MM.dd, aa hh:mm").format(calendar.getTime());

            showAddSaveMsg(strSaveDate, sValue);

            // Analytics failures are swallowed so they cannot turn a completed save into a
            // failure.
            try {
                AnalyticsUtil analytics = new AnalyticsUtil(this.context);
                analytics.setEvent("성장저장", "수동저장");
            } catch (Exception e) {

            }

            return true;
        }

        /**
         * Integer.valueOf throws NumberFormatException on non-numeric text; the only caller runs
         * after validationDate has passed.
         */
        private long getMillSecToInputDate() {
            String yearStr = mYearEditText.getText().toString();
            String monthStr = mMonthEditText.getText().toString();
            String dayStr = mDayEditText.getText().toString();

            int year = Integer.valueOf(yearStr);
            int month = Integer.valueOf(monthStr);
            int date = Integer.valueOf(dayStr);

            // Only year, month and day are set, so the result keeps the current time of day. For
            // month field "3" the calendar month is 2, because Calendar months are 0-based.
            Calendar calendar = Calendar.getInstance(Locale.getDefault());
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month - 1);
            calendar.set(Calendar.DAY_OF_MONTH, date);

            return calendar.getTimeInMillis();
        }

        private boolean validationDate() {
            // Joins the unpadded fields with dots, such as "2000.3.5", and lets Util.checkDate
            // test that text against the pattern.
            return Util.checkDate(String.format("%s.%s.%s", mYearEditText.getText().toString(), mMonthEditText.getText().toString(), mDayEditText.getText().toString()), "yyyy.MM.dd");
        }

        /**
         * Accepts 20 to 120 cm or 7 to 47 inch, the ruler's bounds, inclusive. Empty or
         * non-numeric text returns false.
         */
        private boolean validationHeightData() {

            String strHeight = mHeightEditText.getText().toString();
            if (strHeight != null && !(strHeight.equals(""))) {
                float ims_height = 0.0f;
                try {
                    ims_height = Float.valueOf(strHeight);
                } catch (NumberFormatException e) {
                    return false;
                }

                if (Util.getLengthUnitSystem(context) == 0) {
                    if (ims_height >= 20 && ims_height <= 120)
                        return true;
                    else
                        return false;
                } else {
                    if (ims_height >= 7 && ims_height <= 47)
                        return true;
                    else
                        return false;
                }
            }
            return false;
        }

        /**
         * Accepts 2 to 20 kg or 2 to 40 lb, inclusive. Empty or non-numeric text returns false.
         */
        private boolean validationWeightData() {
            String strWeight = mWeightEditText.getText().toString();
            if (strWeight != null && !(strWeight.equals(""))) {
                float ims_weight = 0.0f;
                try {
                    ims_weight = Float.valueOf(strWeight);
                } catch (NumberFormatException e) {
                    return false;
                }

                if (Util.getWeightUnitSystem(context) == 0) {
                    if (ims_weight >= 2 && ims_weight <= 20)
                        return true;
                    else
                        return false;
                } else {
                    if (ims_weight >= 2 && ims_weight <= 40)
                        return true;
                    else
                        return false;
                }
            }
            return false;
        }

        /**
         * Dispatches by view id. Save validates and writes; cancel, close and the outer area
         * dismiss; the date fields and their container open the date picker.
         */
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.growth_save_btn) {
                saveGrowth();
            } else if (v.getId() == R.id.growth_cancel_btn) {
                this.dismiss();
            } else if (v.getId() == R.id.growth_edit_popup_close_btn) {
                this.dismiss();
            } else if (v.getId() == R.id.outside_layout) {
                this.dismiss();
            } else if (v.getId() == R.id.growth_year_edit_text || v.getId() == R.id.growth_month_edit_text || v.getId() == R.id.growth_day_edit_text || v.getId() == R.id.lvInputDate) {
                Picker.datePickerDialog(context, dateSetListener);
            }
        }

    }

    /**
     * Alias of this activity, used by the inner classes and listeners as their Context.
     */
    Context context = this;

    /**
     * Hold the values in the units currently selected: cm or inch for height, kg or lb for weight.
     */
    EditText tv_height;
    EditText tv_weight;

    /**
     * Shared between the ruler touch listeners, which set and clear it, the ruler thread's loop,
     * which runs while it is true, the text watchers, which do nothing while it is true, and
     * onDestroy.
     */
    boolean rulerThreadRun = false;
    ReadRulerThread rulerThread;

    // RULER BASE SETTING
    // === METRIC BASE VIEW ===
    final int heightMax_cm = 120;
    final int heightMin_cm = 20;
    final float heightScrHeight_cm = 300;
    /**
     * 100 cm over 300 dp gives about 0.333 cm per dp of scroll, so the whole 20 to 120 cm range
     * spans 300 dp.
     */
    final float heightFactor_cm = (heightMax_cm - heightMin_cm)
            / heightScrHeight_cm;
    // === USA BASE VIEW ===
    final int heightMax_in = 47;
    final int heightMin_in = 7;
    final float heightScrHeight_in = 880;
    /**
     * 40 in over 880 dp gives about 0.04545 in per dp, which is 22 dp per inch, the value
     * moveRuler and the height watcher use.
     */
    final float heightFactor_in = (heightMax_in - heightMin_in)
            / heightScrHeight_in;

    // === COMMON BASE VIEW ===
    int weightMax = 200;
    /**
     * The weight bounds are in tenths of a unit: ReadRulerThread divides the result by 10, so 20
     * becomes 2.0 and 200 becomes 20.0.
     */
    int weightMin = 20;
    float weightScrWidth = 400;

    /**
     * White, applied to the text fields' backgrounds as an SRC_IN color filter.
     */
    int color = Color.parseColor("#ffffff");


    /**
     * Dim layer shown behind the add popup. The fade-in keeps its end state because of
     * setFillAfter, and onDismiss hides the layer.
     */
    FrameLayout mPopupDimLayout;
    Animation mFadeInAni;

    /**
     * Display density, used to turn scroll pixels into dp and dp back into pixels.
     */
    private float getCurrentDensity() {
        return context.getResources().getDisplayMetrics().density;
    }

    /**
     * Defaults when no row exists. old_height is in cm, and old_weight ends up in the selected
     * weight unit once loadLastGrowth has run.
     */
    float old_height = 20;
    float old_weight = 2;
    /**
     * Current height in cm, set by writeHeight and the height watcher and stored by save().
     */
    float gHeight_cm = 0;
    /**
     * moveRuler runs on every resume; this flag makes sure the two text watchers are added only
     * the first time.
     */
    private boolean textWatchersAdded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.growth);

        ActionBar ab = getSupportActionBar();

        // Shows only the custom toolbar view, whose title and baby-name fields are filled next.
        ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        ab.setCustomView(R.layout.toolbar);

        TextView tbTitle = (TextView) ab.getCustomView().findViewById(R.id.tbTitle);
        tbTitle.setText(getResources().getString(R.string.scr_title_growth));
        TextView tbBabyName = (TextView) ab.getCustomView().findViewById(R.id.tbBabyName);
        tbBabyName.setText(Util.getBabyname(this) + getResources().getString(R.string.scr_title_name_addstr));

        AnalyticsUtil analytics = new AnalyticsUtil(this);
        analytics.setScreen();

        tv_height = (EditText) findViewById(R.id.tv_height);
        tv_weight = (EditText) findViewById(R.id.tv_weight);

        this.mPopupDimLayout = (FrameLayout) findViewById(R.id.popup_dim_layout);
        this.mFadeInAni = AnimationUtils.loadAnimation(this.context, R.anim.fadein);
        this.mFadeInAni.setFillAfter(true);

        // Length unit 0 shows the metric height ruler and hides the inch one; any other value does
        // the reverse. The lb setting only toggles the weight_american view.
        if (Util.getLengthUnitSystem(this.context) == 0) {
            ((TextView) findViewById(R.id.height_unit)).setText("cm");
            findViewById(R.id.height_american).setVisibility(View.GONE);
            findViewById(R.id.height_metric).setVisibility(View.VISIBLE);
        } else {
            ((TextView) findViewById(R.id.height_unit)).setText("inch");
            findViewById(R.id.height_american).setVisibility(View.VISIBLE);
            findViewById(R.id.height_metric).setVisibility(View.GONE);
        }

        if (Util.getWeightUnitSystem(this.context) == 0) {
            ((TextView) findViewById(R.id.weight_unit)).setText("Kg");
            findViewById(R.id.weight_american).setVisibility(View.GONE);
        } else {
            ((TextView) findViewById(R.id.weight_unit)).setText("lb");
            findViewById(R.id.weight_american).setVisibility(View.VISIBLE);
        }

        ((TextView) findViewById(R.id.baby_name_text_view)).setText(Util.getBabyname(this.context));
    }

    @Override
    protected void onDestroy() {
        // Clearing the flag lets a running ruler thread leave its loop after its current 25 ms
        // sleep.
        this.rulerThreadRun = false;
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloading on every resume picks up rows written while another screen was shown.
        loadLastGrowth();
    }

    /**
     * Reads the newest height row and the newest weight row of the shown baby, fills the fields,
     * reports the found values to the server, and positions the rulers half a second later.
     */
    private void loadLastGrowth() {
        SQLiteDatabase db = new ActivityLogDBHelper(context).getReadableDatabase();
        Cursor cursor;
        // Ordering by time descending with a limit of "1" returns only the newest height row.
        cursor = db.query("activitylog", new String[]{"time", "event", "value"}, "event like 'height' and baby_id = " + Common.giShowBabyID, null, null, null, "time desc", "1");

        long sendTime = 0;
        long weightSendTime = 0;
        float tempHeight = 0;
        float tempWeight = 0;

        // Reset before the query, so a baby with no height row shows the 20 cm minimum.
        old_height = 20;
        // Get height values
        if (cursor.moveToNext()) {
            Log.d("TouchMeBaby", "GET HEIGHT => time:" + cursor.getLong(0) + " , event:" + cursor.getString(1) + " , value:" + cursor.getString(2));
            old_height = Float.parseFloat(cursor.getString(2));
            tempHeight = old_height;
            sendTime = cursor.getLong(0);
        }

        // writeHeight takes the shown unit, while the stored height is in cm.
        writeHeight(Util.getLengthUnitSystem(context) == 0 ? old_height : old_height / 2.54f);
        cursor.close();

        cursor = db.query("activitylog", new String[]{"time", "event", "value"}, "event like 'weight' and baby_id = " + Common.giShowBabyID, null, null, null, "time desc", "1");

        old_weight = 2;
        // Get weight values
        if (cursor.moveToNext()) {
            Log.d("TouchMeBaby", "GET WEIGHT => time:" + cursor.getLong(0) + " , event:" + cursor.getString(1) + " , value:" + cursor.getString(2));
            tempWeight = Float.parseFloat(cursor.getString(2));
            old_weight = tempWeight;
            weightSendTime = cursor.getLong(0);

            if (Util.getWeightUnitSystem(context) == 1) {
                // Stored kilograms become pounds by multiplying by 2.2, the inverse of save's
                // division; 10 kg shows as 22.0 lb.
                old_weight *= 2.2f;
            }
        }

        // One decimal in the default locale.
        this.tv_weight.setText(String.format("%.1f", old_weight));

        cursor.close();

        db.close();

        // A value is only sent when a row was found; tempWeight and tempHeight stay 0 otherwise.
        // The raw stored values in kg and cm are sent, not the shown ones.
        if (tempWeight > 0) {
            try {
                sendTermToServer(weightSendTime, "WT", tempWeight);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (tempHeight > 0) {
            try {
                sendTermToServer(sendTime, "HT", tempHeight);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        // moveRuler runs 500 ms later on this thread's looper, with old_height and old_weight as
        // they are then.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                moveRuler(old_height, old_weight);
            }
        }, 500);
    }

    /**
     * Reports one measurement as a term such as "HT:76.2:0:0". Nothing is sent while offline or
     * for values below 1, and the response is only logged.
     */
    void sendTermToServer(long date_target, String type, float contentValue) {

        if (!Util.checkNetworkStatus(this.context))
            return;

        if (contentValue < 1) {
            return;
        }
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(date_target);

        // The day text from Util.getRankingSearchTime has its hyphens removed before sending.
        String day_time = Util.getRankingSearchTime(cal, 0).replace("-", "");
        String term = type + ":" + contentValue + ":0:0";
        String device_id = Util.getDeviceId(this);
        String baby_no = Util.getShowBabyID(GrowthActivity.this.context) + "";
        String baby_sex = Util.getBabySex(GrowthActivity.this.context) + "";
        String baby_dday = Util.getBabyBirthDay(GrowthActivity.this.context);

        // Fixed placeholder strings fill the name, type and mail parameters; the device, baby
        // number, sex and birth day come from Util.
        Api.sendTermData(context.getResources().getConfiguration().locale.getLanguage(), device_id, "NONAME", "NONE", "NOMAIL", day_time, baby_no, baby_sex, baby_dday, term, new MyResponse() {
            @Override
            public void onResponse(int statusCode, JSONObject jsonObject) {
                try {
                    L.d("GROWTH_SERVER", "sendTermData() : " + jsonObject);
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * Takes a height in the selected unit, floors it at that unit's minimum, keeps gHeight_cm in
     * cm and shows the value with one decimal, dropping ".0". In inch mode 30 sets gHeight_cm to
     * 76.2 and shows "30".
     */
    private void writeHeight(float h) {

        // The floor is the shown unit's, 20 cm or 7 in, so no value below it is ever shown or kept in
        // gHeight_cm.
        h = Math.max(h, Util.getLengthUnitSystem(this.context) == 0 ? heightMin_cm : heightMin_in);

        if (Util.getLengthUnitSystem(this.context) == 0) {
            this.gHeight_cm = h;
            String strHeight = String.format("%.1f", h).replace(".0", "");
            this.tv_height.setText(strHeight);
        } else {
            this.gHeight_cm = (float) (h * 2.54);
            String strHeight = String.format("%.1f", h).replace(".0", "");
            this.tv_height.setText(strHeight);
        }
    }

    /**
     * Polls the rulers' scroll positions off the main thread and posts a height and weight text to
     * the handler. It is built on the main thread, because its constructor looks up views, and it
     * picks the height ruler for the unit selected at that moment.
     */
    private class ReadRulerThread extends Thread {
        Handler mHandler;
        ScrollView scr_height;
        HorizontalScrollView scr_weight;

        /**
         * (200 - 20) / 400 = 0.45 tenths per scaled dp.
         */
        float weightFactor = (weightMax - weightMin) / weightScrWidth;

        public ReadRulerThread(Handler h) {
            mHandler = h;

            if (Util.getLengthUnitSystem(context) == 0) {
                scr_height = (ScrollView) findViewById(R.id.Scroll_Height_Metric);
            } else {
                scr_height = (ScrollView) findViewById(R.id.Scroll_Height_American);
            }
            scr_weight = (HorizontalScrollView) findViewById(R.id.Scroll_Weight);
        }

        private float getCurrentDensity() {
            return context.getResources().getDisplayMetrics().density;
        }

        @Override
        public void run() {

            // Loops every 25 ms until rulerThreadRun turns false; a thread that has ended cannot
            // restart, so the touch listeners build a new one.
            while (rulerThreadRun) {
                try {
                    Thread.sleep(25);
                } catch (Exception e) {
                }

                float h = heightMax_cm;
                float w = 0;
                if (Util.getLengthUnitSystem(context) == 0) {
                    h = heightMax_cm;
                    // Inverse of moveRuler's placement: scroll pixels become dp, then units below
                    // the maximum. Metric: scrollY 300 px at density 2 is 150 dp, so 120 - 50 = 70
                    // cm. Inch: 440 px at density 2 is 220 dp, so 47 - 10 = 37 in.
                    h -= (scr_height.getScrollY() / getCurrentDensity()) * heightFactor_cm;
                } else {
                    h = heightMax_in;
                    h -= (scr_height.getScrollY() / getCurrentDensity()) * heightFactor_in;
                }

                L.d("HEIGHT_RULLER", scr_height.getScrollY() + "");


                // For scrollX 200 px at density 2: 100 dp × 0.89285714 × 0.45 ≈ 40.18, plus 20
                // gives 60.18 tenths, sent as "6.0".
                w = weightMin + (scr_weight.getScrollX() / getCurrentDensity()) * 0.89285714f * weightFactor;
                String str_w = String.format("%.1f", w / 10);

                // The bundle carries "height" as a float in the selected unit and "weight" as text
                // with one decimal.
                Message msg = mHandler.obtainMessage();
                Bundle bd = new Bundle();
                bd.putFloat("height", h);
                bd.putString("weight", str_w);
                msg.setData(bd);
                mHandler.sendMessage(msg);
            }
        }

    }

    /**
     * Created when the activity is constructed on the main thread, so messages from the ruler
     * thread are handled there and may touch views. writeHeight applies the height floor, and
     * "6.0" for weight is shown as "6".
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            float h = msg.getData().getFloat("height");
            String w = msg.getData().getString("weight");

            writeHeight(h);

            w = w.replace(".0", "");
            tv_weight.setText(w);
        }
    };

    /**
     * Scrolls both rulers to a height given in cm and a weight in the selected unit, then installs
     * the field filters, the listeners and the ruler touch handling. Runs on every resume through
     * loadLastGrowth.
     */
    private void moveRuler(float h, float w) {
        ScrollView scr_height = (ScrollView) findViewById(R.id.Scroll_Height_Metric);
        HorizontalScrollView scr_weight = (HorizontalScrollView) findViewById(R.id.Scroll_Weight);

        float weightFactor = (weightMax - weightMin) / weightScrWidth;
        int scr_x = 0;
        int scr_y = 0;

        if (Util.getLengthUnitSystem(context) == 1) {
            scr_height = (ScrollView) findViewById(R.id.Scroll_Height_American);
            // h is taken in cm and turned into inches (0.3937 in per cm) before placing the inch
            // ruler, 22 dp an inch as ReadRulerThread reads it. For h = 76.2 cm, 30 in gives
            // (47 - 30) * 22 = 374 dp.
            scr_y = (int) ((heightMax_in - h * 0.3937) * 22.0 * getCurrentDensity());
        } else {
            // Metric: (120 - h) cm × density / 0.333 px; h = 70 at density 2 gives 300 px, which
            // ReadRulerThread reads back as 70 cm.
            scr_y = (int) ((heightMax_cm - h) * getCurrentDensity() / heightFactor_cm);
        }
        // The weight offset is (w - 2.05) times half of Util.dp2Pixel(50, context); the weight
        // watcher uses the same formula.
        scr_x = (int) ((w - 2.05f) * ((Util.dp2Pixel(50, context)) / 2.0f));

        L.d("CUR_DENSITY) weightFactor", getCurrentDensity() + "===" + weightFactor);

        scr_height.smoothScrollTo(0, scr_y);
        scr_weight.smoothScrollTo(scr_x, 0);

        // Replaces the "%.1f" text set in loadLastGrowth with Float.toString of w.
        this.tv_weight.setText("" + w);

        // Built but not started, so rulerThread is non-null when the touch listeners first call
        // isAlive on it.
        this.rulerThread = new ReadRulerThread(handler);

        // Each inserted chunk must be digits and dots only or it is dropped. A deletion has an
        // empty source, which fails the match and returns "", the same empty replacement, so
        // deleting still works. setFilters replaces earlier filters, so repeat calls do not stack.
        this.tv_weight.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

                Pattern ps = Pattern.compile("^[0-9.]+$");   //   숫자만
                if (!ps.matcher(source).matches()) {
                    return "";
                }
                return null;
            }
        }});

        this.tv_height.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

                Pattern ps = Pattern.compile("^[0-9.]+$"); //   숫자만
                if (!ps.matcher(source).matches()) {
                    return "";
                }
                return null;
            }
        }});


        boolean addWatchers = !textWatchersAdded;
        textWatchersAdded = true;
        // Keeps the height ruler in step with typed text. prev holds the text before each change,
        // or "0" when it was empty, so unparseable input such as "1.2.3" can be rolled back.
        if (addWatchers) this.tv_height.addTextChangedListener(new TextWatcher() {

            String prev = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if(TextUtils.isEmpty(s.toString())) {
                    prev = "0";
                } else {
                    prev = s.toString();
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Changes made by the handler while a ruler is dragged are ignored here, so the
                // typed-text path does not push back against the drag.
                if (!rulerThreadRun) {
                    float h = 20;

                    EditText tv_height = (EditText) findViewById(R.id.tv_height);

                    String input_text = tv_height.getText().toString();

                    // Empty text leaves the ruler where it is.
                    if (input_text.getBytes().length > 0) {

                        if (TextUtils.equals(input_text, "\\.") || input_text == "") {

                            tv_height.setText("20");
                            tv_height.setSelection(tv_height.getText().length());

                        } else {
                            try {
                                // Above 120 cm or 47 in the field is clamped to that bound. The setText
                                // call re-enters this watcher with the clamped text.
                                int max = Util.getLengthUnitSystem(context) == 0 ? heightMax_cm : heightMax_in;
                                if (Float.parseFloat(input_text) > max) {
                                    new HAToast(context).makeShow(context, R.string.eidt_popup_info_error_text, Toast.LENGTH_SHORT);
                                    tv_height.setText("" + max);
                                    tv_height.setSelection(tv_height.getText().length());
                                    return;
                                }
                            } catch (NumberFormatException e) {
                                tv_height.setText(prev);
                                tv_height.setSelection(tv_height.getText().length());
                                return;
                            }

                            // Values below the minimum are not floored here; gHeight_cm takes them
                            // as typed, and save() rejects the field text by its range check.
                            try {
                                h = Float.parseFloat(input_text);
                            } catch (NumberFormatException e) {

                            }

                            ScrollView scr_height = (ScrollView) findViewById(R.id.Scroll_Height_Metric);

                            int scr_y = 0;
                            if (Util.getLengthUnitSystem(context) == 1) {
                                scr_height = (ScrollView) findViewById(R.id.Scroll_Height_American);
                                // Here h is already in inches, at 22 dp per inch: 30 in at density
                                // 2 scrolls to (47 - 30) × 22 × 2 = 748 px and sets gHeight_cm to
                                // 76.2.
                                scr_y = (int) ((heightMax_in - h) * 22.0 * getCurrentDensity());
                                gHeight_cm = (float) (h * 2.54);
                            } else {
                                scr_y = (int) ((heightMax_cm - h) * getCurrentDensity() / heightFactor_cm);
                                gHeight_cm = h;
                            }

                            scr_height.smoothScrollTo(0, scr_y);
                        }

                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Focus is dropped on each touch event and requested again on release; returning false
        // leaves the event to the field's own handling.
        this.tv_height.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                tv_height.clearFocus();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    tv_height.requestFocus();
                }
                return false;
            }
        });

        this.tv_weight.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                tv_weight.clearFocus();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    tv_weight.requestFocus();
                }
                return false;
            }
        });

        // Keeps the weight ruler in step with typed text; prev works as in the height watcher. No
        // weight is stored in a field here, because save() reads the weight straight from
        // tv_weight.
        if (addWatchers) this.tv_weight.addTextChangedListener(new TextWatcher() {

            String prev = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if(TextUtils.isEmpty(s.toString())) {
                    prev = "0";
                } else {
                    prev = s.toString();
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!rulerThreadRun) {
                    float w = 20;

                    EditText tv_weight = (EditText) findViewById(R.id.tv_weight);

                    String input_text = tv_weight.getText().toString();

                    if (input_text.getBytes().length > 0) {

                        if (TextUtils.equals(input_text, "\\.") || input_text == "") {
                            tv_weight.setText("1.8");
                            tv_weight.setSelection(tv_weight.getText().length());
                        } else {
                            try {
                                // Above 20 kg or 40 lb the field is clamped to that bound and the ruler
                                // is not moved for this change.
                                int max = Util.getWeightUnitSystem(context) == 0 ? 20 : 40;
                                if (Float.parseFloat(input_text) > max) {
                                    new HAToast(context).makeShow(context, R.string.eidt_popup_info_error_text, Toast.LENGTH_SHORT);
                                    tv_weight.setText("" + max);
                                    tv_weight.setSelection(tv_weight.getText().length());
                                    return;
                                }
                            } catch (NumberFormatException e) {
                                tv_weight.setText(prev);
                                tv_weight.setSelection(tv_weight.getText().length());
                                return;
                            }

                            try {
                                w = Float.parseFloat(input_text);
                            } catch (NumberFormatException e) {

                            }

                            HorizontalScrollView scr_weight = (HorizontalScrollView) findViewById(R.id.Scroll_Weight);

                            // Same placement as in moveRuler, so a typed weight lands where the
                            // ruler thread would read it back.
                            int scr_x = (int) ((w - 2.05f) * ((Util.dp2Pixel(50, context)) / 2.0f));

                            scr_weight.smoothScrollTo(scr_x, 0);
                        }
                    }
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Enter on key down hides the soft keyboard, clears focus and reapplies the white
        // background filter, and is consumed; other keys pass through.
        this.tv_height.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {

                EditText height = (EditText) findViewById(R.id.tv_height);

                height.onKeyPreIme(keyCode, event);
                Log.e("pjh tv_height", keyCode + "");

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);


                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                    imm.hideSoftInputFromWindow(height.getWindowToken(), 0);
                    height.clearFocus();
                    height.getBackground().setColorFilter(color, PorterDuff.Mode.SRC_IN);
                    return true;
                }
                return false;
            }
        });

        this.tv_weight.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {

                EditText weight = (EditText) findViewById(R.id.tv_weight);
                weight.onKeyPreIme(keyCode, event);
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);


                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                    imm.hideSoftInputFromWindow(weight.getWindowToken(), 0);
                    weight.clearFocus();
                    weight.getBackground().setColorFilter(color, PorterDuff.Mode.SRC_IN);
                    return true;
                }
                return false;
            }
        });

        // While a ruler is dragged, a thread keeps reading its position into the text fields
        View.OnTouchListener SrcViewTouchtListner = new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    rulerThreadRun = true;
                    if (!rulerThread.isAlive()) {
                        rulerThread = new ReadRulerThread(handler);
                        rulerThread.start();
                    }
                }

                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    rulerThreadRun = false;
                }

                return false;
            }

        };

        // Same start and stop handling as the height listener, attached to the weight ruler.
        View.OnTouchListener SrcWTouchtListner = new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    rulerThreadRun = true;
                    if (!rulerThread.isAlive()) {
                        rulerThread = new ReadRulerThread(handler);
                        rulerThread.start();
                    }
                }

                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    rulerThreadRun = false;
                }

                return false;
            }

        };

        // scr_height is the ruler chosen above for the selected length unit.
        scr_height.setOnTouchListener(SrcViewTouchtListner);
        scr_weight.setOnTouchListener(SrcWTouchtListner);

        this.tv_height.getBackground().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        this.tv_weight.getBackground().setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    /**
     * Compares year, month and day taken from the deprecated Date getters, all in the default time
     * zone; the time of day is ignored.
     */
    private boolean isToday(Date prev) {
        Date date = new Date();
        String nowDate = "" + date.getYear() + "-" + date.getMonth() + "-" + date.getDate();
        String dbDate = "" + prev.getYear() + "-" + prev.getMonth() + "-" + prev.getDate();
        return nowDate.equals(dbDate);
    }

    /**
     * Saves the fields as a growth entry timestamped now. It checks both ranges, then the weight
     * duplicate check, deletes today's earlier height rows, and writes a height row from
     * gHeight_cm and a weight row in kg.
     */
    private void save() {
        long inputMillSec = System.currentTimeMillis();

        long startCheckDate = Util.getGrowthCheckStartMills(inputMillSec);
        long endCheckDate = Util.getGrowthCheckEndMills(inputMillSec);

        // True for cm and kg respectively; they pick the range bounds and the unit shown in the
        // error message.
        boolean cm = Util.getLengthUnitSystem(context) == 0, kg = Util.getWeightUnitSystem(context) == 0;
        try {
            // Checks 20–120 cm or 7–47 inch and 2–20 kg or 2–40 lb, the bounds of the unit shown, on
            // the raw field text. Empty or non-numeric text lands in the catch and shows the same message.
            if (Float.valueOf(tv_height.getText().toString()) < (cm ? 20 : 7) || Float.valueOf(tv_height.getText().toString()) > (cm ? 120 : 47)) {
                new HAToast(context).makeShow(context, getString(R.string.eidt_popup_info_error_text) + (cm ? "\n (20~120cm)" : "\n (7~47inch)"), Toast.LENGTH_SHORT);
                return;
            }
        } catch (Exception e) {
            new HAToast(context).makeShow(context, getString(R.string.eidt_popup_info_error_text) + (cm ? "\n (20~120cm)" : "\n (7~47inch)"), Toast.LENGTH_SHORT);
            return;
        }

        try {
            if (Float.valueOf(tv_weight.getText().toString()) < 2 || Float.valueOf(tv_weight.getText().toString()) > (kg ? 20 : 40)) {
                new HAToast(context).makeShow(context, getString(R.string.eidt_popup_info_error_text) + (kg ? "\n (2~20kg)" : "\n (2~40lb)"), Toast.LENGTH_SHORT);
                return;
            }
        } catch (Exception e) {
            new HAToast(context).makeShow(context, getString(R.string.eidt_popup_info_error_text) + (kg ? "\n (2~20kg)" : "\n (2~40lb)"), Toast.LENGTH_SHORT);
            return;
        }

        // If Util.isSaveEnableCheck returns true for weight entries in the window around now, a
        // message is shown and nothing is written.
        if (Util.isSaveEnableCheck(this.getApplicationContext(), "weight", startCheckDate, endCheckDate)) {
            new HAToast(this.context).makeShow(this.context, getString(R.string.disable_save_msg), Toast.LENGTH_SHORT);
            return;
        }

        SQLiteDatabase db = new ActivityLogDBHelper(this.context).getWritableDatabase();
        // Height rows come newest first, so the loop below can stop at the first row not from
        // today.
        Cursor c = db.query("activitylog", new String[]{"time", "event", "value"}, "event like 'height' and baby_id = " + Common.giShowBabyID, null, null, null, "time desc");
        // 동일 날짜(년월일) 우선 삭제
        while (c.moveToNext()) {
            Date prev = new Date(c.getLong(0));
            if (isToday(prev)) {    // 만일 날짜가 같다면 기존 정보 지움
                // Deletes by time alone, so any row with that exact time goes, including a weight
                // row saved together with that height.
                int nums = db.delete("activitylog", "time = " + c.getLong(0), null);
                Log.d("TouchMeBaby", "Delete duplicated growth datas : " + c.getLong(0) + " : " + nums);
            } else {
                break;
            }
        }
        c.close();


        String weightData = tv_weight.getText().toString();
        // Same lb to kg conversion as the popup's save; 22 lb is stored as "10.0".
        if (Util.getWeightUnitSystem(this.context) == 1) {
            // lb -> kg
            float lbsWeight = 0.0f;
            try {
                lbsWeight = Float.parseFloat(weightData);
            } catch (Exception e) {
            }
            weightData = String.format(Locale.US, "%.1f", lbsWeight / 2.2f);
        }

        ContentValues cv = new ContentValues();
        cv.put("time", inputMillSec);
        cv.put("event", "height");
        // Stores the cm value last set by writeHeight or the height watcher. In inch mode this
        // differs from the inches shown in the field.
        cv.put("value", String.valueOf(this.gHeight_cm));
        cv.put("baby_id", Common.giShowBabyID);

        // Save height value into database
        Log.d("TouchMeBaby", "GrowthActivity. save height : " + this.gHeight_cm + "cm");
        try {
            db.insertOrThrow("activitylog", null, cv);
        } catch (Exception e) {
            db.replace("activitylog", null, cv);
        }

        cv = new ContentValues();
        cv.put("time", inputMillSec);
        cv.put("event", "weight");
        cv.put("value", weightData);
        cv.put("baby_id", Common.giShowBabyID);

        // Save weight value into database
        Log.d("TouchMeBaby", "GrowthActivity. save weight : " + weightData + "Kg");
        try {
            db.insertOrThrow("activitylog", null, cv);
        } catch (Exception e) {
            db.replace("activitylog", null, cv);
        }
        db.close();


        // show Message Dialog
        String sHeight = tv_height.getText().toString();
        String sWeight = tv_weight.getText().toString();
        String sValue = sHeight + ((Util.getLengthUnitSystem(context) == 1) ? "inch" : "cm") + ", " + sWeight + ((Util.getWeightUnitSystem(context) == 1) ? "lb" : "kg");
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(inputMillSec);
        String strDate = new SimpleDateFormat("yyyy.MM.dd, aa hh:mm").format(calendar.getTime());

        showAddSaveMsg(strDate, sValue);

        // Sends the same first label as the popup's save with a different second label.
        try {
            AnalyticsUtil analytics = new AnalyticsUtil(this.context);
            analytics.setEvent("성장저장", "화면저장");
        } catch (Exception e) {
        }
    }

    /**
     * Builds a four-line message: the growth title, the baby's name, the save date and the
     * measured values, shown as a long toast.
     */
    private void showAddSaveMsg(String strSaveDate, String strValue) {
        String starOfBaby = Util.getBabyname(this.context);

        StringBuilder msg = new StringBuilder();
        msg.append(String.format("%s\n", getResources().getString(R.string.add_popup_title_growth)));
        msg.append(String.format("- %s : %s\n", getResources().getString(R.string.add_popup_baby_name_title), starOfBaby));
        msg.append(String.format("- %s\n", strSaveDate));
        msg.append(String.format("- %s", strValue));

        HAToast havingdialog = new HAToast(context);
        havingdialog.makeShow(context, msg.toString(), Toast.LENGTH_LONG);
    }

    /**
     * Handles the bottom navigation buttons by view id. Home brings up MainActivity2 with
     * CLEAR_TOP and SINGLE_TOP, which reuse an existing instance in the task and finish the
     * activities above it.
     */
    public void mmClickHandler(View v) {

        if (v.getId() == R.id.down_navi_home_btn) {
            Intent i = new Intent(this, MainActivity2.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(i);
            return;
        } else if (v.getId() == R.id.down_navi_add_btn) {
            // Opens the add popup with this activity as dismiss listener, then fades in the dim
            // layer that onDismiss hides again.
            GrowthEditPopupWindow popup = new GrowthEditPopupWindow(this);
            popup.setOnDismissListener(this);
            popup.show(0, 0, 0, 0);

            this.mPopupDimLayout.setAnimation(this.mFadeInAni);
            this.mPopupDimLayout.setVisibility(View.VISIBLE);

            this.mFadeInAni.start();

        } else if (v.getId() == R.id.down_navi_today_btn) {
            Intent i = new Intent(context, HistoryActivity.class);
            // The extra tells HistoryActivity to open on growth history.
            i.putExtra("GROWTH_HISTORY", true);
            startActivity(i);
        } else if (v.getId() == R.id.down_navi_save_btn) {
            save();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        this.mPopupDimLayout.clearAnimation();
        this.mPopupDimLayout.setVisibility(View.GONE);
    }

    /**
     * Strips each special character in the list by running replaceAll with its escaped pattern, so
     * "a.b?c" becomes "abc". A null argument throws NullPointerException at the first line.
     */
    public static String StringReplace(String str) {
        str.length();
        // Regex patterns of special characters to strip
        String[] match = {"", "\\.", "\\?", "\\/", "\\~", "\\!", "\\@", "\\#", "\\$", "\\%", "\\^", "\\&", "\\*",
                "\\(", "\\)", "\\_", "\\+", "\\=", "\\|", "\\\\", "\\}", "\\]", "\\{", "\\[", "\\\"", "\\'",
                "\\:", "\\;", "\\<", "\\,", "\\>", "\\?", "\\/"};
        for (int i = 0; i < match.length; i++) {
            str = str.replaceAll(match[i], "");
        }
        return str;
    }

}
