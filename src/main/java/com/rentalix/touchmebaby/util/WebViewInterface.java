/*
 * Bridges JavaScript in a WebView to its host Activity. Methods marked @JavascriptInterface let
 * page scripts open native screens and external links, share text, log analytics, publish PDFs or
 * finish the Activity. The Activity and WebView given to the constructor are held and used by
 * every call. Results go back to the page by loading a javascript: URL, as checkPdfPub does with
 * the diary count. Work that touches views is moved to the UI thread, because bridge calls arrive
 * on a WebView background thread.
 */
package com.rentalix.touchmebaby.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.rentalix.touchmebaby.DiaryCalendarActivity;
import com.rentalix.touchmebaby.DiaryMainActivity;
import com.rentalix.touchmebaby.DiaryWriteActivity;
import com.rentalix.touchmebaby.FriendsActivity;
import com.rentalix.touchmebaby.database.DiaryDBHelper;
import com.rentalix.touchmebaby.member.SignInActivity;

import java.net.URLDecoder;

public class WebViewInterface {

	Activity mContext;
	WebView mAppView;
	Intent mIntent;
	String strUrlParams;
	boolean isFirstPage = true;
	String mAgentStr;

	public WebViewInterface(Activity context, WebView view) {
		this.mAppView = view;
		this.mContext = context;
		// Read once at construction; sendPdfPub passes this stored user agent on.
		mAgentStr = view.getSettings().getUserAgentString();
	}

	public String getStrUrlParams() {
		return strUrlParams;
	}

	public void setStrUrlParams(String strUrlParams) {
		this.strUrlParams = strUrlParams;
	}

	@JavascriptInterface
	public void setIntent(Intent intent) {
		this.mIntent = intent;
	}

	@JavascriptInterface
	public void setBanner(final String on) {
		// Moved to the UI thread because the bridge call runs on a background thread.
		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				((FriendsActivity)mContext).setBanner(on);
			}
		});
	}

	@JavascriptInterface
	public void setLogin() {
		//웹에서 로그인버튼 클릭시 로컬 로그인 화면으로 이동
		Intent intent = new Intent(mContext, SignInActivity.class);
		// Marks the sign-in screen as opened from the web page.
		intent.putExtra("signType", "web");
		mContext.startActivity(intent);
		// The current screen closes after sign-in starts, so going back does not return to it.
		finishActivity();
	}

	@JavascriptInterface
	public void bannerClick(String strUrl) {
		// These are substring tests: any URL containing "http" (https too) opens externally. Only
		// otherwise does a URL containing "app" open FriendsActivity.
		if(strUrl.contains("http")){
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(strUrl));
			mContext.startActivity(i);
		}else if(strUrl.contains("app")) {
			Intent i = new Intent(mContext, FriendsActivity.class);
			String strUrlVal = "";
			if (strUrl.contains("momstalk")) {
				strUrlVal = strUrl.substring(strUrl.indexOf("momstalk"), strUrl.length()).replaceAll("momstalk/", "");
				i.putExtra("URL", "FRIENDS_MAIN");
			} else if (strUrl.contains("smartmom")) {
				strUrlVal = strUrl.substring(strUrl.indexOf("smartmom"), strUrl.length()).replaceAll("smartmom/", "");
				i.putExtra("URL", "SMART_MAIN");
			}

			// If neither keyword matches, strUrlVal stays empty and no "URL" extra is set.
			i.putExtra("strUrlVal", strUrlVal);
			mContext.startActivity(i);
		}
	}

	@JavascriptInterface
	public void finishActivity(){
		try {
			mContext.finish();
		} catch (Exception e) {
		}
	}

	@JavascriptInterface
	public void setFirstPage(boolean isNext){
		try {
			isFirstPage = isNext;
		} catch (Exception e) {
		}
	}

	@JavascriptInterface
	public void moveToUrl(String url){
		String tUrl = "";
		try {
			// If decoding fails, tUrl stays empty and that empty string is passed to MoveUri.
			tUrl = URLDecoder.decode(url,"utf-8");
		} catch (Exception e) {
		}

		final String tUrl1 = tUrl;
		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A result of 0 closes this screen with result code 9 for the caller.
				if(MoveUri.parseURI(mContext,tUrl1)==0){
					mContext.setResult(9);
					mContext.finish();
				}
			}
		});
	}

	@JavascriptInterface
	public void setScreen(String url) {
		AnalyticsUtil an = new AnalyticsUtil(mContext);
		an.setScreen(url);
	}

	@JavascriptInterface
	public void setEvent(String category, String action) {
		AnalyticsUtil an = new AnalyticsUtil(mContext);
		an.setEvent(category, action);
	}

	@JavascriptInterface
	public void sendPdfPub(String stringdate) {
		PdfPubUtil pdfPublish = new PdfPubUtil(mContext, mAppView);
		pdfPublish.doApplyPDF(mAgentStr, stringdate);
	}

	@JavascriptInterface
	public void checkPdfPub(String stringdate) {
		// -1 is sent to the page when the database lookup throws.
		int renew_diarycnt = -1;
		try {
			DiaryDBHelper diaryDBHelper = new DiaryDBHelper(
					mContext);
			int showBabyID = Util.getShowBabyID(mContext);
			renew_diarycnt = diaryDBHelper
					.getDiaryCountByDay(stringdate, showBabyID);
		} catch (Exception e) {
			L.d("diarycount", e.getMessage());
		}
		final int diarycnt = renew_diarycnt;
		// Posted to the WebView because loadUrl must run on the UI thread; the page's
		// setForLimitCount receives the count.
		mAppView.post(new Runnable() {
			@Override
			public void run() {
				mAppView.loadUrl("javascript:setForLimitCount(" + diarycnt + ");");
			}
		});
	}

	@JavascriptInterface
	public void shareMessage(String title, String message) {
		ShareUtil.shareWithMessage(mContext, title, message);
	}

	@JavascriptInterface
	public void openAppMenu(String menu) {
		// Null or empty names return here; unknown names leave intent null, so nothing starts.
		if (TextUtils.isEmpty(menu)) {
			return;
		}

		Intent intent = null;
		if (TextUtils.equals(menu, "DIARYVIEW")) {
			intent = new Intent(mContext, DiaryMainActivity.class);
		} else if (TextUtils.equals(menu, "DIARYWRITE")) {
			intent = new Intent(mContext, DiaryWriteActivity.class);
		} else if (TextUtils.equals(menu, "CALENDAR")) {
			intent = new Intent(mContext, DiaryCalendarActivity.class);
		}
		if (intent != null) {
			mContext.startActivity(intent);
		}
	}
}
