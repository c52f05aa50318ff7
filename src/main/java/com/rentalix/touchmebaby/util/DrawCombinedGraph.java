/*
 * Builds an MPAndroidChart CombinedChart for one of three daily summaries, chosen by a code
 * string: feeding, defecation or sleeping. makeGraph resets and styles the chart and its axes,
 * then calls generator methods that walk the outer list by day index and turn matching SummaryItem
 * objects into bar, line or bubble entries whose x is that index. The resulting data objects are
 * placed into one reused CombinedData. The generators also change shared state: they write
 * barWidth, which makeGraph reads right afterwards to pad the x axis, and some install axis label
 * formatters and enable or disable the left axis, so they must run after the axis styling in
 * makeGraph. Colors are resolved from resources once, in the constructor.
 */
package com.rentalix.touchmebaby.util;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.BubbleData;
import com.github.mikephil.charting.data.BubbleDataSet;
import com.github.mikephil.charting.data.BubbleEntry;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.rentalix.common.SummaryItem;
import com.rentalix.touchmebaby.R;

import java.util.ArrayList;

public class DrawCombinedGraph {
    CombinedChart mCombinedChart;
    /**
     * Created on the first makeGraph call and reused afterwards; later calls clear its values
     * instead of allocating a new one.
     */
    CombinedData combinedData;
    Context mCtx;

    float LegendTextSize = 10f;
    float valueTextSize = 9f;// list의 TextSize

    /**
     * Translucent grid background; unlike the colors below, the constructor does not replace it.
     */
    int COLOR_GRID_BG = Color.argb(130, 255, 207, 207);
    /**
     * The constructor overwrites both elements of this array, and each single color below, with a
     * resource color carrying a fixed alpha, so these template values are replaced before any
     * chart is drawn.
     */
    int[] COLOR_STACKED_BAR = new int[]{ColorTemplate.VORDIPLOM_COLORS[2], ColorTemplate.VORDIPLOM_COLORS[4]};
    int COLOR_LINE_MILK = ColorTemplate.colorWithAlpha(ColorTemplate.VORDIPLOM_COLORS[3], 220);
    int COLOR_BUBBLE_WEANING = ColorTemplate.colorWithAlpha(ColorTemplate.COLORFUL_COLORS[3], 180);

    int[] COLOR_STACKED_PEEPOO = new int[]{ColorTemplate.VORDIPLOM_COLORS[2], ColorTemplate.VORDIPLOM_COLORS[4]};
    int COLOR_LINE_DIAPERS = ColorTemplate.VORDIPLOM_COLORS[3];

    int COLOR_BAR_SLEEPMIN = ColorTemplate.VORDIPLOM_COLORS[2];
    int COLOR_LINE_SLEEPCNT = ColorTemplate.VORDIPLOM_COLORS[3];

    /**
     * Half of this pads each end of the x axis so the first and last bars are not cut off. Each
     * bar generator overwrites it with the width its BarData reports, so the value makeGraph reads
     * is the one from the call just made.
     */
    float barWidth = 0.5f;

    /**
     * Keeps the chart and context for later calls and resolves colors here, because
     * ContextCompat.getColor needs the context. alpha() replaces the resource's own alpha, e.g.
     * 160 puts 0xA0 in the top byte.
     */
    public DrawCombinedGraph(Context ctx, CombinedChart chart) {
        mCombinedChart = chart;
        mCtx = ctx;

        COLOR_STACKED_BAR[0] = alpha(ContextCompat.getColor(mCtx, R.color.colorChart_2), 160);
        COLOR_STACKED_BAR[1] = alpha(ContextCompat.getColor(mCtx, R.color.colorChart_3), 160);

        COLOR_LINE_MILK = alpha(ContextCompat.getColor(mCtx, R.color.colorChart_4), 200);

        COLOR_BUBBLE_WEANING = alpha(ContextCompat.getColor(mCtx, R.color.colorChart_6), 180);

        COLOR_STACKED_PEEPOO[0] = alpha(ContextCompat.getColor(mCtx, R.color.colorChart_2), 180);
        COLOR_STACKED_PEEPOO[1] = alpha(ContextCompat.getColor(mCtx, R.color.colorChart_1), 150);

        COLOR_LINE_DIAPERS = alpha(ContextCompat.getColor(mCtx, R.color.colorChart_4), 240);

        COLOR_BAR_SLEEPMIN = alpha(ContextCompat.getColor(mCtx, R.color.colorChart_4), 180);

        COLOR_LINE_SLEEPCNT = alpha(ContextCompat.getColor(mCtx, R.color.colorChart_2), 180);
    }

