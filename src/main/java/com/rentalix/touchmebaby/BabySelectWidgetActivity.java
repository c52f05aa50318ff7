/*
 * Configures one home-screen widget: onCreate reads the widget id from the launching intent and
 * lists each of the three baby slots that has a name. Tapping a name stores the choice in shared
 * preferences under that widget id, builds the widget's views through initUI, pushes them to
 * AppWidgetManager and returns RESULT_OK before finishing. initUI shows the baby's age header,
 * day, week and month counts and a rounded profile photo from the app data directory, and makes a
 * tap on the widget open SplashActivity.
 */
package com.rentalix.touchmebaby;

import android.app.Activity;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.rentalix.touchmebaby.util.AnalyticsUtil;
import com.rentalix.touchmebaby.util.BabySelectListItem;
import com.rentalix.touchmebaby.util.BirthCountItem;
import com.rentalix.touchmebaby.util.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

public class BabySelectWidgetActivity extends Activity{

    /**
     * The anonymous listeners below use this field, so inside them it refers to the activity
     * rather than to the listener.
     */
    Context context = this;
    Spanned header;
    Spanned contents;
    private String locale;
    int miListItemLongClickPosition = 0;
    BabySelectItemAdapter m_adapter;
    private RelativeLayout mBg = null;
    /**
     * Set in onCreate from the intent, to 9 when the extra is absent, and read by the row click
     * handler to build preference keys and to pick the widget to update.
     */
    private int widgetId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.babyselect);

        //Google Analytics
        AnalyticsUtil mAnalyticsUtil = new AnalyticsUtil(this);
        mAnalyticsUtil.setScreen();

        Intent intent = getIntent();
        if (intent != null) {
            widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 9);
            Log.e("PJh widgetId", "" + widgetId);
        }

        ArrayList<BabySelectListItem> items = new ArrayList<BabySelectListItem>();
        // Slots 0 to 2 are probed, and a slot with an empty name gets no row. Each row keeps its
        // slot number as its id, so with names only in slots 0 and 2 the list shows two rows with
        // ids 0 and 2.
        for(int i =0; i<3; i++) {
            String tmpBabyName = Util.getBabyname(context, i);
            if(!"".equals(tmpBabyName))
                items.add(new BabySelectListItem(tmpBabyName, String.valueOf(i)));
        }

        m_adapter = new BabySelectItemAdapter(this, R.layout.babyselect_item_list, items);
        ListView listView = (ListView)findViewById(R.id.baby_select_list);
        listView.setAdapter(m_adapter);
    }


    /**
     * Builds a fresh RemoteViews for the baby slot passed as a decimal string, which must parse as
     * an int; the caller pushes the result to the widget.
     */
    public RemoteViews initUI(Context context,
                              AppWidgetManager appWidgetManager, int[] appWidgetIds, String babyid, int widgetId) {
        Log.e("pjh", "======================= initUI() =======================");

        RemoteViews remoteViews;
        remoteViews = new RemoteViews(context.getPackageName(),
                R.layout.baby_widget);

        String babyname = Util.getBabyname(context, Integer.parseInt(babyid));

        //Contents 구성
        BirthCountItem item = Util.getBirthCountAgeWidget(context, Integer.parseInt(babyid));
        // This call also overwrites the header, contents and locale fields, which hold the text of
        // the last widget built.
        locale = context.getResources().getConfiguration().locale.getLanguage();

        // Korean shows the Korean-style age with the standard age in parentheses, while other
        // languages show only the standard age; the separator is a full-width space.
        if (locale.equalsIgnoreCase("ko")) {
            header = Util.fromHTML(babyname+"　"+item.getKrAge()+"("+item.getStdAge()+")");
        } else {
            header = Util.fromHTML(babyname + "　" + item.getStdAge());
        }
        contents = Util.fromHTML(item.getDayCount()+"　"+item.getWeekCount()+ "　" +item.getMonthCount());

        //Profile Photo Load
        String strChildImage = "";

        // Slot 0 reads profile_photo.jpg and slot N reads profile_photoN.jpg (slot 2 reads
        // profile_photo2.jpg), all from the app's private data directory.
        if( Integer.parseInt(babyid) != 0) {
            strChildImage = "/profile_photo" + babyid + ".jpg";
        } else {
            strChildImage = "/profile_photo.jpg";
        }

        remoteViews.setViewVisibility(R.id.ll_customBackground, View.VISIBLE);

        File extDir = new File(context.getApplicationInfo().dataDir + strChildImage); //파일경로

        Bitmap bmImonanyePhoto = null;

        if (extDir.exists()) {
            try {

                BitmapFactory.Options bo_inner;
                bo_inner = new BitmapFactory.Options();
                bo_inner.inPurgeable = true;

                FileInputStream fisPhoto = new FileInputStream(extDir);
                // The stream is closed in finally so it is released even when decoding throws; a
                // failure to close is only logged.
                try {
                    bmImonanyePhoto = BitmapFactory.decodeStream( fisPhoto, null, bo_inner );
                } finally {
                    try {
                        fisPhoto.close();
                    } catch (IOException e2) {
                        e2.printStackTrace();
                    }
                }

                bmImonanyePhoto = Util.getRoundedCornerBitmap(bmImonanyePhoto,120);

            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
            }
        }

        // A null bitmap falls back to the packaged icon. It can come from a missing file, a failed
        // open, an image that does not decode, or a null from the rounding step.
        if (bmImonanyePhoto == null) {
            remoteViews.setImageViewResource(R.id.ivCustomNoti, R.drawable.noti_icon_1_toimg);
        } else {
            remoteViews.setImageViewBitmap(R.id.ivCustomNoti, bmImonanyePhoto);
        }

        remoteViews.setTextViewText(R.id.tvCustomNotiTitleWidget, header);
        remoteViews.setTextViewText(R.id.tvCustomNotiContentsWidget, contents);

        // 버튼 클릭
        Intent btnIntent = new Intent(context, SplashActivity.class);

        // A PendingIntent fired from the widget host runs outside any activity task, so the
        // new-task flag is needed to launch SplashActivity.
        btnIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // With request code 0 and an identical intent, every widget built here gets the same
        // matching PendingIntent.
        PendingIntent btnpendingIntent = PendingIntent.getActivity(context,
                0, btnIntent, 0);

        remoteViews.setOnClickPendingIntent(R.id.ll_customBackground,  btnpendingIntent);
        return remoteViews;
    }

    class BabySelectItemAdapter extends ArrayAdapter<BabySelectListItem> {
        int resourceID = 0;
        private ArrayList<BabySelectListItem> items;

        public BabySelectItemAdapter(Context context, int textViewResourceId, ArrayList<BabySelectListItem> objects) {
            super(context, textViewResourceId, objects);
            items = objects;
            resourceID = textViewResourceId;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewWrapper vg = null;
            View listRow = convertView;

            // A row is inflated only when the list offers no recycled one; a recycled row carries
            // its ViewWrapper in its tag.
            if(null == listRow){
                LayoutInflater inflater = getLayoutInflater();
                listRow = inflater.inflate(R.layout.babyselect_item_list, parent, false);
                vg = new ViewWrapper(listRow);
                listRow.setTag(vg);
            }else{
                vg = (ViewWrapper) listRow.getTag();
            }

            final BabySelectListItem item = items.get(position);

            if(null != item){
                final String babyId = item.getBabyid();
                TextView tv = (TextView)listRow.findViewById(R.id.baby_name);
                tv.setText(item.getName().toString());
                // Saves the choice before updating the widget: ALL becomes N, the key
                // "<widgetId>_baby" holds the slot id, and widgetId records this widget. For
                // widget 12 and slot 2, the key 12_baby gets 2. commit writes synchronously, so
                // the values are stored before the widget is redrawn and the activity finishes.
                tv.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {

                        SharedPreferences pref = getSharedPreferences("com.rentalix.touchmebaby", Context.MODE_PRIVATE);
                        SharedPreferences.Editor mpreferences = pref.edit();
                        mpreferences.putString("ALL", "N");
                        mpreferences.putString(widgetId + "_baby", babyId);
                        mpreferences.putInt("widgetId", widgetId);

                        mpreferences.commit();

                        AppWidgetManager gm = AppWidgetManager
                                .getInstance(context);
                        RemoteViews rm = initUI(context, gm, gm.getAppWidgetIds(new ComponentName(context, getClass())), babyId, widgetId);
                        gm.updateAppWidget(widgetId, rm);

                        // Returning RESULT_OK with the launching intent, which carries the widget
                        // id extra read in onCreate, tells the host that configuration succeeded
                        // and the widget should stay.
                        Intent resultValue = getIntent();
                        resultValue.setAction(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
                        setResult(Activity.RESULT_OK, resultValue);
                        finish();
                    }
                });

                // This background listener is attached again on every getView call. Tapping
                // outside the list finishes with no result set, which the host receives as
                // RESULT_CANCELED.
                mBg = (RelativeLayout) findViewById(R.id.lay_background);
                mBg.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        finish();
                    }
                });
            }
            return listRow;
        }
        /**
         * Keeps only the base row view; storing it in the tag lets recycled rows reuse this
         * holder.
         */
        class ViewWrapper {
            private View mBaseView = null;
            private LinearLayout mBasicDateLayout = null;
            private LinearLayout mSleepMultiDateLayout = null;
            private ImageView mItemTypeImgView = null;
            private TextView mValueTextView = null;

            public ViewWrapper(View base) {
                mBaseView = base;
            }

        }
    }

}
