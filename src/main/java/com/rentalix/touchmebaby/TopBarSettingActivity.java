/*
 * Lets the user choose a status-bar icon and a background color for the current baby's
 * notification, and previews both before saving. onCreate fills the preview with the baby's name,
 * age counts and profile photo. When no birthday is stored, it uses sample text in Korean or
 * English instead. onResume reselects the stored icon and color through the same helpers a tap
 * uses, so the highlight, the preview and the pending iconStr and bgStr start from the saved
 * values whenever those match a known key. The save button persists the two tags for
 * Common.giShowBabyID and then shows the notification again.
 */
package com.rentalix.touchmebaby;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.rentalix.touchmebaby.util.AnalyticsUtil;
import com.rentalix.touchmebaby.util.BirthCountItem;
import com.rentalix.touchmebaby.util.Common;
import com.rentalix.touchmebaby.util.CustomNotification;
import com.rentalix.touchmebaby.util.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class TopBarSettingActivity extends AppCompatActivity {

    /**
     * The activity itself, used as the context for helper and analytics calls made from the click
     * handlers.
     */
    Context mCtx;

    /**
     * Tag strings of the selected icon and background swatch. Only setIconBG and setColorSrc set
     * them, and save writes them out.
     */
    String iconStr,bgStr;

    ImageView ivStatusIcon;
    LinearLayout ll_customBackground;
    ImageView ivCustomNoti;
    TextView tvCustomNotiTitle, tvCustomNotiContents;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_top_bar_setting);
        mCtx = this;

        // 액션바에 타이틀 넣기
        ActionBar ab = getSupportActionBar();
        // Swaps the default title for the custom toolbar layout. Its two text views receive the
        // screen title and the baby's name followed by a suffix string.
        ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        ab.setCustomView(R.layout.toolbar);
        TextView title =  (TextView)ab.getCustomView().findViewById(R.id.tbTitle);
        title.setText(getResources().getString(R.string.scr_title_topbar));
        TextView babyname =  (TextView)ab.getCustomView().findViewById(R.id.tbBabyName);
        babyname.setText(Util.getBabyname(this) + getResources().getString(R.string.scr_title_name_addstr));
        AnalyticsUtil analytics = new AnalyticsUtil(this);
        analytics.setScreen();

        ivStatusIcon = (ImageView)findViewById(R.id.iv_topbar_status);
        ivCustomNoti = (ImageView)findViewById(R.id.ivCustomNoti);
        tvCustomNotiTitle = (TextView)findViewById(R.id.tvCustomNotiTitle);
        tvCustomNotiContents = (TextView)findViewById(R.id.tvCustomNotiContents);
        ll_customBackground = (LinearLayout)findViewById(R.id.ll_customBackground);


        // Stays null when no birthday is stored, which sends the preview to the sample-text branch
        // below.
        BirthCountItem birthcnt = null;
        if(!TextUtils.isEmpty(Util.getBabyBirthDay(mCtx))){
            birthcnt = Util.getBirthCountAge(mCtx);
        }
        // Only the language code picks the format. "ko" shows the Korean age with the standard age
        // in parentheses, and any other language shows the standard age alone.
        String appLocale = mCtx.getResources().getConfiguration().locale.getLanguage();

        // 미리보기 셋팅
        Spanned str1 = null;
        Spanned str2 = null;
        String name = "";

        if(birthcnt == null){

            if(appLocale.equalsIgnoreCase("ko")) {
                name = "김하늘";
                str1 = Util.fromHTML("2살(만 1세)");
                str2 = Util.fromHTML("370 일　52주 2일　12개월 3일 째");
            }
            else {
                name = "Cindy";
                str1 = Util.fromHTML("1 Years old");
                str2 = Util.fromHTML("370 Days　52 Weeks 2Days　12 Months");
            }
        }
        else{
            if(appLocale.equalsIgnoreCase("ko")) {
                str1 = Util.fromHTML(birthcnt.getKrAge() +"(" + birthcnt.getStdAge() +")");
                str2 = Util.fromHTML(  birthcnt.getDayCount() + "　" + birthcnt.getWeekCount() + "　"  + birthcnt.getMonthCount());
            }
            else{
                str1 = Util.fromHTML(birthcnt.getStdAge());
                str2 = Util.fromHTML(  birthcnt.getDayCount() + "　" + birthcnt.getWeekCount() + "　"  + birthcnt.getMonthCount());
            }

            name = Util.getBabyname(this);
        }

        // A full-width space separates the name from the age, the same layout save builds for the
        // real notification title.
        tvCustomNotiTitle.setText(Util.fromHTML(name + "　" + str1.toString()));
        tvCustomNotiContents.setText(str2);

        File f = getProfilePhotoByBabyID(Common.giShowBabyID);
        if(f.exists()) {

            Bitmap bm = null;
            try (FileInputStream fis = new FileInputStream(f)) {
                BitmapFactory.Options options = new BitmapFactory.Options(); options.inPurgeable = true;
                // The decoded photo is clipped to rounded corners with radius 120 before it is
                // displayed.
                bm = Util.getRoundedCornerBitmap(BitmapFactory.decodeStream(fis, null, options), 120);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // If opening or reading the file threw, bm is still null here and the preview shows no
            // image.
            ivCustomNoti.setImageBitmap(bm);
        }else{
            ivCustomNoti.setImageResource(R.drawable.noti_icon_1_toimg);
        }

    }

    @Override
    protected void onResume() {
        // Runs after onCreate and on every return to this screen, so any unsaved tap selection is
        // replaced by the stored icon and color. The icon is restored before the color.
        setPrefIcon(mCtx);
        setPrefBGColor(mCtx);
        super.onResume();
    }

    /**
     * Baby id 0 maps to profile_photo.jpg, and any other id is appended to the name. For example,
     * id 3 gives profile_photo3.jpg in the app data directory.
     */
    private File getProfilePhotoByBabyID(int id){
        if(id == 0){
            return new File(getApplicationInfo().dataDir + "/profile_photo.jpg");
        }else{
            return new File(getApplicationInfo().dataDir + "/profile_photo" + id + ".jpg");
        }
    }

    public void mmClickIcon(View v){
        AnalyticsUtil analytics = new AnalyticsUtil(mCtx);
        analytics.setEvent("상단바설정", "아이콘바꾸기");
        // The tapped view must be an ImageView holding a BitmapDrawable, or the cast throws.
        // setIconBG repeats this copy and also records the selection.
        BitmapDrawable drawable = (BitmapDrawable) ((ImageView) v).getDrawable();
        ivStatusIcon.setImageBitmap(drawable.getBitmap());

        setIconBG(v);
    }
    /**
     * Clears the highlight on all fourteen icon views, then marks v, so one icon appears selected.
     * The tag of v becomes iconStr, and it must equal a key in setPrefIcon for the saved choice to
     * be restored later.
     */
    private void setIconBG(View v){

        View iv = findViewById(R.id.iv_noti_icon_1);
        iv.setBackgroundResource(android.R.color.transparent);
        iv = findViewById(R.id.iv_noti_icon_1_1);
        iv.setBackgroundResource(android.R.color.transparent);
        iv = findViewById(R.id.iv_noti_icon_1_2);
        iv.setBackgroundResource(android.R.color.transparent);
        iv = findViewById(R.id.iv_noti_icon_1_3);
        iv.setBackgroundResource(android.R.color.transparent);
        iv = findViewById(R.id.iv_noti_icon_2);
        iv.setBackgroundResource(android.R.color.transparent);
        iv = findViewById(R.id.iv_noti_icon_3);
        iv.setBackgroundResource(android.R.color.transparent);
        iv = findViewById(R.id.iv_noti_icon_4);
        iv.setBackgroundResource(android.R.color.transparent);
        iv = findViewById(R.id.iv_noti_icon_5);
        iv.setBackgroundResource(android.R.color.transparent);
        iv = findViewById(R.id.iv_noti_icon_6);
        iv.setBackgroundResource(android.R.color.transparent);
        iv = findViewById(R.id.iv_noti_icon_7);
        iv.setBackgroundResource(android.R.color.transparent);
        iv = findViewById(R.id.iv_noti_icon_8);
        iv.setBackgroundResource(android.R.color.transparent);
        iv = findViewById(R.id.iv_noti_icon_9);
        iv.setBackgroundResource(android.R.color.transparent);
        iv = findViewById(R.id.iv_noti_icon_10);
        iv.setBackgroundResource(android.R.color.transparent);
        iv = findViewById(R.id.iv_noti_icon_11);
        iv.setBackgroundResource(android.R.color.transparent);

        // The highlight is drawn as the background, while the icon itself remains the image of the
        // view.
        v.setBackgroundResource(R.drawable.ab_transparent_babytheme);
        BitmapDrawable drawable = (BitmapDrawable) ((ImageView) v).getDrawable();
        ivStatusIcon.setImageBitmap(drawable.getBitmap());
        iconStr = v.getTag().toString();
    }

    public void mmClickBG(View v){

        // The swatch's own background appears at once, and then setColorSrc replaces it with the
        // color resource mapped from the tag.
        ll_customBackground.setBackground(v.getBackground());
        setColorSrc(v);
    }

    /**
     * Follows the pattern of setIconBG for the seven background swatches. The check image moves to
     * v, tags "1" to "7" select colorTopBar_1 to colorTopBar_7, and the tag is kept in bgStr.
     */
    private void setColorSrc(View v) {
        ImageView iv = (ImageView)findViewById(R.id.iv_noti_bg_1);
        iv.setImageResource(android.R.color.transparent);
        iv = (ImageView)findViewById(R.id.iv_noti_bg_2);
        iv.setImageResource(android.R.color.transparent);
        iv = (ImageView)findViewById(R.id.iv_noti_bg_3);
        iv.setImageResource(android.R.color.transparent);
        iv = (ImageView)findViewById(R.id.iv_noti_bg_4);
        iv.setImageResource(android.R.color.transparent);
        iv = (ImageView)findViewById(R.id.iv_noti_bg_5);
        iv.setImageResource(android.R.color.transparent);
        iv = (ImageView)findViewById(R.id.iv_noti_bg_6);
        iv.setImageResource(android.R.color.transparent);
        iv = (ImageView)findViewById(R.id.iv_noti_bg_7);
        iv.setImageResource(android.R.color.transparent);

        iv = (ImageView)v;
        // The check mark is set as the image, leaving the swatch color in its background
        // untouched.
        iv.setImageResource(R.drawable.btn_check_buttonless_off);

        int color = -1;
        switch(v.getTag().toString()) {
            case "1": color = R.color.colorTopBar_1; break;
            case "2": color = R.color.colorTopBar_2; break;
            case "3": color = R.color.colorTopBar_3; break;
            case "4": color = R.color.colorTopBar_4; break;
            case "5": color = R.color.colorTopBar_5; break;
            case "6": color = R.color.colorTopBar_6; break;
            case "7": color = R.color.colorTopBar_7; break;
        }
        ll_customBackground.setBackgroundResource(color);

        // These tags are the same keys setPrefBGColor reads back, so a saved "4" restores
        // iv_noti_bg_4 on the next resume.
        bgStr = v.getTag().toString();

        AnalyticsUtil analytics = new AnalyticsUtil(mCtx);
        analytics.setEvent("상단바설정", "배경색 바꾸기-" + v.getTag().toString());
    }

    /**
     * Stores the pending tags for the baby being shown, then rebuilds both notification lines from
     * the current birth counts in the same layout as the preview.
     */
    public void save(){
        AnalyticsUtil analytics = new AnalyticsUtil(mCtx);
        analytics.setEvent("상단바설정", "설정 저장하기");

        // If neither selection helper has run since the activity started, iconStr or bgStr are
        // still null when they are written here.
        Util.setBabyTopBarStyle(mCtx, Common.giShowBabyID, iconStr, bgStr);

        BirthCountItem birthcnt = Util.getBirthCountAge(mCtx);

        Spanned str1 = null;
        Spanned str2 = null;
        final String appLocale = mCtx.getResources().getConfiguration().locale.getLanguage();
        if(appLocale.equalsIgnoreCase("ko")) {
            // Korean text puts the name, the Korean age and the standard age in parentheses on the
            // first line. Other locales put only the name and the standard age.
            str1 = Util.fromHTML(Util.getBabyname(mCtx) + "　" + birthcnt.getKrAge() +"(" + birthcnt.getStdAge() +")");
        }else{
            str1 = Util.fromHTML(Util.getBabyname(mCtx) + "　" + birthcnt.getStdAge());
        }
        str2 = Util.fromHTML(  birthcnt.getDayCount() + "　" + birthcnt.getWeekCount() + "　"  + birthcnt.getMonthCount());
        // Shows the notification for the current baby with the two text lines built above.
        CustomNotification noti = new CustomNotification(mCtx);
        noti.showWidget(mCtx, Common.giShowBabyID, str1, str2);
    }

    /**
     * The home button leaves without saving. The save button persists the choice and shows the
     * notification before closing.
     */
    public void mmClickHandler(View v){
        if(v.getId() == R.id.down_navi_home_btn){
            finish();
        }
        else if(v.getId() == R.id.down_navi_save_btn){
            save();
            finish();
        }
    }

    /**
     * Maps the stored icon key to its view. An unknown or empty key leaves id at -1, and since
     * generated view ids are positive, the check below then skips the selection.
     */
    private void setPrefIcon(Context ctx){
        String strIcon = Util.getBabyTopBarIcon(ctx);
        int id = -1;
        switch(strIcon){
            case "1": id = R.id.iv_noti_icon_1; break;
            case "1_1": id = R.id.iv_noti_icon_1_1; break;
            case "1_2": id = R.id.iv_noti_icon_1_2; break;
            case "1_3": id = R.id.iv_noti_icon_1_3; break;
            case "2": id = R.id.iv_noti_icon_2; break;
            case "3": id = R.id.iv_noti_icon_3; break;
            case "4": id = R.id.iv_noti_icon_4; break;
            case "5": id = R.id.iv_noti_icon_5; break;
            case "6": id = R.id.iv_noti_icon_6; break;
            case "7": id = R.id.iv_noti_icon_7; break;
            case "8": id = R.id.iv_noti_icon_8; break;
            case "9": id = R.id.iv_noti_icon_9; break;
            case "10": id = R.id.iv_noti_icon_10; break;
            case "11": id = R.id.iv_noti_icon_11; break;
        }
        AnalyticsUtil analytics = new AnalyticsUtil(mCtx);
        // Logged with the stored key on every resume, not only when the user taps.
        analytics.setEvent("상단바설정", "아이콘 바꾸기-" + strIcon);

        if(id > 0)
            setIconBG(findViewById(id));
    }


    /**
     * Performs the same lookup for background keys "1" to "7". setColorSrc also sends an analytics
     * event each time it is reached from here.
     */
    private void setPrefBGColor(Context ctx){
        String strBG = Util.getBabyTopBarBg(ctx);
        int id = -1;
        switch(strBG){
            case "1": id = R.id.iv_noti_bg_1; break;
            case "2": id = R.id.iv_noti_bg_2; break;
            case "3": id = R.id.iv_noti_bg_3; break;
            case "4": id = R.id.iv_noti_bg_4; break;
            case "5": id = R.id.iv_noti_bg_5; break;
            case "6": id = R.id.iv_noti_bg_6; break;
            case "7": id = R.id.iv_noti_bg_7; break;
        }
        if(id > 0)
            setColorSrc(findViewById(id));
    }

}
