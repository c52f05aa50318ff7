/*
 * Scales pixel sizes laid out for a 480-pixel-wide design to the current screen, and trims or
 * splits TextView text to fit a pixel width. The constructor casts the context to Activity and
 * caches the default display's metrics in dm, which the int convertPixel and the list and menu
 * helpers read, so the context must be an Activity. textCutting2 stores its cut position in pos,
 * getPosition returns it, and getStrings calls the two in that order to break text into lines.
 */
package com.rentalix.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.widget.TextView;

public class HAUiUtility {
	
	private Context mCtx;
	private DisplayMetrics dm;
	
	private final int DPI_WVGA = 240;
	
    private final int DPI_HVGA = 160;
    
	private final int DPI_WXGA = 320;
	
	public HAUiUtility (Context context){
		mCtx = context;
		
		dm = new DisplayMetrics();
		Display display = ((Activity)mCtx).getWindowManager().getDefaultDisplay();
		display.getMetrics(dm);
	}
	


	/**
	 * Returns the screen width divided by 480 / size; for example, size 2 on a 720-pixel-wide
	 * screen gives 720 / 240 = 3.0.
	 */
	public float getRateSampledSize(float size) {
		int device_screen_width_pixel;
		float resize_width_pixel;
		
		device_screen_width_pixel = getCurrentDrawWidth();
		resize_width_pixel = 480 / size;
		
		return (float) device_screen_width_pixel / resize_width_pixel;
	}
    
    /**
     * Reads the application resources' metrics instead of the cached dm; only the width is
     * returned.
     */
    private int getCurrentDrawWidth() {
		Context context = mCtx.getApplicationContext();
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		
		int screen_width = dm.widthPixels;
		int screen_height = dm.heightPixels;
		
		return screen_width;
	}
	
	/**
	 * Densities 240 and 320 keep the value, 160 divides by 1.5 (30 becomes 20), and any other
	 * density yields 0.
	 */
	public int convertPixel(int pixel){
		int converted_pixel = pixel;
		
		switch (dm.densityDpi) {
			case DPI_WVGA: 
				converted_pixel = pixel;
				break;
				
			case DPI_HVGA:
				converted_pixel = (int) (pixel / 1.5f);
				break;
				
			case DPI_WXGA:
				converted_pixel = pixel;
				break;
				
			default:
				converted_pixel = 0;
				break;
		}
			
		return converted_pixel;
	}

	
	public static int convertPixel(Context context, int size){
		// The size is divided by 1.5 before being treated as dp, so 30 becomes 20dp, which is 40
		// pixels at a density factor of 2.
		int converted_pixel = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size / 1.5f, context.getResources().getDisplayMetrics());
		
