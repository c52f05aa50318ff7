package com.rentalix.common;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;

/**
 * Base of the app's popup dialogs. The subclass builds its content in onCreate(), which runs
 * inside this constructor, so the popup's views can be used right after new and before show.
 * A subclass field initialiser runs after that and overwrites whatever onCreate assigned to the
 * field, so fields set in onCreate must be declared without one.
 */
public class HAPopupDialog extends Dialog {

	/**
	 * The context passed in, usually the activity; subclasses inflate through it.
	 */
	protected Context context;

	public HAPopupDialog(Context context) {
		this(context, false);
	}

	/**
	 * growPopUp makes the popup grow in from the centre when it appears.
	 */
	public HAPopupDialog(Context context, Boolean growPopUp) {
		// Transparent and not floating: the popup layouts fill the screen and draw their own card.
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		this.context = context;
		if (growPopUp) {
			getWindow().setWindowAnimations(android.R.style.Animation_Dialog);
		}
		onCreate();
	}

	/**
	 * Builds the content with setContentView. Called once, from the constructor.
	 */
	protected void onCreate() {
	}

	/**
	 * Shows the popup at x, y with the given size in pixels; a width or height of 0 fills the
	 * screen in that direction.
	 */
	public void show(int x, int y, int width, int height) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.gravity = Gravity.TOP | Gravity.LEFT;
		lp.x = x;
		lp.y = y;
		lp.width = (width == 0) ? ViewGroup.LayoutParams.MATCH_PARENT : width;
		lp.height = (height == 0) ? ViewGroup.LayoutParams.MATCH_PARENT : height;
		getWindow().setAttributes(lp);
		show();
	}

	/**
	 * Shows the popup wrapped around its content, centred over a dimmed screen.
	 */
	public void showWarp() {
		getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		getWindow().setGravity(Gravity.CENTER);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		show();
	}
}
