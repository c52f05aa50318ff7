/*
 * Draws a baby's name, age and day, week and month counts, with a profile photo, into the
 * baby_widget layout. onReceive handles update broadcasts using flags in shared preferences. When
 * "ALL" is "Y" it redraws every instance of this provider and resets the flag to "N", otherwise it
 * redraws only the id stored under "widgetId". onUpdate reads the baby id saved for each widget
 * under "<id>_baby" and builds views through initUI only for ids below 99. Tapping the widget
 * background opens SplashActivity in a new task.
 */
package com.rentalix.touchmebaby.util;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.rentalix.touchmebaby.BabySelectWidgetActivity;
import com.rentalix.touchmebaby.R;
import com.rentalix.touchmebaby.SplashActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class MyBabyWidget extends AppWidgetProvider {

    private String locale;
       
    private Context context;
    /**
     * Rebuilt on each initUI call, so these hold the text of the most recently drawn widget.
     */
    Spanned header, contents;
    private Intent mIntent;
    
    @Override
    public void onEnabled(final Context context) {
    	Log.e("jdoe     onEnabled", "======================= onEnabled() =======================");
    }
    
	@Override		
	public void onReceive(final Context context, final Intent intent) {
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		Log.e("jdoe     onReceive", "======================= onReceive() =======================");
		
		final String action = intent.getAction();
		Log.e("jdoe     action", action.toString());
		// This is the same preferences file that onUpdate reads the per-widget baby ids from.
		final SharedPreferences sharedPreferences = context.getSharedPreferences("com.rentalix.touchmebaby", Context.MODE_PRIVATE);		
		final SharedPreferences.Editor editor = sharedPreferences.edit();		
		final String ALL = sharedPreferences.getString("ALL", "");
		mIntent = intent;
		// Falls back to a fixed id when no "widgetId" value has been stored.
		int appWidgetId = sharedPreferences.getInt("widgetId", 36874755);
		// Ids of all placed instances of this provider class.
		final int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, this.getClass()));
		if (AppWidgetManager.ACTION_APPWIDGET_ENABLED.equals(action)) {
			
		} else if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action)) {
			Log.e("jdoe   if", " 123123 ");
			// "ALL" = "Y" refreshes every widget once, otherwise only the stored widget id
			if (TextUtils.equals(ALL, "Y")) {
				// The flag is reset to "N" even when no instance exists to redraw.
				if (appWidgetIds.length > 0) {		
					onUpdate(context, AppWidgetManager.getInstance(context), appWidgetIds);
				}
				editor.putString("ALL", "N");
				// commit writes synchronously, so the next broadcast already reads "N".
				editor.commit();
			}
			else {
				if (appWidgetIds.length > 0) {
					// Only the stored id is redrawn, whether or not it is among the placed
					// instances.
					onUpdate(context, AppWidgetManager.getInstance(context), new int[]{appWidgetId});
					
				}
			}
		}			
		// AppWidgetProvider's own dispatch runs afterwards, so an update broadcast that carries
		// widget ids can reach onUpdate a second time.
		super.onReceive(context, intent);
	}

	@Override
	public void onDeleted(final Context context, final int[] appWidgetIds) {
		Log.e("jdoe  onDeleted", "======================= onDeleted() =======================");
		super.onDeleted(context, appWidgetIds);
	}

	@Override
	public void onDisabled(final Context context) {		
		Log.e("jdoe  onDisabled", " ======================= onDisabled() =======================");
		super.onDisabled(context);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		Log.e("jdoe     onUpdate", "onUpdate");
		this.context = context;

		super.onUpdate(context, appWidgetManager, appWidgetIds);

		for (int i = 0; i < appWidgetIds.length; i++) {
			final int appWidgetId = appWidgetIds[i];
			final SharedPreferences sharedPreferences = context.getSharedPreferences("com.rentalix.touchmebaby",Context.MODE_PRIVATE);
			// Example: with "7_baby" set to "2", widget 7 draws baby 2; a widget with no entry
			// reads "99" and keeps its current views.
			String BabyID = sharedPreferences.getString(appWidgetId+"_baby", "99");
						
			mIntent = new Intent(context, BabySelectWidgetActivity.class);				
			// "99" marks a widget with no baby selected yet
			if(Integer.parseInt(BabyID) < 99)
			{
				RemoteViews views = initUI(context, appWidgetManager, 
						appWidgetManager.getAppWidgetIds(new ComponentName(context, this.getClass())), BabyID, appWidgetId);
				appWidgetManager.updateAppWidget(appWidgetId, views);
			}
			
		}
	}
    
    /**
     * Builds, but does not apply, the views for one baby; the caller pushes them with
     * updateAppWidget. BABYID must be a decimal integer string, since it is parsed several times.
     */
    public RemoteViews initUI(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds, String BABYID, int appWidgetId)
    {
        Log.e("jdoe", "======================= initUI() =======================");
        
        // Get the layout for the App Widget
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.baby_widget);

        String BabyName = Util.getBabyname(context, Integer.parseInt(BABYID));
        BirthCountItem B = Util.getBirthCountAgeWidget(context, Integer.parseInt(BABYID));
        
        locale = context.getResources().getConfiguration().locale.getLanguage();        
        if(locale.equalsIgnoreCase("ko"))       
        {
        	// The Korean layout shows the Korean-style age first, with the standard age in
        	// parentheses, after an ideographic space.
        	header = Util.fromHTML(BabyName + "　" +B.getKrAge() + "(" + B.getStdAge() +")");
        }
        else
        {
            header = Util.fromHTML(BabyName + "　" +B.getStdAge());
        }
        
        contents = Util.fromHTML(B.getDayCount()+"　"+B.getWeekCount()+"　"+B.getMonthCount());
        
        // Baby 0 uses profile_photo.jpg and others use their id, so baby 3 reads
        // /profile_photo3.jpg under the app data directory.
        String fileName = "/profile_photo.jpg";
		if(Integer.parseInt(BABYID) != 0) {
			fileName = "/profile_photo"+BABYID+".jpg";
		}
		
		views.setViewVisibility(R.id.ll_customBackground, View.VISIBLE);
		
		File profileFile = new File(context.getApplicationInfo().dataDir+fileName);
		Bitmap mBitmap = null;
						
		if(profileFile.exists())
		{
			try {
				BitmapFactory.Options options = new BitmapFactory.Options();
			    options.inPurgeable = true; // inPurgeable is used to free up memory while required
			    FileInputStream fis = new FileInputStream(profileFile);
			    // The finally block closes the stream even when decoding throws.
			    try {
			        mBitmap = BitmapFactory.decodeStream(fis, null, options);
			    } finally {
			        fis.close();
			    }
			    // decodeStream returns null for an unreadable image, so rounding is applied only
			    // to a decoded bitmap.
			    if (mBitmap != null) mBitmap = Util.getRoundedCornerBitmap(mBitmap, 120);
			} catch (IOException e) {				
				e.printStackTrace();
			}
		}
		
		// The default icon covers a missing file, an IOException and an undecodable image alike.
		if(mBitmap == null)	views.setImageViewResource(R.id.ivCustomNoti, R.drawable.noti_icon_1_toimg);
		else	views.setImageViewBitmap(R.id.ivCustomNoti, mBitmap);								
						
		views.setTextViewText(R.id.tvCustomNotiTitleWidget, header);
		views.setTextViewText(R.id.tvCustomNotiContentsWidget, contents);
		
		Intent intent;
        intent = new Intent(context, SplashActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Every widget uses request code 0 with an identical intent, so they all share one
        // PendingIntent.
        views.setOnClickPendingIntent(R.id.ll_customBackground, PendingIntent.getActivity(context, 0, intent, 0));
    	
    	return views;
    }
}
