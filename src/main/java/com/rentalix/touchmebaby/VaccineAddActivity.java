/*
 * Shows a form for adding or editing one vaccination record of the currently shown baby, stored in
 * the vaccine table. onCreate fills the form from intent extras when a month extra is present
 * (edit mode, month locked), or otherwise from the baby's age in months. Tapping or focusing the
 * date field opens a date picker, and the chosen date is written back into both the field and
 * shot_date. The save button validates the month and the date, then insert_vaccine deletes
 * matching rows and inserts the new one. The menu deletes the record by its original name and
 * disease after a confirmation.
 */
package com.rentalix.touchmebaby;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.rentalix.touchmebaby.database.VaccinationDBHelper;
import com.rentalix.touchmebaby.util.AnalyticsUtil;
import com.rentalix.touchmebaby.util.Common;
import com.rentalix.touchmebaby.util.Util;

import java.util.Calendar;
import java.util.Locale;

public class VaccineAddActivity extends AppCompatActivity {

    Context context = this;
    /**
     * Set in onCreate to the intent's month, or to the baby's age when the extra is -1; save()
     * later replaces it with the parsed form value.
     */
    int month = 0;
    /**
     * name and dis keep the vaccine name and disease the screen was opened with, even after the
     * user edits the fields, so that deleting and replacing find the stored row. When no extras
     * are passed, getStringExtra returns null and these become null.
     */
    String name = "";
    String dis = "";
    /**
     * Stored shot date as year-month-day text; onDateSet updates it, so the picker reopens on the
     * last chosen date.
     */
    String shot_date = "";
    String hospital_name = "";

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vaccine_add2);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.toolbar);
        TextView tbTitle = actionBar.getCustomView().findViewById(R.id.tbTitle);
        tbTitle.setText(getResources().getString(R.string.scr_title_vaccine));
        TextView tbBabyName = actionBar.getCustomView().findViewById(R.id.tbBabyName);
        tbBabyName.setText(Util.getBabyname(this) + getResources().getString(R.string.scr_title_name_addstr));

        AnalyticsUtil analytics = new AnalyticsUtil(this);
        analytics.setScreen();

        Intent intent = getIntent();
        // -1 marks that no record was passed; any other value means an existing record is being
        // edited.
        month = intent.getIntExtra("month", -1);
        name = intent.getStringExtra("name");
        dis = intent.getStringExtra("disease");
        shot_date = intent.getStringExtra("shotdate");
        hospital_name = intent.getStringExtra("hospital");

        if(month != -1){

            EditText month_input = findViewById(R.id.va_et_month);
            month_input.setText("" + month);
            // Locking the month keeps it equal to the stored row's month, which the first delete
            // in insert_vaccine needs in order to find and replace that row.
            month_input.setEnabled(false);

            EditText name_input = findViewById(R.id.va_et_name);
            name_input.setText(name);

            EditText dis_input = findViewById(R.id.va_et_disease);
            dis_input.setText(dis);

            EditText hospital_input = findViewById(R.id.va_et_hospital);
            hospital_input.setText(hospital_name);

            EditText date_input = findViewById(R.id.va_et_date);

            // shot_date must be non-null here because length() is called on it. A date longer than
            // two characters counts as present, so focus goes to the name field.
            if(shot_date.length() > 2){

                date_input.setText(shot_date);

                View view = findViewById(R.id.va_et_name);
                view.requestFocus();
            }
            else{

                Calendar cal = Calendar.getInstance(Locale.getDefault());
                // Builds today's date as the hint: year, then Calendar.MONTH plus one because that
                // field is zero-based, then the day, with no zero padding. This is the same shape
                // onDateSet writes.
                String dateHint = cal.get(Calendar.YEAR) + "-" + (cal.get(Calendar.MONTH) + 1)
                        + "-" + cal.get(Calendar.DATE);

                date_input.setHint(dateHint);

                View view = findViewById(R.id.va_et_date);
                view.requestFocus();
            }


        }
        else{
            // A new record defaults its month to the baby's age in months from Util, and the field
            // stays editable.
            month = Util.getMonthsFromBirth(context);

            EditText monthEditText = findViewById(R.id.va_et_month);
            monthEditText.setText("" + month);

            findViewById(R.id.va_et_name).requestFocus();

            monthEditText = findViewById(R.id.va_et_month);
        }


        autoScrolling();
        // Only the date field gets click and focus listeners from here, and only after the fields
        // above have been filled.
        autoInputDateString();
        ((TextView) findViewById(R.id.baby_name_text_view)).setText(Util.getBabyname(context));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = new MenuInflater(context);
        inflater.inflate(R.menu.vaccine_delete_one, menu);

        return true;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem mi){
        // Any menu item leads to this dialog because mi is not checked. The text replaces the
        // _name_ placeholder with the original vaccine name.
        String msg = getResources().getString(R.string.deleteVaccineItem).replace("_name_", name);

        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder.setMessage(msg).setCancelable(false)
                .setPositiveButton("Yes",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,int id) {

                        VaccinationDBHelper dbHelper = new VaccinationDBHelper(getApplicationContext());
                        SQLiteDatabase db = dbHelper.getWritableDatabase();

                        // Removes rows for the shown baby that match the original name and disease
                        // in any month. Name and disease are bound as arguments, while the baby id
                        // is concatenated into the clause.
                        int rowDelete = db.delete("vaccine", "vaccine_name = ? and disease = ?"
                                + " and baby_id = " + Common.giShowBabyID,
                                new String[]{String.valueOf(name), String.valueOf(dis)});
                        Log.d("TouchMeBaby", "Delete Row : " + rowDelete);
                        db.close();

                        dialog.cancel();

                        // After deleting, the screen closes and control returns to the previous
                        // activity.
                        finish();
                    }
                })
                .setNegativeButton("No",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.show();

        return false;
    }

    /**
     * Wires both a click and a gain of focus to the picker. The first tap on an unfocused EditText
     * only gives it focus, which fires the focus listener; later taps on the already focused field
     * fire the click listener.
     */
    private void autoInputDateString(){
        View.OnClickListener ocl1 = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                shot_date_input();
            }
        };

        View.OnFocusChangeListener ocl2 = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus)
                {
                    shot_date_input();
                }
            }
        };

        findViewById(R.id.va_et_date).setOnClickListener(ocl1);
        findViewById(R.id.va_et_date).setOnFocusChangeListener(ocl2);
    }

    /**
     * Opens a date picker seeded from shot_date when it holds a date, or from today otherwise.
     * Parsing splits at the first and then the second hyphen: text 12-3-4 gives year 12, month
     * index 2 (3 minus one, since DatePickerDialog months are zero-based) and day 4.
     */
    private void shot_date_input(){


        // Null or fewer than two characters means no date yet, so the picker starts on today.
        if(shot_date == null || shot_date.length() < 2){

            Calendar cal = Calendar.getInstance(Locale.getDefault());
            DatePickerDialog datePickerDialog = new DatePickerDialog(context, mDateSetListener, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE));
            datePickerDialog.show();

        }
        else{

            int year = 0, month = 0, day = 0;

            try {
                // parse "year-month-day", falling back to today on failure
                year = Integer.parseInt(shot_date.substring(0, shot_date.indexOf("-")));

                String monthDay = shot_date.substring(shot_date.indexOf("-") + 1);
                month = Integer.parseInt(monthDay.substring(0, monthDay.indexOf("-"))) - 1;

                day = Integer.parseInt(monthDay.substring(monthDay.indexOf("-") + 1));

            } catch (Exception e) {
                Calendar cal = Calendar.getInstance(Locale.getDefault());
                year = cal.get(Calendar.YEAR);
                month = cal.get(Calendar.MONTH);
                day = cal.get(Calendar.DATE);
            }

            DatePickerDialog datePickerDialog = new DatePickerDialog(context, mDateSetListener, year, month, day);
            datePickerDialog.show();
        }
    }

    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {

            // Picker values for year 12, month index 0 and day 5 give 12-1-5, the same format
            // shot_date_input parses.
            String date = year + "-" + (month + 1) + "-" + day;

            EditText etInputDate = findViewById(R.id.va_et_date);
            etInputDate.setText(date);
            // Keeping shot_date in step with the field makes the next opening of the picker start
            // from this date.
            shot_date = date;
        }
    };

    private void autoScrolling(){

        findViewById(R.id.va_et_disease).setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if(hasFocus){

                    ScrollView sv = findViewById(R.id.va_scr_view);

                    int scrollY = sv.getScrollY();

                    // Scrolls down to 84 pixels when the disease field gains focus, but leaves the
                    // view alone if the user has already scrolled further.
                    if(scrollY < 84) {
                        sv.smoothScrollTo(0, 84);
                    }
                }
            }
        });
    }

    /**
     * Validates and then stores the form. A month that is not an integer, including an empty
     * field, or a date shorter than two characters shows an error dialog and returns without
     * writing anything.
     */
    private void save() {

        String month_str = ((EditText) findViewById(R.id.va_et_month)).getText().toString();

        try{
            // Writes the field value back into the month field, so insert_vaccine receives the
            // entered month.
            month = Integer.parseInt(month_str);
        }
        catch(Exception e){
            new AlertDialog.Builder(context)
                    .setMessage(R.string.vaccine_add_month_error)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
            return;
        }

        String date_str = ((TextView) findViewById(R.id.va_et_date)).getText().toString();

        if(date_str.length() < 2){

            new AlertDialog.Builder(context)
                    .setMessage(R.string.vaccine_add_no_shotdate_error)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
            return;
        }

        String vaccine_name = ((EditText) findViewById(R.id.va_et_name)).getText().toString();
        String disease = ((EditText) findViewById(R.id.va_et_disease)).getText().toString();
        String inoculate_date = ((EditText) findViewById(R.id.va_et_date)).getText().toString();
        hospital_name = ((EditText) findViewById(R.id.va_et_hospital)).getText().toString();

        // vaccine_info is always saved as empty text from this screen.
        String vaccine_info = "";

        insert_vaccine(month, vaccine_name, disease, vaccine_info, inoculate_date, hospital_name);
    }

    /**
     * The month and hospital_name parameters hide the fields of the same names, but name and dis
     * in the first delete are still the fields holding the originally opened record.
     */
    private void insert_vaccine(int month,
                                String vaccine_name,
                                String disease,
                                String vaccine_info,
                                String inoculate_date,
                                String hospital_name){

        VaccinationDBHelper dbHelper = new VaccinationDBHelper(getApplicationContext());
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        // Deleting first makes a save replace any row with the same month, name, disease and baby
        // instead of adding a duplicate. In edit mode the row as it was opened is removed too.
        if (name != null && dis != null) {
            db.delete("vaccine",
                    "month=? and vaccine_name=? and disease=? and baby_id=?"
                    , new String[]{String.valueOf(month), name, dis, String.valueOf(Common.giShowBabyID)});
        }
        db.delete("vaccine",
                "month=? and vaccine_name=? and disease=?"
                        + " and baby_id = " + Common.giShowBabyID
                , new String[]{String.valueOf(month), vaccine_name, disease});

        ContentValues cv = new ContentValues();
        cv.put("month", month);
        cv.put("vaccine_name", vaccine_name);
        cv.put("disease", disease);
        cv.put("vaccine_info", vaccine_info);
        cv.put("inoculate_date", inoculate_date);
        cv.put("hospital_name", hospital_name);
        // baby_id comes from the same global used in the delete clauses, so the new row belongs to
        // the baby currently shown.
        cv.put("baby_id", Common.giShowBabyID);

        // Insert the row.
        db.insert("vaccine", null, cv);

        db.close();

        // Each successful save ends the screen here.
        finish();
    }


    /**
     * Dispatches the bottom navigation buttons by view id; an id that matches none of them does
     * nothing.
     */
    public void mmClickHandler(View v) {

        if (v.getId() == R.id.down_navi_home_btn) {

            Intent intent = new Intent(this, MainActivity2.class);
            // CLEAR_TOP with SINGLE_TOP removes the activities above an existing MainActivity2 and
            // hands it the intent, instead of creating a new instance.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            startActivity(intent);

        } else if (v.getId() == R.id.down_navi_back_btn) {

            onBackPressed();

        } else if (v.getId() == R.id.down_navi_save_btn) {

            save();
        }
    }
}