    /**
     * 차트 생성
     * @param items  날짜별 List Collection.
     * @param code  feeding / sleeping / defecation
     */
    public void makeGraph(final ArrayList<ArrayList> items, String code) {
        // Resets the chart first so entries from a previous code do not linger. Axis formatters
        // and axis enabled states are not reset by this and carry over until a generator replaces
        // them.
        mCombinedChart.clear(); mCombinedChart.invalidate(); mCombinedChart.notifyDataSetChanged();

        mCombinedChart.getDescription().setEnabled(false);
        // With an empty no-data text, a code that matches no branch leaves a blank styled chart,
        // since no data is ever assigned.
        mCombinedChart.setNoDataText("");
        mCombinedChart.setDrawBarShadow(false);
        mCombinedChart.setDrawGridBackground(true);
        mCombinedChart.setGridBackgroundColor(COLOR_GRID_BG);
        mCombinedChart.animateX(500);
        mCombinedChart.setDrawValueAboveBar(false);

        // Legend
        Legend legend = mCombinedChart.getLegend();
        legend.setForm(Legend.LegendForm.LINE);
        legend.setTextSize(LegendTextSize);
        legend.setTextColor(Color.WHITE);
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
        legend.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        legend.setDrawInside(false);

        // XAxis
        XAxis xAxis = mCombinedChart.getXAxis();
        xAxis.setAxisLineColor(Color.WHITE);
        xAxis.setDrawAxisLine(true);
        xAxis.setDrawGridLines(false);
        xAxis.setTextColor(Color.WHITE);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        // The x range runs from 0 to the number of days, with one label slot per day; each entry's
        // x is its outer-list index.
        xAxis.setAxisMinimum(0f);
        xAxis.setAxisMaximum(items.size());
        xAxis.setLabelCount(items.size());
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // Axis values are zero-based day indices, so adding one gives a day number. With
                // 31 days the labels read 1, 5, 10, 15, 20, 25 and 31. Day 30 is blank because
                // multiples of five are shown only below 30, while the last day is shown whatever
                // its number.
                int timeInDays = (int) value + 1;

                // 첫날, 마지막 날, 5일 간격(30일 미만)만 표시
                int i = (timeInDays % 5);
                if (timeInDays == 1) {
                    return "1";
                } else if (timeInDays == items.size()) {
                    return String.valueOf(timeInDays);
                } else if (i == 0 && timeInDays < 30) {
                    return String.valueOf(timeInDays + "");
                } else {
                    return "";
                }
            }
        });

        // YAxis Left
        YAxis yAxisLeft = mCombinedChart.getAxisLeft();
        yAxisLeft.setDrawAxisLine(true);
        yAxisLeft.setDrawGridLines(true);
        // Both y axes start at zero because every plotted value is a sum or a count.
        yAxisLeft.setAxisMinimum(0f);
        yAxisLeft.setGridColor(Color.WHITE);
        yAxisLeft.setTextColor(Color.WHITE);
        yAxisLeft.setDrawLabels(true);

        // YAxis Right
        YAxis yAxisRight = mCombinedChart.getAxisRight();
        yAxisRight.setAxisMinimum(0f);
        yAxisRight.setDrawAxisLine(true);
        yAxisRight.setDrawGridLines(false);
        yAxisRight.setGridColor(Color.WHITE);
        yAxisRight.setTextColor(Color.WHITE);
        yAxisRight.setDrawLabels(true);
        mCombinedChart.getAxisRight().setEnabled(true);

        mCombinedChart.getXAxis().setAxisMaximum(items.size());

        // The first call allocates; later calls empty the same instance, so makeGraph always works
        // on a single CombinedData.
        if (combinedData == null) {
            combinedData = new CombinedData();
        } else {
            combinedData.clearValues();
            combinedData.notifyDataChanged();
        }

        // Feeding: stacked breastfeeding bars on the left axis, with a milk line and weaning
        // bubbles on the right axis.
        if (TextUtils.equals(code, "feeding")) {
            mCombinedChart.getAxisRight().setEnabled(true);

            // BAR
            BarData bdata = generateBF(items);
            // generateBF has just refreshed barWidth, so the padding below matches the bars now in
            // bdata. The generators return a new object even when there are no entries, so an
            // empty BarData still replaces the previous bar data here.
            if (bdata != null) {
                combinedData.setData(bdata);
                mCombinedChart.getXAxis().setSpaceMin(barWidth / 2f);
                mCombinedChart.getXAxis().setSpaceMax(barWidth / 2f);

                bdata.notifyDataChanged();
            }

            // LINE
            LineData ldata = generateMilk(items);
            if (ldata != null) combinedData.setData(ldata);

            // BUBBLE
            BubbleData bubbledata = generateWeaning(items);
            if (bubbledata != null) combinedData.setData(bubbledata);


            // Recomputes the combined ranges from the sub data before the chart reads it; the
            // chart-level notify that follows lets the axes pick up the new ranges.
            combinedData.notifyDataChanged();

            mCombinedChart.setData(combinedData);

            mCombinedChart.notifyDataSetChanged();
            mCombinedChart.invalidate();

        } else if (TextUtils.equals(code, "defecation")) {
            // Defecation plots the bars and the diaper line both on the left axis, so the right
            // axis is hidden.
            mCombinedChart.getAxisRight().setEnabled(false);

            // BAR
            BarData bdata = generatePeePoo(items);
            if (bdata != null) {
                combinedData.setData(bdata);
                mCombinedChart.getXAxis().setSpaceMin(barWidth / 2f);
                mCombinedChart.getXAxis().setSpaceMax(barWidth / 2f);

                bdata.notifyDataChanged();
            }

            // LINE
            LineData ldata = generateDiapers(items);
            if (ldata != null) combinedData.setData(ldata);

            // 빈 Bubble
            BubbleData bbdata = new BubbleData();
            combinedData.setData(bbdata);

            mCombinedChart.setData(combinedData);
            mCombinedChart.invalidate();

        } else if (TextUtils.equals(code, "sleeping")) {
            // Sleeping: bars of summed sleep on the left axis and a sleep-count line on the right
            // axis.
            mCombinedChart.getAxisRight().setEnabled(true);

            // BAR
            BarData bdata = generateSleepMin(items);
            if (bdata != null) {
                combinedData.setData(bdata);
                mCombinedChart.getXAxis().setSpaceMin(barWidth / 2f);
                mCombinedChart.getXAxis().setSpaceMax(barWidth / 2f);
                bdata.notifyDataChanged();
            }

            // LINE
            LineData ldata = generateSleepCount(items);
            if (ldata != null) combinedData.setData(ldata);

            // 빈 Bubble
            BubbleData bbdata = new BubbleData();
            combinedData.setData(bbdata);

            mCombinedChart.setData(combinedData);

            combinedData.notifyDataChanged();

            mCombinedChart.notifyDataSetChanged();

            mCombinedChart.invalidate();
        }
    }

    /**
     * 모유 수유 BarData
     */
    private BarData generateBF(ArrayList<ArrayList> items) {
        // Each breastfeeding item becomes one stacked bar at its day index, with getSum1 and
        // getSum2 as the two segments. A day with two such items gets two bars at the same x.
        ArrayList<BarEntry> list = new ArrayList<BarEntry>();

        for (int i = 0; i < items.size(); i++) {
            for (int j = 0; j < items.get(i).size(); j++) {
                SummaryItem item = (SummaryItem) items.get(i).get(j);
                // eventtype must not be null here, because contains is called on it before the
                // null-tolerant TextUtils.equals runs.
                if (item.eventtype.contains("feeding") && TextUtils.equals(item.eventtype, "feeding_bf")) {
                    list.add(new BarEntry(i, new float[]{item.getSum1(), item.getSum2()}));
                }
            }
        }
        BarDataSet set = new BarDataSet(list, "");
        // One stack label per segment, in the same order as the two colors of COLOR_STACKED_BAR,
        // so the legend pairs them correctly.
        set.setStackLabels(new String[]{"모유-좌", "모유-우"});
        set.setColors(COLOR_STACKED_BAR);
        set.setValueTextSize(valueTextSize);
        set.setValueTextColor(Color.WHITE);
        set.setAxisDependency(YAxis.AxisDependency.LEFT);


        ArrayList<IBarDataSet> dataSets = new ArrayList<>();
        dataSets.add(set);

        // Bar
        BarData d = new BarData();
        // The left axis is shown only when there are bars. Otherwise it is disabled, and the right
        // axis takes over the grid lines so the chart still has horizontal guides.
        if (list.size() > 0) {
            d.addDataSet(set);

            mCombinedChart.getAxisLeft().setValueFormatter(new IAxisValueFormatter() {
                @Override
                public String getFormattedValue(float value, AxisBase axis) {
                    // Values below 60 print as whole numbers followed by a unit suffix. Larger
                    // values are divided by 60 and truncated, so 45 prints as 45 plus the suffix
                    // and 150 prints as 2.
                    if (value < 60) {
                        return (int) value + "분";
                    } else {
                        return String.format("%d", (int) (value / 60));
                    }
                }
            });
            mCombinedChart.getAxisLeft().setEnabled(true);
        }else{
            mCombinedChart.getAxisLeft().setEnabled(false);
            mCombinedChart.getAxisRight().setDrawGridLines(true);
        }

        // Read from the BarData whether or not it is empty, so makeGraph pads the axis by the
        // width the library will draw.
        barWidth = d.getBarWidth();

        return d;
    }

    /**
     * 분유 LineData
     * @param items (ArrayList<ArrayList> items)
     */
    private LineData generateMilk(ArrayList<ArrayList> items) {
        ArrayList<Entry> lineEntries = new ArrayList<>();

        for (int i = 0; i < items.size(); i++) {
            for (int j = 0; j < items.get(i).size(); j++) {
                SummaryItem item = (SummaryItem) items.get(i).get(j);
                if (!item.eventtype.contains("feeding"))
                    continue;
                // Only the exact milk event type is plotted; other feeding types produce no entry.
                if (TextUtils.equals(item.eventtype, "feeding_mlik")) {
                    // 단위 처리
                    float total = 0;
                    // Unit setting 0 plots raw values. Any other setting divides by 3 and then by
                    // 10, so 300 becomes 10.
                    if (Util.getFluidUnitSystem(mCtx) == 0) { // ml
                        total = item.getSum1();
                    } else {                                  // fl oz
                        total = item.getSum1() / 3 / 10;
                    }
                    lineEntries.add(new Entry(i, total));
                }
            }
        }
        int COLOR_LINE = COLOR_LINE_MILK;

        LineDataSet dss = new LineDataSet(lineEntries, "분유");
        dss.setColor(COLOR_LINE);
        dss.setCircleColor(COLOR_LINE);
        dss.setCircleColorHole(COLOR_LINE);
        dss.setValueTextColor(Color.WHITE);
        dss.setValueFormatter(new IValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                // Zero values get no label and others are truncated, so 12.7 prints as 12.
                return (value == 0) ? "" : ((int) value) + "";
            }
        });
        dss.setDrawValues(true);
        dss.setCircleRadius(3f);
        dss.setLineWidth(2.5f);
        dss.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        // Milk shares the right axis with the weaning bubbles.
        dss.setAxisDependency(YAxis.AxisDependency.RIGHT);

        LineData lineData = new LineData();
        // With no milk items an empty LineData is returned, so no empty set reaches the legend.
        if (lineEntries.size() > 0) {
            lineData.addDataSet(dss);
        }

        return lineData;
    }

    /**
     * 이유식 BubbleData
     * @param items (ArrayList<ArrayList> items)
     */
    private BubbleData generateWeaning(ArrayList<ArrayList> items) {
        ArrayList<BubbleEntry> bubbleEntries = new ArrayList<>();

        for (int i = 0; i < items.size(); i++) {
            for (int j = 0; j < items.get(i).size(); j++) {
                SummaryItem item = (SummaryItem) items.get(i).get(j);
                if (!item.eventtype.contains("feeding"))
                    continue;
                if (TextUtils.equals(item.eventtype, "feeding_weaning")) {
                    // Only positive weaning sums are plotted. The sum is used as both y and bubble
                    // size, so larger amounts draw larger bubbles placed higher.
                    if (item.getSum1() > 0) {
                        float f = item.getSum1() * 1.0f;
                        bubbleEntries.add(new BubbleEntry(i, f, f));
                    }
                }
            }
        }
        BubbleDataSet dsWeaning = new BubbleDataSet(bubbleEntries, "이유식(200ml)");
        dsWeaning.setColor(COLOR_BUBBLE_WEANING);
        dsWeaning.setDrawValues(true);
        dsWeaning.setValueTextColor(Color.WHITE);
        dsWeaning.setAxisDependency(YAxis.AxisDependency.RIGHT);
        dsWeaning.setValueFormatter(new IValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                // Two decimals with a trailing .00 dropped: 150 prints as 150, and 12.5 prints as
                // 12.50.
                return String.format("%.2f", value / 1.0f).replace(".00", "");
            }
        });

        BubbleData bubbleData = new BubbleData();
        bubbleData.setDrawValues(false);
        bubbleData.setValueTextSize(valueTextSize);
        bubbleData.setValueTextColor(Color.WHITE);
        bubbleData.setHighlightCircleWidth(1.5f);

        if (bubbleEntries.size() > 0) {
            bubbleData.addDataSet(dsWeaning);
        }

        return bubbleData;
    }

    /**
     * 소대변 BarData
     */
    private BarData generatePeePoo(ArrayList<ArrayList> items) {
        ArrayList<BarEntry> list = new ArrayList<BarEntry>();

        for (int i = 0; i < items.size(); i++) {
            for (int j = 0; j < items.get(i).size(); j++) {
                SummaryItem item = (SummaryItem) items.get(i).get(j);
                if (TextUtils.equals(item.eventtype, "defecation")) {
                    // Each defecation item becomes a stacked bar at its day index, with getCnt1 as
                    // the lower segment and getCnt2 on top.
                    list.add(new BarEntry(i, new float[]{item.getCnt1(), item.getCnt2()}));
                }
            }
        }

        // barDataSet
        BarDataSet set = new BarDataSet(list, "");
        set.setStackLabels(new String[]{"소변", "대변"});
        set.setColors(COLOR_STACKED_PEEPOO);
        set.setValueTextSize(valueTextSize);
        set.setDrawValues(true);
        set.setValueFormatter(new IValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                // Segment labels are truncated to whole numbers, so a zero segment still prints 0.
                return String.format("%d", (int) value);
            }
        });
        set.setValueTextColor(Color.WHITE);
        set.setAxisDependency(YAxis.AxisDependency.LEFT);

        ArrayList<IBarDataSet> dataSets = new ArrayList<>();
        dataSets.add(set);

        // Bar
        BarData d = new BarData();
        // Axis state is not touched here, so the left axis keeps whatever enabled state and label
        // formatter earlier calls left on the chart.
        if (list.size() > 0) {
            d.addDataSet(set);
        }

        barWidth = d.getBarWidth();

        return d;
    }

    /**
     * 기저귀 교환 LineData
     */
    private LineData generateDiapers(ArrayList<ArrayList> items) {
        ArrayList<Entry> lineEntries = new ArrayList<>();

        for (int i = 0; i < items.size(); i++) {
            for (int j = 0; j < items.get(i).size(); j++) {
                SummaryItem item = (SummaryItem) items.get(i).get(j);
                if (TextUtils.equals(item.eventtype, "defecation")) {
                    // The same defecation items feed the line, using getSum1 as the y value at
                    // each day index.
                    lineEntries.add(new Entry(i, item.getSum1()));
                }
            }
        }

        LineDataSet dss = new LineDataSet(lineEntries, "기저귀 교환");
        dss.setColor(COLOR_LINE_DIAPERS);
        dss.setValueFormatter(new IValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                return (value == 0) ? "" : (int) value + "회";
            }
        });
        dss.setDrawValues(true);
        dss.setCircleRadius(3f);
        dss.setLineWidth(2.0f);
        dss.setValueTextColor(Color.WHITE);
        dss.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        dss.setAxisDependency(YAxis.AxisDependency.LEFT);
        dss.setValueTextSize(valueTextSize);

        final LineData data = new LineData();
        dss.notifyDataSetChanged();
        data.notifyDataChanged();

        if (lineEntries.size() > 0) {
            data.addDataSet(dss);
        }

        // Right-axis labels become truncated whole numbers, so 7.9 prints as 7. The formatter
        // stays on the chart after this call, and the feeding branch, which installs no right-axis
        // formatter of its own, labels through whichever one was left.
        mCombinedChart.getAxisRight().setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                return "" + (int) value;
            }
        });

        return data;
    }

    /**
     * 수면 시간 BarData
     */
    private BarData generateSleepMin(ArrayList<ArrayList> items) {
        ArrayList<BarEntry> list = new ArrayList<BarEntry>();

        for (int i = 0; i < items.size(); i++) {
            for (int j = 0; j < items.get(i).size(); j++) {
                SummaryItem item = (SummaryItem) items.get(i).get(j);
                if (TextUtils.equals(item.eventtype, "sleeping")) {
                    // One bar per sleeping item at its day index, with height getSum1.
                    list.add(new BarEntry(i, item.getSum1()));
                }
            }
        }

        BarDataSet set = new BarDataSet(list, "");
        set.setLabel("수면(시간)");
        set.setColors(new int[]{COLOR_BAR_SLEEPMIN});// 수면(시간)
        set.setValueTextSize(valueTextSize);
        set.setDrawValues(true);
        set.setValueTextColor(Color.WHITE);
        set.setAxisDependency(YAxis.AxisDependency.LEFT);
        set.setValueFormatter(new IValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                // Bar labels divide by 60 and keep one decimal, hiding zeros: 90 prints as 1.5.
                return (value == 0) ? "" : String.format("%.1f", (value / 60));
            }
        });

        ArrayList<IBarDataSet> dataSets = new ArrayList<>();
        dataSets.add(set);

        BarData d = new BarData();
        // Same left-axis formatter and visibility rule as generateBF, except that the right-axis
        // grid is not switched on when there are no bars.
        if (list.size() > 0) {
            d.addDataSet(set);

            mCombinedChart.getAxisLeft().setValueFormatter(new IAxisValueFormatter() {
                @Override
                public String getFormattedValue(float value, AxisBase axis) {
                    if (value < 60) {
                        return (int) value + "분";
                    } else {
                        return String.format("%d", (int) (value / 60));
                    }
                }
            });
            mCombinedChart.getAxisLeft().setEnabled(true);
        }else{
            mCombinedChart.getAxisLeft().setEnabled(false);
        }

        barWidth = d.getBarWidth();

        return d;
    }

    /**
     * 수면 횟수 LineData
     */
    private LineData generateSleepCount(ArrayList<ArrayList> items) {
        ArrayList<Entry> lineEntries = new ArrayList<>();

        for (int i = 0; i < items.size(); i++) {
            for (int j = 0; j < items.get(i).size(); j++) {
                SummaryItem item = (SummaryItem) items.get(i).get(j);
                if (TextUtils.equals(item.eventtype, "sleeping")) {
                    // The count uses getCnt1 and is plotted on the right axis, so counts and
                    // summed sleep keep separate scales.
                    lineEntries.add(new Entry(i, item.getCnt1()));
                }
            }
        }

        LineDataSet dss = new LineDataSet(lineEntries, "수면 횟수");
        dss.setColor(COLOR_LINE_SLEEPCNT);
        dss.setValueFormatter(new IValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                // Nonzero counts print with one decimal and a trailing .0 removed: 3 prints as 3,
                // and 2.5 stays 2.5.
                return (value > 0) ? String.format("%.1f", value).replace(".0", "") : "";
            }
        });
        dss.setDrawValues(true);
        dss.setCircleRadius(3f);
        dss.setLineWidth(2.0f);
        dss.setValueTextColor(Color.WHITE);
        dss.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        dss.setAxisDependency(YAxis.AxisDependency.RIGHT);

        LineData data = new LineData();
        if (lineEntries.size() > 0) {
            data.addDataSet(dss);
        }

        mCombinedChart.getAxisRight().setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                return "" + (int) value;
            }
        });

        return data;
    }

    /**
     * Color
     * @param hex #fefefe
     * @return colorInt
     */
    private static int rgb(String hex) {
        // Parses the hex digits after removing any '#'. Only the low 24 bits are used, so
        // '#fefefe' gives 254, 254, 254, and the result from Color.rgb is always opaque.
        int color = (int) Long.parseLong(hex.replace("#", ""), 16);
        int r = (color >> 16) & 0xFF;
        int g = (color >> 8) & 0xFF;
        int b = (color >> 0) & 0xFF;
        return Color.rgb(r, g, b);
    }

    public static int alpha(int color, int alpha) {
        // Keeps the RGB bits and replaces the top byte: alpha(0xFF112233, 160) returns 0xA0112233.
        // The alpha argument is masked to one byte, so 256 gives a fully transparent color.
        return (color & 0xffffff) | ((alpha & 0xff) << 24);
    }

}
