/*
 * Shows a popup dialog with a message, OK and cancel buttons, a hidden progress bar and an ad
 * container that starts hidden. onCreate inflates the layout and looks up the views, so every
 * setter that touches a view needs it to have run first. Until setOnClickListener replaces the
 * handler, both buttons dismiss the dialog through onClick. To show an ad, call setAdRequest, then
 * createBanner, then setAdListener. setAdListener throws a NullPointerException if createBanner
 * has not yet built the AdView.
 */
package com.rentalix.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.rentalix.common.HAPopupDialog;
import com.rentalix.touchmebaby.R;

public class ADDialogPopupWindow extends HAPopupDialog implements 
		View.OnClickListener {
	private ViewGroup root;
	protected Button But_common_ok;	
	protected Button But_common_cancel;
	protected ProgressBar Progress_Check;
	private TextView tvMsg;
	private String msg ;
	
	protected AdView mAdViewCommonDialog;
	protected LinearLayout mAdViewLayout;
	private AdRequest adRequest;
	
	protected TextView TV_common_content;
	protected Typeface font;
	
	@Override
	protected void onCreate() {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Inflated with a null parent, so the layout params come from the dialog's content view
		// rather than a parent group.
		root = (ViewGroup) inflater.inflate(R.layout.ad_dialog_common, null);
		setContentView(root);
		mAdViewLayout = ((LinearLayout) root.findViewById(R.id.adViewCommonDialog));

		Progress_Check = (ProgressBar) root.findViewById(R.id.Progress_Check);
		Progress_Check.setVisibility(View.GONE);
		
		TV_common_content = (TextView) root.findViewById(R.id.TV_common_content);
		
		
		// This is the same view id as TV_common_content, so setMessage writes into the view that
		// subclasses see under that field.
		tvMsg = (TextView) root.findViewById(R.id.TV_common_content);
		But_common_ok = (Button)root.findViewById(R.id.But_common_ok);
		But_common_cancel = (Button)root.findViewById(R.id.But_common_cancel);
	
		But_common_ok.setOnClickListener(this);
		But_common_cancel.setOnClickListener(this);
		
		mAdViewLayout.setVisibility(View.GONE);
	}
	
	/**
	 * Each call builds a new medium-rectangle AdView, loads it with the request stored by
	 * setAdRequest and appends it to the container, so repeated calls stack several banners.
	 */
	public void createBanner(String ad_id){
		mAdViewLayout.setVisibility(View.VISIBLE);
		mAdViewCommonDialog = new AdView(context);
		mAdViewCommonDialog.setAdSize(AdSize.MEDIUM_RECTANGLE);
		mAdViewCommonDialog.setAdUnitId(ad_id);
		mAdViewCommonDialog.loadAd(adRequest);
		mAdViewLayout.addView(mAdViewCommonDialog);
	}
	
	public void setAdListener(AdListener listener){
		mAdViewCommonDialog.setAdListener(listener);
		
	}

	public void setFont(Typeface font) {
		this.font = font;
	}
	
	public void setAdRequest(AdRequest adRequest){
		this.adRequest = adRequest;
	}

	public ADDialogPopupWindow(Context context) {
		super(context);
	}
	
	public ADDialogPopupWindow(Context context, Boolean growPopUp) {
		super(context, growPopUp);
	}
	
	/**
	 * Replaces this dialog as the buttons' listener, so the default dismiss in onClick no longer
	 * runs unless the new listeners dismiss the dialog themselves.
	 */
	public void setOnClickListener(View.OnClickListener okButton, View.OnClickListener cancelButton){
		But_common_ok.setOnClickListener(okButton);
		But_common_cancel.setOnClickListener(cancelButton);
	}

	public void setMessage(String msg){
		tvMsg.setText(msg);
	}
	
	/**
	 * Only the cancel button's label changes; the OK label keeps its layout value.
	 */
	public void setCancelText(String msg){
		But_common_cancel.setText(msg);
	}

	@Override
	public void onClick(View v) {
		
		// Both ids lead to the same dismiss; clicks from any other view are ignored.
		if(v.getId() == R.id.But_common_ok){

			dismiss();
		}else if(v.getId() == R.id.But_common_cancel){

			dismiss();
		}
	}
}
