package com.rentalix.touchmebaby;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.rentalix.touchmebaby.database.ActivityLogDBHelper;
import com.rentalix.touchmebaby.database.VaccinationDBHelper;
import com.rentalix.touchmebaby.util.Common;
import com.rentalix.touchmebaby.util.DrawCombinedGraph;
import com.rentalix.touchmebaby.util.HistoryListItem;
import com.rentalix.touchmebaby.util.HistoryTopListItem;
import com.rentalix.touchmebaby.util.Util;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Screen listing a baby's logged activities. The main page shows the latest entry per category,
 * and a category page lists one month of entries with a combined graph. The "page" field tracks
 * which of the three views is showing.
 */
public class HistoryActivity extends AppCompatActivity implements DialogInterface.OnDismissListener, OnChartValueSelectedListener{
    Context context = this;
    String locale;
    private Calendar mCalendar;
    private TextView mCurrentMonthTextView;
    FrameLayout mPopupDimLayout;
    /**
     * 0 shows mPage1 (main list), 1 shows mPage2 (category list and graph), 2 shows mPage3;
     * onBackPressed relies on these values.
     */
    short page = 0;
    ArrayList<HistoryListItem> mCurrentOrders = null;
    private String mStrHistoryTodayDate = "";
    private LinearLayout mListItemTitleLayout = null;
    private ImageView mListItemTitleImgView = null;
    private TextView mListItemTitleTextView = null;
    Animation push_right_in;
    Animation push_right_out;
    View mPage1;
    View mPage2;
    View mPage3;
    private boolean isFromGrowthActivity = false;
    //MPAndroidChart
    DrawCombinedGraph mDrawCombinedGraph;
    ArrayList<ArrayList> mCombinedGraphItems;

    TextView mCombinedLabel_L, mCombinedLabel_R;

    //History top list
    ArrayList<HistoryTopListItem> m_Top_orders = new ArrayList<HistoryTopListItem>();
    /**
     * Event of the last opened category; month navigation and the zoom button reuse it, so it must
     * be set before either is used.
     */
    String lastItem ="";
    private String strTopDate = "";

    ListView historyList;

    HistoryItemAdapter m_adapter;

