package com.rentalix.common;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * Base of the small popup menus shown next to a view. The subclass builds its content in
 * onCreate(), which runs inside this constructor. A touch outside the popup closes it.
 */
public class HAPopupWindow extends PopupWindow {

	/**
	 * The view the popup belongs to and is shown beside.
	 */
	protected View anchor;

	public HAPopupWindow(View anchor) {
		super(anchor.getContext());
		this.anchor = anchor;
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		// A background is what lets an outside touch dismiss the popup.
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		onCreate();
	}

	/**
	 * Builds the content with setContentView. Called once, from the constructor.
	 */
	protected void onCreate() {
	}

	/**
	 * Shows the popup below the anchor's left edge, moved by xOff and yOff pixels.
	 */
	public void showListEditPopup(int xOff, int yOff) {
		showAsDropDown(anchor, xOff, yOff);
	}
}
