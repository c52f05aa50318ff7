/*
 * Shows the app information screen under a custom action-bar title, with the baby-name slot set to
 * "Guide". Its buttons open a suggestion screen, the store listing, app sharing and a blog link.
 * getUserInfomation builds a text block with the OS release, device model, app version and market
 * type.
 */
package com.rentalix.touchmebaby;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.rentalix.touchmebaby.util.AnalyticsUtil;
import com.rentalix.touchmebaby.util.Common;
import com.rentalix.touchmebaby.util.ShareUtil;

public class InfoActivity extends AppCompatActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.information);
		
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.toolbar);		
		View actionBarView = actionBar.getCustomView();	
		
		TextView tbTitle 	= (TextView) actionBarView.findViewById(R.id.tbTitle);
		tbTitle.setText(getResources().getString(R.string.scr_title_info));
		
		TextView tbBabyName	= (TextView) actionBarView.findViewById(R.id.tbBabyName);
		tbBabyName.setText("Guide");
		
		new AnalyticsUtil(this).setScreen();
	}
	
	@SuppressLint("NonConstantResourceId")
	public void btnClickHandler(View v) {
		if ( v.getId() == R.id.info_btn_sendmail ) {
			Intent intent = new Intent(InfoActivity.this, SuggestActivity.class);
			startActivity(intent);
		}
		else if ( v.getId() == R.id.info_btn_rateapp ) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// The market scheme opens the store listing for this package id. If no app handles it,
			// the ActivityNotFoundException is caught and the tap does nothing.
			intent.setData(Uri.parse("market://details?id=" + this.getPackageName() ));
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				// no store app installed; nothing to open
			}
		}
		else if ( v.getId() == R.id.info_btn_shareapp ) {
			ShareUtil.shareApp(this);
		}
		else if ( v.getId() == R.id.info_btn_openblog ) {
			// The blog address comes from a string resource rather than being built here.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.open_blog_uri)));
			startActivity(intent);
		}
	}

	public void mmClickHandler(View v) {
		if (v.getId() == R.id.down_navi_home_btn) {
			finish();
		}
	}
	
	/**
	 * The version name falls back to "Not Found" when the package lookup fails. The block starts
	 * with three newlines, leaving blank lines above the device details.
	 */
	public String getUserInfomation() {
		String android_os_version 	= Build.VERSION.RELEASE;
		String android_os_name    	= Build.MODEL;
		String android_app_version 	= "Not Found";
		
		try {
			android_app_version = getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// keep "Not Found"
		}
		
		// strTarget is empty only for the package id com.rentalix.touchmebaby; any other id gets
		// the label "Free".
		String strTarget = this.getPackageName().equals("com.rentalix.touchmebaby") ? "" : "Free";
		
		// mMarketType is an enum, and its constant name fills the Market line.
		return String.format("\n\n\n- Android %s\n- %s\n- All that Baby %s %s \n- Market : %s\n", android_os_version, android_os_name, strTarget, android_app_version, Common.mMarketType.name());
	}
}