    /**
     * Builds the category page for one event, limited to the month in mCalendar, newest first. The
     * event is bound as a LIKE pattern, so it is matched as a pattern rather than as plain text.
     */
    private void makeHistoryCategoryListThread(final String event){

        //Will show only current month's data, latest at the top
        Calendar curCal = Calendar.getInstance();
        // Works on a copy so mCalendar keeps its day and time for the graph query below.
        curCal.setTimeInMillis(mCalendar.getTimeInMillis());
        curCal.set(Calendar.DATE, 1);
        curCal.set(Calendar.HOUR, 0);
        curCal.set(Calendar.MINUTE, 0);
        curCal.set(Calendar.SECOND, 0);
        curCal.set(Calendar.MILLISECOND, 0);
        // HOUR_OF_DAY is set last; this is what guarantees midnight whatever AM/PM state the
        // calendar held.
        curCal.set(Calendar.HOUR_OF_DAY, 0);
        long monthbegin = curCal.getTimeInMillis();

        // Jumps to the month's last day, then adds one day to reach midnight on the 1st of the
        // next month. For a 29-day February that is day 29 plus one, giving March 1. The filter is
        // therefore a half-open range, begin <= time < next month.
        curCal.set(Calendar.DATE, curCal.getActualMaximum(Calendar.DATE));
        curCal.add(Calendar.DATE, 1);

        String strMonthFilter = " AND time>="+ monthbegin + " AND time <" + curCal.getTimeInMillis() + " ";
        lastItem = event;

        SQLiteDatabase db = new ActivityLogDBHelper(getApplicationContext()).getReadableDatabase();

        String table = "activitylog";
        String[] columns = new String[]{"time","value","memo"};
        String selection = "event like ? and baby_id = " + Common.giShowBabyID + strMonthFilter;
        String[] selectArg = new String[]{event};
        String groupby = null;
        String having = null;
        String orderby = "time desc";

        Cursor cursor = db.query(table, columns, selection, selectArg, groupby, having, orderby);
        Calendar cal = Calendar.getInstance();
        ArrayList<HistoryListItem> orders = new ArrayList<HistoryListItem>();

        // unit and opt live outside the loop and are only assigned in some branches. Outside the
        // "ko" locale unit stays empty, and for feeding opt is recomputed on every row.
        String unit = "";
        String opt = "";
        while(cursor.moveToNext()){
            cal.setTimeInMillis(cursor.getLong(0));
            String dateTime = Util.datetimeToString(context, cal.getTime());
            String value = cursor.getString(1);
            String typeMemo = "";
            String memo = "";

            if(event.equals("weight")){
                if(locale.equalsIgnoreCase("ko")) unit = "몸무게";
                value = Util.convertWeightWithUnit(context, value);
                opt = "growth";
            }else if(event.equals("height")){
                if(locale.equalsIgnoreCase("ko")) unit = "키";
                value = Util.convertHeightWithUnit(context, value);
                opt = "growth";
            }else if(event.equals("emotion")){
                if(locale.equalsIgnoreCase("ko")) unit = "감정";
                int emotionId = 1;
                try {
                    emotionId = Integer.parseInt(value);
                    // The memo is read after the parse, so a non-numeric value leaves the memo
                    // empty and shows emotion 1.
                    memo = cursor.getString(2);
                } catch (Exception err){
                }
                value = Util.convertEmotion(context, emotionId);
                opt = "emotion";
            }else if(event.equals("sleeping")){

                if(locale.equalsIgnoreCase("ko")){
                    unit = "수면";
                    // These substitutions are case-sensitive and only run for the "ko" locale;
                    // other locales show the stored text as is.
                    value = value.replace("s", "초").replace("m", "분").replace("h", "시간");
                }
                memo = cursor.getString(2);
                opt = "sleeping";
            }else if(event.equals("defecation")){
                if(locale.equalsIgnoreCase("ko")){
                    unit = "배변";
                    value = value.replace("Pee", "소변").replace("Poo", "대변").replace("bad", "나쁨").replace("normal", "보통").replace("good", "양호");
                }
                memo = cursor.getString(2);
                opt = "defecation";
            }else if(event.equals("feeding")){
                if(locale.equalsIgnoreCase("ko")) unit = "수유";
                opt = Util.convertFeedingType(context, value);
                typeMemo = Util.convertFeedingTypeMemo(context, value, "type");
                value = Util.convertFeedingInfo(context, value);
                memo = cursor.getString(2);
            }
            orders.add(new HistoryListItem(cursor.getLong(0), dateTime, unit, value , opt, typeMemo, memo));
        }

        // The list items are copied out of the cursor here, so closing the cursor further down
        // does not affect the adapter.
        mCurrentOrders = orders;
        mListItemTitleLayout.setVisibility(View.VISIBLE);
        strTopDate = "";

        m_adapter = new HistoryItemAdapter(HistoryActivity.this, R.layout.history_item_list, orders);

        //Set Top date list
        m_Top_orders.clear();

        // m_Top_orders holds exactly one entry per row, so index i - 1 is the previous row. "true"
        // marks the first row of each date group. Rows are sorted by time desc, so equal dates are
        // adjacent and each group is flagged once.
        for(int i = 0 ; i < orders.size(); i++){

            // The date part is the text before the first ", " of the formatted date/time. If the
            // format has no ", ", the whole string is used and every distinct time starts a new
            // group.
            String strAddDate = orders.get(i).getDate().split(", ")[0].trim();

            HistoryTopListItem mHistoryTopListItem;
            if(i == 0){
                mHistoryTopListItem = new HistoryTopListItem(strAddDate, "true");
                m_Top_orders.add(mHistoryTopListItem);
            }

            if(i != 0){
                String TopListDate = m_Top_orders.get(i - 1).getTdate();

                if(TextUtils.equals(TopListDate, strAddDate)){
                    mHistoryTopListItem = new HistoryTopListItem(strAddDate, "false");
                    m_Top_orders.add(mHistoryTopListItem);
                }else{
                    //date list true
                    mHistoryTopListItem = new HistoryTopListItem(strAddDate, "true");
                    m_Top_orders.add(mHistoryTopListItem);
                }
            }
        }

        historyList = (ListView)findViewById(R.id.history_list);
        historyList.setAdapter(m_adapter);
        historyList.setSelector(R.drawable.listview_selector_long);
        historyList.setOnItemClickListener(editPopupClickListener);

        cursor.close();
        db.close();

        //Get Graph Info
        ActivityLogDBHelper dbHelper = new ActivityLogDBHelper(getApplicationContext());
        SQLiteDatabase dbLogInfo = dbHelper.getReadableDatabase();

        long filterTime = mCalendar.getTimeInMillis();

        // Passes mCalendar's full time, not the month start computed above; the month boundaries
        // are left to the helper.
        mCombinedGraphItems = dbHelper.getMonthlySumByBase(dbLogInfo, Common.giShowBabyID, filterTime, event);

        mDrawCombinedGraph.makeGraph(mCombinedGraphItems, event);

        dbLogInfo.close();

        TextView noDataTxt = (TextView)findViewById(R.id.no_data_text);
        TextView noDataCombined = (TextView)findViewById(R.id.txt_nodata_combinedChart);
        // The graph's no-data label follows the list's emptiness; there is no separate check on
        // the graph items.
        if(m_adapter.isEmpty()){
            noDataTxt.setVisibility(View.VISIBLE);
            noDataCombined.setVisibility(View.VISIBLE);
        }else{
            noDataTxt.setVisibility(View.GONE);
            noDataCombined.setVisibility(View.GONE);
        }

        // Shown first so that the emotion branch can hide it again; emotion has no combined graph.
        findViewById(R.id.LL_Graph_Layout).setVisibility(View.VISIBLE);

        // Weight and height set no combined labels, so the labels from the previously opened
        // category stay on screen.
        if(event.equals("weight")){
            mListItemTitleImgView.setBackgroundResource(R.drawable.list_icon_m05);
            mListItemTitleTextView.setText(getResources().getString(R.string.string_growth));
        }else if(event.equals("height")){
            mListItemTitleImgView.setBackgroundResource(R.drawable.list_icon_m05);
            mListItemTitleTextView.setText(getResources().getString(R.string.string_growth));
        }else if(event.equals("emotion")){
            mListItemTitleImgView.setBackgroundResource(R.drawable.list_icon_m04);
            mListItemTitleTextView.setText(getResources().getString(R.string.string_emotion));
            findViewById(R.id.LL_Graph_Layout).setVisibility(View.GONE);
        }else if(event.equals("sleeping")){
            mListItemTitleImgView.setBackgroundResource(R.drawable.list_icon_m03);
            mListItemTitleTextView.setText(getResources().getString(R.string.string_sleeping));
            mCombinedLabel_L.setText(R.string.combined_label_l_sleep);
            mCombinedLabel_R.setText(R.string.combined_label_r_sleep);
        }else if(event.equals("defecation")){
            mListItemTitleImgView.setBackgroundResource(R.drawable.list_icon_m02);
            mListItemTitleTextView.setText(getResources().getString(R.string.string_defecation));
            mCombinedLabel_L.setText(R.string.combined_label_l_peepoo);
            mCombinedLabel_R.setText(R.string.combined_label_r_peepoo);
        }else if(event.equals("feeding")){
            mListItemTitleImgView.setBackgroundResource(R.drawable.list_icon_m01_1);
            mListItemTitleTextView.setText(getResources().getString(R.string.string_feeding));
            mCombinedLabel_L.setText(R.string.combined_label_l_feeding);
            mCombinedLabel_R.setText(R.string.combined_label_r_feeding);
        }


    }

