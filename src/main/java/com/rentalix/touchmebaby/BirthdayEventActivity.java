/*
 * Lists anniversary events counted from the baby's birthday and highlights the next one. onCreate
 * pairs each event name in strEventArray with the day count at the same index of strEventArrayCnt.
 * The adapter turns each count into a date with SettingDay and into a days-left, days-ago or D-day
 * label with SettingCntDay. SettingsMainDay applies the same date rule to pick the first event, in
 * array order, that is still ahead, and its result fills the header. Every date is handled as
 * yyyy-MM-dd in the device's default time zone.
 */
package com.rentalix.touchmebaby;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.rentalix.touchmebaby.util.AnalyticsUtil;
import com.rentalix.touchmebaby.util.BirthDayListItem;
import com.rentalix.touchmebaby.util.Util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class BirthdayEventActivity extends AppCompatActivity {

    Context context = this;
    BirthdayItemAdapter m_adapter;
    /**
     * Birthday as yyyy-MM-dd, read once in onCreate; every parse in this class expects that form.
     */
    private String birthDay = "";
    /**
     * SettingCntDay appends each future day count here, followed by a comma, once for every row it
     * binds.
     */
    private String txtCntArray = "";

    String locale = "";
    String mainEvent = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.birthdayevent);

        //Google Analytics
        AnalyticsUtil mAnalyticsUtil = new AnalyticsUtil(this);
        mAnalyticsUtil.setScreen();

//App Bar
        Util.getBabyname(context);
        locale = getResources().getConfiguration().locale.getLanguage();

        // Read before the list items and SettingsMainDay are built, since both depend on this
        // value.
        birthDay = Util.getBabyBirthDay(context);

        // call upon our custom navigation bar;
        ActionBar actionBar=getSupportActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.toolbar);
        TextView title = (TextView) actionBar.getCustomView().findViewById(R.id.tbTitle);
        title.setText(R.string.scr_title_anniversary);

        TextView subTitle = (TextView) actionBar.getCustomView().findViewById(R.id.tbBabyName);
        subTitle.setText(Util.getBabyname(this) + getResources().getString(R.string.scr_title_name_addstr));