		return converted_pixel;
	}
	
	
	/**
	 * Same mapping as the int version, but display metrics are read again on each call and the
	 * fraction is kept.
	 */
	public float convertPixel(float pixel){
		float converted_pixel = pixel;
		DisplayMetrics dm = new DisplayMetrics();
		Display display = ((Activity)mCtx).getWindowManager().getDefaultDisplay();
		display.getMetrics(dm);
		
		switch (dm.densityDpi) {
			case DPI_WVGA: 
				converted_pixel = pixel;
				break;
				
			case DPI_HVGA:
				converted_pixel = pixel / 1.5f;
				break;
				
			case DPI_WXGA:
				converted_pixel = pixel;
				break;
				
			default:
				converted_pixel = 0;
				break;
		}
		return converted_pixel;
	}
	
	public boolean textCutting(TextView tv, int padding_pixel) {
		Rect bounds = new Rect();
		int cut_count = 0;
		boolean result = false;
		
		// text의 가로 길이 계산
		String text = tv.getText().toString();
		int textLength = text.length();
		TextPaint textPaint = tv.getPaint();
		textPaint.getTextBounds(text, 0, textLength, bounds);
		
		int text_width = bounds.width();
		
		//padding만큼 배열에서 새로 짜른다.
		if (text_width > padding_pixel) {
			result = true;
			
			// Drops one trailing character per pass and measures again until the prefix fits
			// within padding_pixel.
			while (text_width > padding_pixel) {
				cut_count += 1;
				
				textPaint.getTextBounds(text, 0, textLength - cut_count, bounds);
				
				text_width = bounds.width();
			}
			
			tv.setText(text.substring(0, textLength - cut_count));
		}
		
		return result;
	}
	
	private int pos = 0;
	public boolean textCutting2(TextView tv, int padding_pixel) {
		Rect bounds = new Rect();
		int cut_count = 0;
		boolean result = false;
		// Reset so that getPosition reports 0 when the text already fits and no cut happens.
		pos = 0;
		
		// text의 가로 길이 계산
		String text = tv.getText().toString();
		int textLength = text.length();
		TextPaint textPaint = tv.getPaint();
		textPaint.getTextBounds(text, 0, textLength, bounds);
		
		int text_width = bounds.width();
		
		//padding만큼 배열에서 새로 짜른다.
		if (text_width > padding_pixel) {
			result = true;
			
			while (text_width > padding_pixel) {
				cut_count += 1;
				
				textPaint.getTextBounds(text, 0, textLength - cut_count, bounds);
				
				text_width = bounds.width();
			}
			
			pos = textLength - cut_count;
			
			tv.setText(text.substring(0, pos));
		}
		
		return result;
	}
	
	public int getPosition() {
		return pos;
	}
	
	public int getTextWidth(TextView tv) {
		Rect bounds = new Rect();
		// text의 가로 길이 계산
		String text = tv.getText().toString();
		int textLength = text.length();
		TextPaint textPaint = tv.getPaint();
		textPaint.getTextBounds(text, 0, textLength, bounds);
		
		int text_width = bounds.width();
		
		return text_width;
	}
	
	/**
	 * Splits text into lines no wider than width, measured with tv's paint; tv's text is
	 * overwritten on each pass and ends up holding the last remainder.
	 */
	public String[] getStrings(TextView tv, String text, int width) {
		String result_text = "";
		tv.setText(text);
		
		while (textCutting2(tv, width)) {
			int pos = getPosition();
			// Forcing at least one character keeps the remainder shrinking, so the loop cannot
			// repeat on the same text.
			if (pos == 0) {
				pos = 1;
			}
			int newline = text.indexOf("\n");
			String sttText = "";
			
			// A line break after index 0 that lies before pos ends the line there, and that break
			// is skipped; for example, with "ab\ncdef" and pos 5 the line is "ab" and the rest is
			// "cdef". Otherwise newline is cleared so the step below cuts at pos.
			if (newline > 0) {
				if (pos > newline) {
					sttText = text.substring(0, newline);
				} else {
					sttText = text.substring(0, pos);
					newline = 0;
				}
			} else {
				sttText = text.substring(0, pos);
			}
			
			result_text += sttText + "\n";
			
			if (newline > 0) {
				if (pos > newline) {
					text = text.substring(newline + 1, text.length());
				} else {
					text = text.substring(pos, text.length());
				}
			} else {
				text = text.substring(pos, text.length());
			}
			
			tv.setText(text);
		}
		
		// The final remainder fits and is appended; split also breaks it at any line breaks still
		// inside it.
		result_text += text;
		
		return result_text.split("\n");
	}
	
	public Bitmap decodingImage(int ImageResource){

		Options op = new Options();
		// Decodes at a quarter of each dimension, then scales to a fixed 113 by 88 pixels.
		op.inSampleSize = 4;
		Bitmap imageBitmap = BitmapFactory.decodeResource(mCtx.getResources(), ImageResource, op);
		Bitmap resized = Bitmap.createScaledBitmap(imageBitmap, 113, 88, true);
		return resized;

	}
	
	public int convertListHeight(int pixel){
		
		int converted_pixel = 0;
		
		// On screens at least 800 pixels wide, 97 maps to 69 and 15 or 20 map to 0 before density
		// conversion.
		if (dm.widthPixels >= 800) {
			if (pixel == 97) {
				converted_pixel = 69;
			} else if (pixel == 15 || pixel == 20){
				converted_pixel = 0;
			} else {
				converted_pixel = pixel;
			}
			return convertPixel(converted_pixel);
		}
		
		return convertPixel(pixel);
	}

	public int convertListWidthFill(int pixel){
		return convertPixel(dm.widthPixels - pixel);
	}
	
	public int convertListWidth(int pixel){
		// The result comes from the screen width minus (480 - pixel); for example, pixel 400 on a
		// 720-pixel-wide screen gives 640 before conversion.
		int padding_pixel = 480 - pixel;
		
		return convertListWidthFill(padding_pixel);
	}
	
	public int convertMenuPixel(int pixel){
		if (dm.widthPixels >= 800) {
			// Scales by width / 480, multiplying first in integers; 60 on an 800-pixel-wide screen
			// becomes 100.
			return convertPixel(dm.widthPixels * pixel / 480);
		}
		return convertPixel(pixel);
	}
	
	public int convertMenuMovePixel(int pixel) {
		// Integer division, so a zero argument throws ArithmeticException.
		return dm.widthPixels / pixel;
	}
	
	public String convertMenuBarImg(String img_name) {
		if (dm.widthPixels >= 800) {
			// Wide screens use the name with "_h" appended.
			img_name += "_h";
		}
		
		return img_name;
	}
	
	public static int getDisplayWidth(Context applicationContext) {
		DisplayMetrics dm = new DisplayMetrics();
		// The argument is cast to Activity, so an application context fails here.
		Display display = ((Activity)applicationContext).getWindowManager().getDefaultDisplay();
		display.getMetrics(dm);
		
		return dm.widthPixels;
	}
	
    public int getOrientation() {
        return ((Activity)mCtx).getWindowManager().getDefaultDisplay().getOrientation();
    }
}
