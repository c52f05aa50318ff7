// Stand-in for the Facebook SDK (needs Facebook's servers, so not used here): Facebook's login
// button, a plain button so layouts can inflate it.
package com.facebook.login.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class LoginButton extends Button {
    public LoginButton(Context context) {
        super(context);
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
