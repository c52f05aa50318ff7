/*
 * Sends Firebase Analytics screen-view and item-view events named after the context that created
 * the object. The constructor stores that context's simple class name. setScreen() and
 * setEvent(name) pass it through getScreenName to get a display label. setScreen(customName) logs
 * the raw stored name or the given replacement.
 */
package com.rentalix.touchmebaby.util;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.analytics.FirebaseAnalytics;

public class AnalyticsUtil {
    private String TAG = AnalyticsUtil.class.getSimpleName();
    private Context ctx;
    private FirebaseAnalytics mFirebaseAnalytics;
    private String className;

    public AnalyticsUtil(Context ctx){
        this.ctx = ctx;

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(ctx);

        try {
            // getSimpleName has no package part, so the lastIndexOf step in getScreenName leaves
            // this name unchanged before mapping it.
            className = ctx.getClass().getSimpleName();
            className = className.trim();

        } catch (Exception e) {
            L.d(TAG, e.getMessage());
        }
    }

    //화면추적
    public void setScreen(String customName){
        // A non-empty customName replaces className for this call and for every later call on the
        // same object. Unlike setScreen(), the logged value skips getScreenName.
        if(!TextUtils.isEmpty(customName)){
            className = customName;
        }

        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, className);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
    }

    //화면추적
    public void setScreen(){
        String item_name = getScreenName(this.className);

        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, item_name);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
    }

    /**
     * Logs a view-item event with the given category and name; the one-argument form fills the
     * category from the mapped screen name.
     */
    public void setEvent(String categoryName, String name){
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, categoryName);
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, name);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);
    }

    //이벤트추적
    public void setEvent(String name){
        String item_category = getScreenName(className);
        setEvent(item_category, name);
    }

    /**
     * Keeps the text after the last dot, then maps known activity names to fixed labels; an
     * unknown name comes back as the stripped text. Example: "x.y.GrowthActivity" is cut to
     * "GrowthActivity" and mapped, while "FooActivity" is returned unchanged. str must not be
     * null.
     */
    public static String getScreenName(String str){
       String str2 = str.substring(str.lastIndexOf(".")+1);
       if(str2.equals("SplashActivity")) return "인트로";
       else if(str2.equals("MainActivity2")) return "메인";
       else if(str2.equals("RegisterChildActivity")) return "아기등록";
       else if(str2.equals("VaccineActivity2")) return "예방접종";
       else if(str2.equals("VaccineAddActivity")) return "예방접종-추가";

       else if(str2.equals("SleepingActivity")) return "수면체크";

       else if(str2.equals("SimpleLogActivity")) return  "기록보기";
       else if(str2.equals("InfoActivity")) return  "이용안내";

       else if(str2.equals("HistoryActivity")) return "기록보기-종류별보기";
       else if(str2.equals("HistoryTodayActivity")) return "기록보기-오늘기록";
       else if(str2.equals("DiaryCalendarActivity")) return "기록보기-달력보기";

       else if(str2.equals("GrowthActivity")) return "성장";
       else if(str2.equals("FeedingActivity2")) return "수유";

       else if(str2.equals("EmotionActivity")) return "감정";
       else if(str2.equals("VaccineActivity2")) return "예방접종";

       else if(str2.equals("EmergencyActivity")) return "응급도우미";

       else if(str2.equals("BirthdayEventActivity")) return "기념일";

       else if(str2.equals("DiaryWriteActivity")) return "일기쓰기";
       else if(str2.equals("DiaryMainActivity")) return "일기";

       else if(str2.equals("DefecationActivity")) return "배변";

       else if(str2.equals("BackupActivity")) return "백업";
       else if(str2.equals("ConfigActivity")||str2.equals("SettingsActivity")) return "설정";
       else if(str2.equals("SuggestActivity")) return "문의하기";
       else if(str2.equals("TopBarSettingActivity")) return "상단바설정";

       else if(str2.equals("FriendsActivity")) return "프렌즈커뮤니티";

       else if(str2.equals("SignInActivity")) return "로그인";
       else return str2;
    }
}
