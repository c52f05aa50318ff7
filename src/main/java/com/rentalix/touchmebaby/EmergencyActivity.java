/*
 * Shows the emergency screen under a custom action-bar title and places a phone call to a fixed
 * number from its call button. onCreate stores the device language in locale once, and
 * btnClickHandler checks it to decide whether the call button does anything.
 */
package com.rentalix.touchmebaby;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.rentalix.touchmebaby.util.AnalyticsUtil;

public class EmergencyActivity extends AppCompatActivity {

	Context context = this;

	/**
	 * Holds the language code, such as "ko", read in onCreate.
	 */
	String locale = "";
	/**
	 * Request code sent with the CALL_PHONE permission prompt.
	 */
	private static final int REQUEST_PERMISSION_CALL = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.emergency);
		
		ActionBar actionBar = getSupportActionBar();
		// With DISPLAY_SHOW_CUSTOM as the only option, the default title is hidden and only the
		// inflated toolbar layout shows.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.toolbar);		
		View actionBarView = actionBar.getCustomView();	
		
		TextView tbTitle 	= (TextView) actionBarView.findViewById(R.id.tbTitle);
		tbTitle.setText(getResources().getString(R.string.scr_title_emergency));
		
		new AnalyticsUtil(this).setScreen();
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

			// The number is called only when the device language is Korean. Without the call
			// permission the tap asks for it, and the next tap calls.
			if (locale.equalsIgnoreCase("ko")) {
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:1339"));
				if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
					startActivity(intent);
				} else {
					ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, REQUEST_PERMISSION_CALL);
				}
			}
		}
	}
	
	public void mmClickHandler(View v) {
		// Only the home button is handled; it finishes this screen, returning to whatever launched
		// it.
		if (v.getId() == R.id.down_navi_home_btn) {
			finish();
		}
	}
}
