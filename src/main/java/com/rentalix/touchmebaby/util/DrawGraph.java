/*
 * Sets up an MPAndroidChart LineChart that compares a baby's logged weight and height with
 * standard growth curves. The constructor reads the baby's birth time, sex and device language,
 * then styles the chart, its legend and its three axes. setDataBaby picks the standard tables,
 * reads the baby's measurements through getGrowthLog, and then either updates the chart's four
 * existing data sets or builds new ones. Weight sets are plotted on the right axis and height sets
 * on the left. All sets share one x scale in which each month spans G_xAxisRate units.
 */
package com.rentalix.touchmebaby.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.rentalix.touchmebaby.database.ActivityLogDBHelper;

import java.util.ArrayList;
import java.util.Vector;

public class DrawGraph {
    LineChart mChart;
    Context context;

    /**
     * Birth time in milliseconds, read once in the constructor. getGrowthLog subtracts it from
     * each log time to get the day offset, so a birth time changed later is not seen by this
     * instance.
     */
    long birthTime = 0;
    /**
     * Boy tables are chosen when this equals 1, and girl tables for any other value.
     */
    int sex = 1;
    /**
     * Language code of the device locale. Any value containing "ko" selects the std_kor_* tables;
     * every other value selects the std_who_* tables.
     */
    String locale = "";
    /**
     * Running maxima updated by getGrowthLog. They are never reset, so they keep the largest day
     * and values seen across all calls on this instance.
     */
    int miMaxDay = 0;
    float mfMaxWeight = 0;
    float mfMaxHeight = 0;

    /**
     * Number of standard-table points plotted. Each standard table must hold at least this many
     * items, or elementAt throws.
     */
    private int G_MONTH_COUNT = 28;
    /**
     * Together with G_xAxisRate this maps days to x. A log entry on day d lands at x = d *
     * G_xAxisRate / G_monthDevide, so day 45 plots at 45 * 10 / 30 = 15, halfway between the
     * standard points for months 1 and 2.
     */
    private int G_monthDevide = 30;
    private float G_xAxisRate = 10;
    int GColorMyBabyWeight = Color.GREEN;
    int GColorMyBabyHeight = Color.YELLOW;

    /**
     * Only styles the chart and sets no data, so setDataBaby must be called afterwards for
     * anything to be drawn.
     */
    public DrawGraph(Context _context, LineChart chart, String strUsePosType) {
        context = _context;
        mChart = chart;

        G_xAxisRate = 10;
        G_monthDevide = 30;

        birthTime = Util.getBirthTimeMillis(context);
        sex = Util.getBabySex(context);

        locale = context.getResources().getConfiguration().locale.getLanguage();

        mChart.getDescription().setEnabled(false);
        mChart.setTouchEnabled(true);
        mChart.setDragDecelerationFrictionCoef(0.9f);

        mChart.setDragEnabled(true);
        mChart.setScaleEnabled(true);
        mChart.setDrawGridBackground(false);
        mChart.setHighlightPerDragEnabled(true);
        mChart.setPinchZoom(true);

        mChart.setDrawGridBackground(true);
        mChart.setGridBackgroundColor(Color.argb(150,232,159,172));


        // Animates the x direction over 1000 ms each time data is drawn.
        mChart.animateX(1000);

        Description desc = new Description();
        desc.setText("개월수");
        desc.setTextAlign(Paint.Align.RIGHT);
        desc.setTextColor(Color.WHITE);
        desc.setTextSize(10);
        desc.setYOffset(5);
        desc.setXOffset(150);

        Log.d("GRAPH", Float.toString(desc.getXOffset()));

        mChart.setDescription(desc);



        Legend l = mChart.getLegend();
        l.setForm(Legend.LegendForm.LINE);
        l.setTextSize(9);
        l.setTextColor(Color.WHITE);

        l.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
        l.setOrientation(Legend.LegendOrientation.HORIZONTAL);

        XAxis xAxis = mChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);   //x축 값을 차트 아래로
        xAxis.setTextColor(Color.WHITE);
        xAxis.setDrawGridLines(false);
        // The x axis starts at 0, where the first standard point sits.
        xAxis.setAxisMinimum(0);
        xAxis.setValueFormatter(new xAXisFormatter());
        xAxis.setAxisLineColor(Color.WHITE);
        xAxis.setDrawAxisLine(true);
        xAxis.setAxisLineWidth(3f);
        xAxis.setLabelCount(14);

