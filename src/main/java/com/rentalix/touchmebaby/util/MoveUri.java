package com.rentalix.touchmebaby.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

public class MoveUri {

    public static int parseURI(final Context mContext, String uri)
    {
    	// The context is checked before the string so that a null context always yields -1.
    	if(mContext == null)	return -1;
    	
    	try {
    		if(TextUtils.isEmpty(uri))	return -1;
    	} catch (Exception e) {
    		return -1;
		}
    	
		if( uri.startsWith("http:") || uri.startsWith("https:") || uri.startsWith("HTTP:") ||
    			uri.startsWith("HTTPS:"))
    	{
			Intent i = new Intent(Intent.ACTION_VIEW);
	    	i.setData(Uri.parse(uri));
	    	mContext.startActivity(i);
	    	
			return 1;
    	}
		else if( uri.startsWith("app:") || uri.startsWith("APP:") )
    	{
			if(uri.startsWith("app://carte"))
			{
				return 0;
			}
			else if(uri.startsWith("app://community"))
			{
				String ct="community";
				String post="";
				String cmt="";
				
				String arr[] = uri.split("://");
			
				try {
				    String mArr[] = arr[1].split("/");
				    ct = mArr[0];
				    post = mArr[1];
				    cmt = mArr[2];    						
				}
				catch(Exception e) {
				}
				if(!TextUtils.isEmpty(ct) && TextUtils.isEmpty(post))
				{
					return 0;
				}
				else if(!TextUtils.isEmpty(ct) && !TextUtils.isEmpty(post) && TextUtils.isEmpty(cmt))
				{
				    return 1;
				}
				else if(!TextUtils.isEmpty(ct) && !TextUtils.isEmpty(post) && !TextUtils.isEmpty(cmt))
				{
					try {
						// Post and comment numbers must be numeric
						Integer.parseInt(post);
						// A non-numeric value is caught below and the link falls through.
						Integer.parseInt(cmt);
					}
					catch(NumberFormatException e) {
					}
				}    						
			}
		}
		else if(uri.startsWith("app://channel"))
		{
			return 0;
		}
		else if(uri.startsWith("app://kakaotalk"))
		{
			String arr[] = uri.split("app://");
			
			String message = "";
			try {
				// message is the text after "kakaotalk/", left empty when that part is absent.
				message = arr[1].split("kakaotalk/")[1];
			}
			catch(Exception e) {}
			
			SimpleProgress.dismiss();
			
			return 0;
		}
		else if(uri.startsWith("app://sms"))
		{
			String arr[] = uri.split("app://");
			
			String message = "";
			try {
				// message is the text after "sms/", left empty when absent.
				message = arr[1].split("sms/")[1];
			}
			catch(Exception e) {}
			
			try {
				// The message goes in as sms_body with the mms-sms type. A failure to start is
				// logged, and 0 is still returned.
				Intent smsIntent = new Intent(Intent.ACTION_VIEW);
				smsIntent.putExtra("sms_body", message);
				smsIntent.setType("vnd.android-dir/mms-sms");
				mContext.startActivity(smsIntent);															
			} catch (Exception e) {
				Log.d("MOVEURI", "can't get fragment manager");
				e.printStackTrace();
			}
			
			return 0;
		}
		else if(uri.startsWith("app://shop"))
		{
			return 1;
		}
		else if(uri.startsWith("app://extevent"))
		{
			String arr[] = uri.split("://");
			
			String productCode = "extevent";
			String url = "";
			
			try {
			    // productCode is the first path segment and url the second. A missing url leaves
			    // it empty, and the method returns 1 either way.
			    String mArr[] = arr[1].split("/");
			    productCode = mArr[0];
			    url = mArr[1];
			}
			catch(Exception e) {}
			
			if(!TextUtils.isEmpty(productCode) && !TextUtils.isEmpty(url))
			{
            	return 1;
			}
		}
		return 1;
    }
}
