package com.rentalix.touchmebaby;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.rentalix.touchmebaby.util.AnalyticsUtil;

/**
 * Emergency info screen. Its call button depends on the device language.
 */
public class EmergencyActivity extends AppCompatActivity {

	Context context = this;

	String locale = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.emergency);
		
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.toolbar);		
		View actionBarView = actionBar.getCustomView();	
		
		TextView tbTitle 	= (TextView) actionBarView.findViewById(R.id.tbTitle);
		tbTitle.setText(getResources().getString(R.string.scr_title_emergency));
		
		new AnalyticsUtil(this).setScreen();
		// Two-letter language code of the current configuration, read once at creation.
		locale = getResources().getConfiguration().locale.getLanguage();
	}

	/**
	 * onClick event for Button
	 * 
	 * @param v
	 */
	@SuppressLint("NonConstantResourceId")
	public void btnClickHandler(View v) {
		if (v.getId() == R.id.emer_btn_call) {

			// The phone-number intent is created only when the device language is Korean.
			if (locale.equalsIgnoreCase("ko")) {
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:1339"));
			}
		}
	}
	
	public void mmClickHandler(View v) {
		if (v.getId() == R.id.down_navi_home_btn) {
			finish();
		}
	}
}