        YAxis leftAxis = mChart.getAxisLeft();
        leftAxis.setTextSize(9f);
        leftAxis.setTextColor(Color.WHITE);
        // Fixed range for the height sets, which are bound to the LEFT axis; the range stays 40 to
        // 95 whatever the data holds.
        leftAxis.setAxisMaximum(95);
        leftAxis.setAxisMinimum(40);
        leftAxis.setDrawGridLines(true);
        leftAxis.setGranularityEnabled(true);
        leftAxis.setGridColor(Color.WHITE);
        leftAxis.setGridLineWidth(1f);
        leftAxis.setLabelCount(11);
        leftAxis.setAxisLineColor(Color.WHITE);
        leftAxis.setDrawAxisLine(true);
        leftAxis.setAxisLineWidth(3f);

        YAxis rightAxis = mChart.getAxisRight();
        rightAxis.setTextSize(9f);
        rightAxis.setTextColor(Color.WHITE);
        // Fixed range of 1 to 16 for the weight sets, which are bound to the RIGHT axis.
        rightAxis.setAxisMaximum(16);
        rightAxis.setAxisMinimum(1);
        rightAxis.setDrawGridLines(false);
        rightAxis.setDrawZeroLine(false);
        rightAxis.setDrawGridLines(false);

        rightAxis.setLabelCount(7);
        rightAxis.setAxisLineColor(Color.WHITE);
        rightAxis.setDrawAxisLine(true);
        rightAxis.setAxisLineWidth(3f);
    }
    public void setDataBaby(){
        Vector<GrowthItem> std_graph_data = null;
        Vector<GrowthItem> std_graph_data2 = null;

        int count = G_MONTH_COUNT; // 그래프에 표시할 달 갯수

        // std_graph_data always receives a weight table and std_graph_data2 the matching height
        // table for the same locale and sex.
        if (locale.contains("ko")) {
            if (sex == 1) {
                std_graph_data = StandardGrowthGraph.std_kor_boy_weight();
                std_graph_data2 = StandardGrowthGraph.std_kor_boy_height();

            } else {
                std_graph_data = StandardGrowthGraph.std_kor_girl_weight();
                std_graph_data2 = StandardGrowthGraph.std_kor_girl_height();
            }
        } else {
            if (sex == 1) {
                std_graph_data = StandardGrowthGraph.std_who_boy_weight();
                std_graph_data2 = StandardGrowthGraph.std_who_boy_height();

            } else {
                std_graph_data = StandardGrowthGraph.std_who_girl_weight();
                std_graph_data2 = StandardGrowthGraph.std_who_girl_height();
            }
        }

        ArrayList<Entry> values = new ArrayList<Entry>();

        // Standard point i sits at x = i * G_xAxisRate, so months 0 to 27 fall at x = 0, 10, ...,
        // 270.
        for (int i = 0; i < count; i++) {
            values.add(new Entry(i * G_xAxisRate, (float) std_graph_data.elementAt(i).getValue()));
        }
        ArrayList<Entry> heightValues = new ArrayList<Entry>();
        for (int i = 0; i < count; i++) {
            heightValues.add(new Entry(i * G_xAxisRate, (float) std_graph_data2.elementAt(i).getValue()));
        }

        // Log items arrive in ascending time order, so their x values are already increasing when
        // handed to LineDataSet.
        Vector<GrowthItem> growthlog = getGrowthLog(EVENT_TYPE.WEIGHT);
        ArrayList<Entry> valuesWeight = new ArrayList<Entry>();
        for (int i = 0; i< growthlog.size(); i++) {
            // Casting to float before the division keeps fractions: day 7 gives 7 * 10 / 30 ≈ 2.33
            // rather than 2.
            float x = ((float)growthlog.elementAt(i).getDay() * G_xAxisRate / G_monthDevide);
            valuesWeight.add(new Entry(x, growthlog.elementAt(i).getValue()));

        }

        Vector<GrowthItem> growthlog2 = getGrowthLog(EVENT_TYPE.HEIGHT);
        ArrayList<Entry> valuesHeight = new ArrayList<Entry>();
        for (int i = 0; i< growthlog2.size(); i++) {
            float x = ((float)growthlog2.elementAt(i).getDay() * G_xAxisRate / G_monthDevide);
            valuesHeight.add(new Entry(x, growthlog2.elementAt(i).getValue()));

        }

        LineDataSet set1, set2, set3, set4;

        // The reuse path reads sets by position: 0 standard weight, 1 standard height, 2 baby
        // weight, 3 baby height, so it is taken only when the chart holds all four. An empty log
        // leaves that set's earlier values in place.
        if (mChart.getData() != null && mChart.getData().getDataSetCount() > 3) {
            set1 = (LineDataSet) mChart.getData().getDataSetByIndex(0);
            set2 = (LineDataSet) mChart.getData().getDataSetByIndex(1);
            set3 = (LineDataSet) mChart.getData().getDataSetByIndex(2);
            set4 = (LineDataSet) mChart.getData().getDataSetByIndex(3);

            set1.setValues(values);
            set2.setValues(heightValues);
            if(valuesWeight.size() > 0 ){
                set3.setValues(valuesWeight);
            }
            if(valuesHeight.size() > 0 ){
                set4.setValues(valuesHeight);
            }
            mChart.getData().notifyDataChanged();
            mChart.notifyDataSetChanged();

        } else {

            // Reached on the first call and whenever the chart holds fewer than four sets, for
            // example after an earlier call with an empty log. Such a chart is rebuilt in full on
            // each call until both logs have entries.
            set1 = new LineDataSet(values, "표준 몸무게");
            set1.setAxisDependency(YAxis.AxisDependency.RIGHT);
            // Alpha is on a 0–255 scale. The standard curves use a faint line (60) and fill (50);
            // the baby's lines below use 200 and show circles.
            set1.setColor(ColorTemplate.colorWithAlpha(GColorMyBabyWeight, 60));
            set1.setFillColor(ColorTemplate.colorWithAlpha(GColorMyBabyWeight, 50));
            set1.setLineWidth(2f);
            set1.setCircleRadius(3f);
            set1.setValueTextColor(Color.WHITE);
            set1.setDrawValues(false);
            set1.setLabel("표준 몸무게");
            set1.setDrawFilled(true);
            set1.setDrawCircles(false);

            set2 = new LineDataSet(heightValues, "표준 키");
            set2.setAxisDependency(YAxis.AxisDependency.LEFT);

            set2.setColor(ColorTemplate.colorWithAlpha(GColorMyBabyHeight, 60));
            set2.setFillColor(ColorTemplate.colorWithAlpha(GColorMyBabyHeight, 50));
            set2.setLineWidth(2f);
            set2.setCircleRadius(3f);

            set2.setValueTextColor(Color.WHITE);
            set2.setDrawCircles(false);
            set2.setDrawValues(false);
            set2.setDrawFilled(true);


            if(valuesWeight.size() > 0 ){
            set3 = new LineDataSet(valuesWeight, "아이 몸무게");
            set3.setAxisDependency(YAxis.AxisDependency.RIGHT);
            set3.setColor(ColorTemplate.colorWithAlpha(GColorMyBabyWeight,200));
            set3.setCircleColor(ColorTemplate.colorWithAlpha(GColorMyBabyWeight,200));
            set3.setLineWidth(3f);
            set3.setCircleRadius(4f);
            set3.setDrawCircleHole(false);
            set3.setHighLightColor(Color.rgb(244, 117, 117));
            }else {
                // Empty placeholder; the code below leaves it out of the chart data.
                set3 = new LineDataSet(null,"아이 몸무게");
            }
            if(valuesHeight.size() > 0 ) {
                set4 = new LineDataSet(valuesHeight, "아이 키");
                set4.setAxisDependency(YAxis.AxisDependency.LEFT);
                set4.setColor(ColorTemplate.colorWithAlpha(GColorMyBabyHeight, 200));
                set4.setCircleColor(ColorTemplate.colorWithAlpha(GColorMyBabyHeight, 200));
                set4.setLineWidth(3f);
                set4.setCircleRadius(4f);
                set4.setDrawCircleHole(false);
                set4.setHighLightColor(Color.rgb(244, 117, 117));
            }else {
                set4 = new LineDataSet(null,"아이 키");
            }
            LineData data = null;
            // Each of the baby's lines is added only when its log has entries; the two standard
            // curves are always shown.
            if(valuesWeight.size() > 0 && valuesHeight.size() > 0) {
                data = new LineData(set1, set2, set3, set4);
            }else{
                data = new LineData(set1, set2);
                if(valuesWeight.size() > 0) {
                    data.addDataSet(set3);
                }
                if(valuesHeight.size() > 0) {
                    data.addDataSet(set4);
                }
            }
            data.setValueTextColor(Color.WHITE);
            data.setValueTextSize(8f);
            // set data
            mChart.setData(data);
        }
    }
    /**
     * Reads every activitylog row for the shown baby whose event matches the given string and
     * turns each row into a day/value item. It opens and closes its own helper and database on
     * every call.
     */
    private Vector<GrowthItem> getGrowthLog(String string) {
        Vector<GrowthItem> growthItems = new Vector<GrowthItem>();



        ActivityLogDBHelper activityLogDBHelper = new ActivityLogDBHelper(context);
        SQLiteDatabase db = activityLogDBHelper.getReadableDatabase();

        // The event is matched with LIKE against a bound argument, the baby id comes from
        // Common.giShowBabyID, and ordering by time ascending yields items in increasing day
        // order.
        Cursor cursor = db.query("activitylog", new String[]{
                        "time", "value"}
                , "event like ? and "
                        + "baby_id" + " = " + Common.giShowBabyID
                , new String[]{string}
                , null
                , null
                , "time" + " asc");

        while (cursor.moveToNext()) {
            long time = cursor.getLong(0);
            String strValue = cursor.getString(1);
            float value = 0f;

            // A value that fails to parse, including a null column, stays 0, and the row is still
            // kept.
            try {
                value = Float.parseFloat(strValue);
            }
            catch (Exception e){}

            // Whole days since birth, truncated toward zero, at 86400000 ms per day. For example,
            // 36 hours after birth gives 1, and a time less than one day before birth also gives 0
            // and is kept.
            int day = (int)((time - birthTime)/86400000);
            // Rows before birth or after day 810 (12*67+6) are dropped before they can reach the
            // list or the maxima.
            if(day < 0 || day > (12*67)+6)
                continue;

                growthItems.add(new GrowthItem(day, value));

                if(miMaxDay < day) {
                    miMaxDay = day;
                }

                // HEIGHT updates mfMaxHeight; every other event string updates mfMaxWeight.
                if (string.equals(EVENT_TYPE.HEIGHT)) {
                    if (mfMaxHeight < value) {
                        mfMaxHeight = value;
                    }
                }else{
                    if (mfMaxWeight < value) {
                        mfMaxWeight = value;
                    }
                }
        }

        cursor.close();
        db.close();
        activityLogDBHelper.close();

        return growthItems;
    }

}
