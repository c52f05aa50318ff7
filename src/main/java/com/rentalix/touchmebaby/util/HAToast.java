/*
 * Toast subclass that shows a message in the custom ha_toast_layout, vertically centred. Each
 * makeShow overload turns its input (a String, a CharSequence or a string resource id) into a
 * String. It stores the context, points toast at this instance, and calls initialize, which
 * renders the text as HTML, configures the toast and shows it at once.
 */
package com.rentalix.touchmebaby.util;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.rentalix.touchmebaby.R;

public class HAToast extends Toast {
    Context mContext;
    Toast toast;

    public HAToast(Context context) {
        super(context);
        mContext = context;
    }
    public void makeShow(Context context, String strMessage, int duration){
        mContext = context;
        // toast must be set before initialize, because setup and showToast call through it;
        // calling showToast before any makeShow finds it null.
        toast = this;
        initialize(strMessage, duration);

    }
    public void makeShow(Context context,CharSequence charSequenceMessage, int duration){
        mContext = context;
        toast = this;
        String strMessage = charSequenceMessage.toString();
        initialize(strMessage, duration);

    }
    public void makeShow(Context context,int res_message, int duration){
        mContext = context;
        toast = this;
        Resources res = context.getResources();
        String strMessage = res.getString(res_message);
        initialize(strMessage, duration);

    }

    private void initialize(String strMessage, int duration) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.ha_toast_layout,null);
        TextView tvMessages = (TextView)view.findViewById(R.id.tvMessages);

        // Newlines become <br> so they survive HTML parsing, e.g. "a\nb" shows on two lines. Every
        // "color=" substring is removed from the text.
        strMessage = strMessage.replace("\n","<br>").replace("color=","");

        // From API 24 the compact mode flag is passed; older versions use the one-argument
        // fromHtml.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tvMessages.setText(Html.fromHtml(strMessage, Html.FROM_HTML_MODE_COMPACT));
        } else {
            tvMessages.setText(Html.fromHtml(strMessage));
        }
        /*실제로 화면에 나타내기 위해 toast.show()를 호출하는 일*/
        setup(view, duration);
        showToast();
    }

    private void setup(View view, int duration){
        /*Gravity.CENTER_VERTICAL, 0, 0 => 세로 중앙의 위치에, offset 0*/
        toast.setGravity(Gravity.CENTER_VERTICAL,0,0);
        /*Toast 의 길이를 정한다. Toast.LENGTH_SHORT / Toast.LENGTH_LONG 두개가 있다.*/
        toast.setDuration(duration);
        /*Toast 가 나타나는 View를 세팅한다.*/
        toast.setView(view);
    }

    public void showToast() {
        /*토스트를 화면에 띄운다*/
        toast.show();
    }
}