    /**
     * Integer division truncates, and a "month" is a 30-day block. For example, 5400 s is under a
     * day, so 5400 / 3600 gives 1 hour. A startTime in the future gives a negative count with the
     * seconds suffix.
     */
    private String getPastTimeString(long startTime){
        long endTime = System.currentTimeMillis();

        long intervalSec = (endTime - startTime)/1000;
        if(intervalSec < 60){
            return intervalSec + getResources().getString(R.string.secondsago);
        }else if(intervalSec < 60*60){
            return intervalSec / 60 + getResources().getString(R.string.minutesago);
        }else if(intervalSec < 60*60*24){
            return intervalSec / 3600 + getResources().getString(R.string.hoursago);
        }else if(intervalSec < 60*60*24*30){
            return intervalSec / (3600*24) + getResources().getString(R.string.daysago);
        }else{
            return intervalSec / (3600*24*30) + getResources().getString(R.string.monthsago);
        }
    }

    /**
     * Fills the main page with the most recent entry of each category (limit 1, time desc) across
     * all time for the shown baby.
     */
    private void makeHistoryMainList(){

        mListItemTitleLayout.setVisibility(View.GONE);

        Calendar cal = Calendar.getInstance();

        cal.setTimeInMillis(mCalendar.getTimeInMillis());
        cal.set(Calendar.DATE, 1);
        cal.set(Calendar.HOUR, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        cal.set(Calendar.HOUR_OF_DAY, 0);

        long beginTime = cal.getTimeInMillis();


        cal.set(Calendar.DATE, cal.getActualMaximum(Calendar.DATE));
        cal.add(Calendar.DATE, 1);
        long endTime = cal.getTimeInMillis();

        ActivityLogDBHelper logHelper = new ActivityLogDBHelper(context);
        SQLiteDatabase dbActivity = logHelper.getReadableDatabase();
        String table = "activitylog";
        String[] columns = new String[]{"time", "event", "value"};
        String selection = "event like 'feeding' and baby_id = " + Common.giShowBabyID;
        String[] selectArg = null;
        String groupby = null;
        String having = null;
        String orderby = "time desc";
        String limit = "1";
        Cursor cursor = dbActivity.query(table, columns, selection, selectArg, groupby, having, orderby, limit);
        // When a category has no rows, its time text is cleared and "No data." is shown.
        if(cursor.moveToNext()){
            cal.setTimeInMillis(cursor.getLong(0));
            String date = Util.datetimeToString(context, cal.getTime());
            String value = cursor.getString(2);
            value = Util.convertFeedingInfo(context, value);
            ((TextView)findViewById(R.id.history_lastdata_feeding_ago)).setText(date);
            ((TextView)findViewById(R.id.history_lastdata_feeding)).setText(value);
        }else{
            ((TextView)findViewById(R.id.history_lastdata_feeding_ago)).setText("");
            ((TextView)findViewById(R.id.history_lastdata_feeding)).setText("No data.");
        }
        cursor.close();

        selection = "event like 'defecation' and baby_id = " + Common.giShowBabyID;
        cursor = dbActivity.query(table, columns, selection, selectArg, groupby, having, orderby, limit);
        if(cursor.moveToNext()){
            cal.setTimeInMillis(cursor.getLong(0));
            String date = Util.datetimeToString(context, cal.getTime());
            String value = cursor.getString(2);
            ((TextView)findViewById(R.id.history_lastdata_defecation_ago)).setText(date);
            ((TextView)findViewById(R.id.history_lastdata_defecation)).setText(Util.convertDefecation(context, value));
        }else{
            ((TextView)findViewById(R.id.history_lastdata_defecation_ago)).setText("");
            ((TextView)findViewById(R.id.history_lastdata_defecation)).setText("No data.");
        }
        cursor.close();

        selection = "event like 'sleeping' and baby_id = " + Common.giShowBabyID;
        cursor = dbActivity.query(table, columns, selection, selectArg, groupby, having, orderby, limit);
        if(cursor.moveToNext()){
            cal.setTimeInMillis(cursor.getLong(0));
            String date = Util.datetimeToString(context, cal.getTime());
            String value = cursor.getString(2);
            // Unlike the category page, this checks whether the locale contains "ko" rather than
            // matching it exactly.
            if(locale.contains("ko")){
                if(value.contains("s")) value = value.replace("s", "초");
                if(value.contains("m")) value = value.replace("m", "분");
                if(value.contains("h")) value = value.replace("h", "시간");
            }
            ((TextView)findViewById(R.id.history_lastdata_sleeping_ago)).setText(date);
            ((TextView)findViewById(R.id.history_lastdata_sleeping)).setText(value);
        }else{
            ((TextView)findViewById(R.id.history_lastdata_sleeping_ago)).setText("");
            ((TextView)findViewById(R.id.history_lastdata_sleeping)).setText("No data.");
        }
        cursor.close();

        selection = "event like 'emotion' and baby_id = " + Common.giShowBabyID;
        cursor = dbActivity.query(table, columns, selection, selectArg, groupby, having, orderby, limit);
        if(cursor.moveToNext()){
            cal.setTimeInMillis(cursor.getLong(0));
            String date = Util.datetimeToString(context, cal.getTime());
            int emotionId = 1;
            try {
                emotionId = Integer.parseInt(cursor.getString(2));
            } catch (Exception err){
            }
            ((TextView)findViewById(R.id.history_lastdata_emotion_ago)).setText(date);
            ((TextView)findViewById(R.id.history_lastdata_emotion)).setText(Util.convertEmotion(context, emotionId));
        }else{
            ((TextView)findViewById(R.id.history_lastdata_emotion_ago)).setText("");
            ((TextView)findViewById(R.id.history_lastdata_emotion)).setText("No data.");
        }
        cursor.close();

        selection = "event like 'height' and baby_id = " + Common.giShowBabyID;
        cursor = dbActivity.query(table, columns, selection, selectArg, groupby, having, orderby, limit);
        // The growth line joins the latest height with the latest weight, which may come from
        // different records. The time shown is the height's.
        if(cursor.moveToNext()){
            cal.setTimeInMillis(cursor.getLong(0));
            String date = Util.datetimeToString(context, cal.getTime());
            String value = cursor.getString(2);
            value = Util.convertHeightWithUnit(context, value);
            // The height cursor is closed before the variable is reused; the close after this
            // block then closes the weight cursor.
            cursor.close();
            selection = "event like 'weight' and baby_id = " + Common.giShowBabyID;
            cursor = dbActivity.query(table, columns, selection, selectArg, groupby, having, orderby, limit);
            if(cursor.moveToNext()){
                String weight = cursor.getString(2);
                weight = Util.convertWeightWithUnit(context, weight);
                ((TextView)findViewById(R.id.history_lastdata_growth_ago)).setText(date);
                ((TextView)findViewById(R.id.history_lastdata_growth)).setText(value + ", " + weight);
            }
        }else{
            ((TextView)findViewById(R.id.history_lastdata_growth_ago)).setText("");
            ((TextView)findViewById(R.id.history_lastdata_growth)).setText("No data.");
        }
        cursor.close();

        dbActivity.close();
        logHelper.close();

        VaccinationDBHelper vaccinationHelper = new VaccinationDBHelper(context);
        SQLiteDatabase dbVaccine = vaccinationHelper.getReadableDatabase();
        table = "vaccine";
        columns = new String[]{"inoculate_date", "vaccine_name", "hospital_name"};
        selection = "baby_id = " + Common.giShowBabyID;
        // inoculate_date is a text column, so "latest" means the highest value in text order. That
        // matches date order only for zero-padded year-month-day strings.
        orderby = "inoculate_date desc";
        limit = "1";
        cursor = dbVaccine.query(table, columns, selection, selectArg, groupby, having, orderby, limit);
        if(cursor.moveToNext()){
            String regDate = cursor.getString(0);
            // Values of two characters or fewer are treated as no vaccination on record.
            if(regDate.length() > 2){
                Date vDate = getDateFromString(regDate);
                String tmpStr = Util.datetimeToString(context, vDate);
                // Keeps only the date part before ", " and drops the time.
                tmpStr = tmpStr.split(", ")[0];
                ((TextView)findViewById(R.id.history_lastdata_vaccine_ago)).setText(tmpStr);
                ((TextView)findViewById(R.id.history_lastdata_vaccine)).setText(cursor.getString(1) + " - " + cursor.getString(2));
                ((TextView)findViewById(R.id.history_lastdata_vaccine)).setEllipsize(TextUtils.TruncateAt.MARQUEE);
                ((TextView)findViewById(R.id.history_lastdata_vaccine)).setMarqueeRepeatLimit(-1);
                // A marquee only scrolls while the TextView is selected; a repeat limit of -1
                // makes it repeat forever.
                findViewById(R.id.history_lastdata_vaccine).setSelected(true);
            }else{
                ((TextView)findViewById(R.id.history_lastdata_vaccine_ago)).setText("");
                ((TextView)findViewById(R.id.history_lastdata_vaccine)).setText("No data.");
            }

        }else{
            ((TextView)findViewById(R.id.history_lastdata_vaccine_ago)).setText("");
            ((TextView)findViewById(R.id.history_lastdata_vaccine)).setText("No data.");
        }

        cursor.close();
        dbVaccine.close();
        vaccinationHelper.close();

    }

    /**
     * Expects "year-month-day" separated by "-". A missing "-" makes indexOf return -1, and
     * substring then throws. Only non-numeric parts fall back to 2010, 1 and 1.
     */
    private Date getDateFromString(String regDate){
        String year = regDate.substring(0, regDate.indexOf("-"));
        String monthDate = regDate.substring(regDate.indexOf("-") + 1);
        String month = monthDate.substring(0, monthDate.indexOf("-"));
        String date = monthDate.substring(monthDate.indexOf("-")+1);

        int iYear = 2010;
        try{
            iYear = Integer.parseInt(year);
        }catch (Exception err){
        }

        int iMonth = 1;
        try{
            iMonth = Integer.parseInt(month);
        }catch (Exception err){}

        int iDate = 1;
        try{
            iDate = Integer.parseInt(date);
        }catch (Exception err){}

        // Starts from the current moment, so the time of day is kept from now.
        Date retDate = new Date();
        // The deprecated Date setters take years since 1900 and a zero-based month, hence the
        // -1900 and -1.
        retDate.setYear(iYear - 1900);
        retDate.setMonth(iMonth - 1);
        retDate.setDate(iDate);

        return retDate;
    }

    public void mmClickHandler(View target){
        if(target.getId() == R.id.mm_back){
            strTopDate = "";
            onBackPressed();
        }else if(target.getId() == R.id.mm_list){
            // no action
        }else if(target.getId() == R.id.mm_save){
            finish();
        }else if(target.getId() == R.id.diary_daily_btn){
            findViewById(R.id.diary_daily_btn).setBackgroundResource(R.drawable.up_navi_1_p);
            Intent intentDailyDiary = new Intent(context, HistoryTodayActivity.class);
            startActivity(intentDailyDiary);
            overridePendingTransition(R.anim.fadein, R.anim.fadeout);
            finish();
        }else if(target.getId() == R.id.diary_calendar_btn){
            findViewById(R.id.diary_calendar_btn).setBackgroundResource(R.drawable.up_navi_2_p);
            Intent intentCalendar = new Intent(context, DiaryCalendarActivity.class);
            startActivity(intentCalendar);
            overridePendingTransition(R.anim.fadein, R.anim.fadeout);
            finish();
        }else if(target.getId() == R.id.down_navi_back_btn){
            onBackPressed();
        }else if(target.getId() == R.id.down_navi_hoem_btn){
            Intent intentGoToHome = new Intent(HistoryActivity.this, MainActivity2.class);
            // CLEAR_TOP with SINGLE_TOP brings an existing MainActivity2 forward and removes the
            // activities above it, rather than stacking a new one.
            intentGoToHome.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intentGoToHome);
        }else if(target.getId() == R.id.down_navi_today_btn){
            Intent intentGoToToday = new Intent(HistoryActivity.this, HistoryTodayActivity.class);
            startActivity(intentGoToToday);
        }else if(target.getId() == R.id.prev_btn){
            // Moves mCalendar itself by one month; the category list and graph then read it again
            // for the last opened event.
            strTopDate = "";
            mCalendar.add(Calendar.MONTH, -1);
            mCurrentMonthTextView.setText(getMonthName(mCalendar.get(Calendar.MONTH)) + ", " + mCalendar.get(Calendar.YEAR));
            makeHistoryCategoryList(lastItem);
        }else if(target.getId() == R.id.next_btn){
            strTopDate = "";
            mCalendar.add(Calendar.MONTH, 1);
            mCurrentMonthTextView.setText(getMonthName(mCalendar.get(Calendar.MONTH)) +  ", " + mCalendar.get(Calendar.YEAR));
            makeHistoryCategoryList(lastItem);
        }else if(target.getId() == R.id.diary_exist_data_linear_layout){
            Intent intentDailyDiary = new Intent(context, DiaryMainActivity.class);
            intentDailyDiary.putExtra("diary_date", mStrHistoryTodayDate);
            startActivity(intentDailyDiary);
            overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        }else if(target.getId() == R.id.zoomCombined){
            Intent zoomCombined = new Intent(context, HistoryFullChartActivity.class);
            // The full chart receives the same month reference and event as this page's graph.
            zoomCombined.putExtra("curdate", mCalendar.getTimeInMillis());
            zoomCombined.putExtra("curevent", lastItem);
            startActivity(zoomCombined);
        }
    }