//Custom ListView 구현
        String[] strEventArray = getResources().getStringArray(R.array.strEventArray);
        String[] strEventArrayCnt = getResources().getStringArray(R.array.strEventArrayCnt);

        List<String> EventArray = new ArrayList<String>(Arrays.asList(strEventArray));
        List<String> EventArrayCnt = new ArrayList<String>(Arrays.asList(strEventArrayCnt));

        ArrayList<BirthDayListItem> Eitems = new ArrayList<BirthDayListItem>();
        // The two arrays are parallel: every event name needs a count at the same index, or get(i)
        // throws.
        for(int i = 0; i< EventArray.size(); i++)
            Eitems.add(new BirthDayListItem(EventArray.get(i), birthDay, EventArrayCnt.get(i)));

        m_adapter = new BirthdayItemAdapter(this, R.layout.birthday_item_list, Eitems);
        ListView listView = (ListView)findViewById(R.id.birth_event_list);
        listView.setAdapter(m_adapter);

        // Returns "name,date,days" for the chosen event, or an empty string when no event is ahead
        // or the birthday does not parse.
        mainEvent = SettingsMainDay(strEventArray, strEventArrayCnt);

        TextView main_tv_title = (TextView) findViewById(R.id.main_tv_title);
        TextView main_tv_sub = (TextView) findViewById(R.id.main_tv_sub);

        if(mainEvent != "") {
            // The split yields name, date and days left, so event names must not contain commas or
            // the fields shift.
            String[] arrayMainEvent = mainEvent.split(",");
            main_tv_title.setText(arrayMainEvent[0] + " (" + Util.dateToWeekName(arrayMainEvent[1]) + ")");
            main_tv_sub.setText(arrayMainEvent[2] + getResources().getString(R.string.anni_left_days));
        } else {
            main_tv_title.setText(getResources().getString(R.string.scr_title_anniversary));
            main_tv_sub.setVisibility(View.GONE);
        }

    }

    /**
     * Builds all event dates into one comma-joined string, strips the final comma, splits it back
     * and scans the dates in order. It needs at least one count: with an empty array, substring
     * gets an end index of -1 and throws.
     */
    public String SettingsMainDay(String[] Earray, String[] Ecntarray){
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        try {
            String newday = "";

            for(int i=0; i<Ecntarray.length; i++) {

                // The birthday is parsed again for each count, so every offset starts from the
                // birthday and not from the previous event.
                Date date1 = dateFormat.parse(birthDay);
                Calendar calendar1 = Calendar.getInstance();
                calendar1.setTime(date1);
                int Edate = Integer.parseInt(Ecntarray[i]);

                // Count 0 and multiples of 365 up to 3650 are whole-year anniversaries added as
                // calendar years, so 730 lands on the same month and day two years later
                // regardless of leap days. Any other count adds count minus one days, treating the
                // birthday as day 1, so 100 gives the birthday plus 99 days.
                if(Edate == 0 || Edate == 365 ||Edate == 730 || Edate == 365*3 || Edate == 365*4 || Edate == 365*5 || Edate == 365*6 || Edate == 365*7 || Edate == 365*8 || Edate == 365*9 || Edate == 365*10)
                    calendar1.add(Calendar.YEAR,Edate/365);
                else
                    calendar1.add(Calendar.DATE, Edate-1);

                newday += dateFormat.format(calendar1.getTime()) + ",";
            }
            String[] newEarray = newday.substring(0,newday.length()-1).split(",");

            Date date1 = new Date();

            // The current time is taken once, so every event is compared with the same moment.
            for(int j=0; j<newEarray.length; j++){

                // The event parses to local midnight and is compared with the current time.
                // Division truncates toward zero, and a positive difference gets +1. For example, at
                // 15:00 an event two calendar days ahead gives 33 h, then 1, then 2 days left.
                long diff = dateFormat.parse(newEarray[j]).getTime() - date1.getTime();
                long diffDays = diff / (24 * 60 * 60 * 1000);
                if(diff > 0)
                    diffDays = diffDays + 1;
                // Only a strictly positive count qualifies, so an event falling today (0 days) is
                // skipped and a later one is chosen.
                if(diffDays > 0)
                    return Earray[j] +"," +newEarray[j] +","+diffDays ;
            }
            return "";

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "";

    }

    /**
     * Binds each event row, computing its date and label on every getView call instead of storing
     * them in the item.
     */
    class BirthdayItemAdapter extends ArrayAdapter<BirthDayListItem>  {
        int resourceID = 0;
        int Count = 0;
        private ArrayList<BirthDayListItem> items;

        public BirthdayItemAdapter(Context context, int textViewResourceId, ArrayList<BirthDayListItem> objects) {
            super(context, textViewResourceId, objects);
            items = objects;
            resourceID = textViewResourceId;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewWrapper vg = null;
            View listRow = convertView;

            // A row is inflated only when none is recycled; otherwise the tagged ViewWrapper is
            // reused, though the views below are still looked up by id.
            if(null == listRow){
                LayoutInflater inflater = getLayoutInflater();
                listRow = inflater.inflate(R.layout.birthday_item_list, parent, false);
                vg = new ViewWrapper(listRow);
                listRow.setTag(vg);
            }else{
                vg = (ViewWrapper) listRow.getTag();
            }
            BirthDayListItem item = items.get(position);
            if(null != item){
                TextView tv_Etitle = (TextView)listRow.findViewById(R.id.event_title);
                TextView tv_Eday = (TextView)listRow.findViewById(R.id.event_day);
                TextView tv_EdCount = (TextView)listRow.findViewById(R.id.event_day_count);

                tv_Etitle.setText(item.title);

                // The count string must parse as an int; the date from SettingDay feeds both the
                // label and the weekday text.
                String Eday = SettingDay(item.getBirthday(),Integer.parseInt(item.getDayCount()));
                String edCount = SettingCntDay(tv_EdCount, tv_Eday, tv_Etitle, Eday);

                tv_Eday.setText(Util.dateToWeekName(Eday));
                tv_EdCount.setText(edCount);

                Typeface boldTypeface = Typeface.DEFAULT_BOLD;
                tv_EdCount.setTypeface(boldTypeface);
            }

            return listRow;
        }

        /**
         * Computes the days between the event date and now, and sets the label and the three
         * views' alpha together.
         */
        public String SettingCntDay(TextView tv_EdayCount, TextView tv_Eday, TextView tv_title, String Eday){
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            String tvEday="";

            try {
                //오늘 날짜
                Date date1 = new Date();

                long diff = dateFormat.parse(Eday).getTime() -date1.getTime();
                // Same truncating formula as SettingsMainDay. At 15:00, an event today gives -15 h
                // and 0, shown as D-day; one the next day gives 9 h, then 0, then 1 day left; one
                // the day before gives -39 h and -1, shown as 1 day ago.
                long diffDays = diff / (24 * 60 * 60 * 1000);
                if(diff > 0)
                    diffDays = diffDays + 1;

                if(diffDays > 0){
                    tvEday = diffDays + getResources().getString(R.string.anni_left_days);
                    txtCntArray =  txtCntArray + diffDays+ ",";

                    // Every branch sets alpha explicitly because rows are recycled; without it, a
                    // row dimmed for a past event would stay dimmed when reused for a future one.
                    tv_EdayCount.setAlpha(1);
                    tv_Eday.setAlpha(1);
                    tv_title.setAlpha(1);

                } else if (diffDays < 0){
                    // Past events show the absolute count with the ago suffix and are dimmed to
                    // half opacity.
                    tvEday = Math.abs(diffDays) + getResources().getString(R.string.anni_ago_days);

                    tv_EdayCount.setAlpha((float) 0.5);
                    tv_Eday.setAlpha((float) 0.5);
                    tv_title.setAlpha((float) 0.5);

                } else {
                    tvEday = "D-day";

                    tv_EdayCount.setAlpha(1);
                    tv_Eday.setAlpha(1);
                    tv_title.setAlpha(1);
                }
            } catch (ParseException e) {
                // An unparsable date leaves the label empty and the alpha values as they were.
                e.printStackTrace();
            }

            return tvEday;
        }

        /**
         * Applies the same year-or-days rule as SettingsMainDay to one birthday and count,
         * returning yyyy-MM-dd, or an empty string when strdate does not parse.
         */
        public String SettingDay(String strdate, int cnt){
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            String Eday = "";
            try {
                Date date1 = dateFormat.parse(strdate);
                Calendar calendar1 = Calendar.getInstance();
                calendar1.setTime(date1);

                int Edate = cnt;

                if (Edate == 0 || Edate == 365 || Edate == 730 || Edate == 365 * 3 || Edate == 365 * 4 || Edate == 365 * 5 || Edate == 365 * 6 || Edate == 365 * 7 || Edate == 365 * 8 || Edate == 365 * 9 || Edate == 365 * 10)
                    calendar1.add(Calendar.YEAR, Edate / 365);
                else
                    calendar1.add(Calendar.DATE, Edate - 1);
                Eday = dateFormat.format(calendar1.getTime());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return Eday;
        }

        /**
         * Looks up each child view on first request and caches it on the holder, so later calls
         * skip findViewById.
         */
        class ViewWrapper {
            private View mBaseView = null;
            private LinearLayout mBasicDateLayout = null;
            private LinearLayout mSleepMultiDateLayout = null;
            private TextView mDateTimeTextView = null;
            private TextView mSleepStartTimeTextView = null;
            private TextView mSleepEndDateTextView = null;
            private TextView mSleepEndTimeTextView = null;
            private ImageView mItemTypeImgView = null;
            private TextView mValueTextView = null;
            private TextView mPKTimeTextView = null;

            public ViewWrapper(View base) {
                mBaseView = base;
            }

            public LinearLayout getBasicDateLayout() {
                if(null == mBasicDateLayout){
                    mBasicDateLayout = (LinearLayout)mBaseView.findViewById(R.id.basic_date_text_linear_layout);
                }
                return mBasicDateLayout;
            }

            public LinearLayout getSleepMultiDateLayout() {
                if(null == mSleepMultiDateLayout){
                    mSleepMultiDateLayout = (LinearLayout)mBaseView.findViewById(R.id.sleep_multi_date_text_linear_layout);
                }
                return mSleepMultiDateLayout;
            }

            public TextView getDateTimeTextView() {
                if(null == mDateTimeTextView){
                    mDateTimeTextView = (TextView)mBaseView.findViewById(R.id.log_tv_time);
                }
                // The selected state is set on every call, not only on the first lookup.
                mDateTimeTextView.setSelected(true);
                return mDateTimeTextView;
            }

            public TextView getSleepStartTimeTextView() {
                if(null == mSleepStartTimeTextView){
                    mSleepStartTimeTextView = (TextView)mBaseView.findViewById(R.id.log_tv_sleep_start_time);
                }
                mSleepStartTimeTextView.setSelected(true);
                return mSleepStartTimeTextView;
            }

            public TextView getSleepEndDateTextView() {
                if(null == mSleepEndDateTextView){
                    mSleepEndDateTextView = (TextView)mBaseView.findViewById(R.id.log_tv_sleep_end_date);
                }
                mSleepEndDateTextView.setSelected(true);
                return mSleepEndDateTextView;
            }

            public TextView getSleepEndTimeTextView() {
                if(null == mSleepEndTimeTextView){
                    mSleepEndTimeTextView = (TextView)mBaseView.findViewById(R.id.log_tv_sleep_end_time);
                }
                mSleepEndTimeTextView.setSelected(true);
                return mSleepEndTimeTextView;
            }

            public ImageView getItemTypeImgView() {
                if(null == mItemTypeImgView){
                    mItemTypeImgView = (ImageView)mBaseView.findViewById(R.id.list_item_img_view);
                }
                return mItemTypeImgView;
            }

            public TextView getValueTextView() {
                if(null == mValueTextView){
                    mValueTextView = (TextView)mBaseView.findViewById(R.id.log_tv_content);
                }
                mValueTextView.setSelected(true);
                return mValueTextView;
            }

            public TextView getPKTimeTextView() {
                if(null == mPKTimeTextView){
                    mPKTimeTextView = (TextView)mBaseView.findViewById(R.id.log_time);
                }
                mPKTimeTextView.setSelected(true);
                return mPKTimeTextView;
            }
        }

    }

    /**
     * Only the home button id reacts, by closing this screen; any other view id is ignored.
     */
    public void mmClickHandler(View v) {

        int viewId = v.getId();

        switch (viewId) {
            case R.id.down_navi_home_btn:
                finish();
                break;
            default:break;
        }
    }
}