    @Override
    public void onBackPressed(){
        // Page 2 closes the activity when it was entered from the growth screen. Page 1 returns to
        // the main list and reloads it so the latest entries are current.
        if(page == 0){
            finish();
        }else if(page == 1){
            mPage2.startAnimation(push_right_out);
            mPage2.setVisibility(View.GONE);
            findViewById(R.id.LL_Graph_Layout).setVisibility(View.GONE);
            mPage1.setVisibility(View.VISIBLE);
            mPage1.startAnimation(push_right_in);
            page = 0;
            makeHistoryMainList();
        }else if(page == 2){
            if(isFromGrowthActivity){
                finish();
            }else{
                mPage3.startAnimation(push_right_out);
                mPage3.setVisibility(View.GONE);
                mPage1.setVisibility(View.VISIBLE);
                mPage1.startAnimation(push_right_in);
                page = 0;
            }
        }
        // Runs for every page, including after finish(), so the category title bar never remains
        // visible on the main page.
        mListItemTitleLayout.setVisibility(View.GONE);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The dim animation is cleared first; a view with a running animation can keep drawing
        // after being set to GONE.
        mPopupDimLayout.clearAnimation();
        mPopupDimLayout.setVisibility(View.GONE);
    }

    @Override
    public void onValueSelected(Entry e, Highlight h) {

    }

    @Override
    public void onNothingSelected() {

    }
}
