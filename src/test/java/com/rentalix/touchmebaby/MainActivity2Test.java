/*
 * Exercises the home screen against the local server set up by AppHost. Seeded baby info and
 * activity-log rows must show up in the tiles. Back must pick its quit dialog by the ad
 * preferences in force at that moment. A notice and the new-post badge must show until they are
 * seen. Each test seeds tables and preferences first, then opens the screen through open(), which
 * runs the looper so that network answers and posted work land before the assertions. Every
 * controller opened is kept and torn down in tearDown.
 */
package com.rentalix.touchmebaby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.rentalix.common.Api;
import com.rentalix.common.MyResponse;
import com.rentalix.standin.StandInServer;
import com.rentalix.touchmebaby.database.ActivityLogDBHelper;
import com.rentalix.touchmebaby.database.MakeVaccineTable;
import com.rentalix.touchmebaby.util.Util;
import com.rentalix.ui.ADDialogPopupWindow;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivity2Test {

    /**
     * One minute in milliseconds, used to place log rows and the sleep start relative to now.
     */
    private static final long MINUTE = 60 * 1000L;

    private StandInServer server;
    private Application app;
    /**
     * Holds every controller that open() creates, so tearDown reaches each one even when a test
     * opens the screen twice.
     */
    private final List<ActivityController<MainActivity2>> opened = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // The server handle is kept so a test can add notices to it after install.
        server = AppHost.server();
        app = AppHost.install();
    }

    /** Takes the screens down as the system would, which ends their timer and blink threads. */
    @After
    public void tearDown() {
        for (ActivityController<MainActivity2> controller : opened) {
            // Pause, stop and destroy run in lifecycle order, as the system does it.
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void tilesShowTheShownBabysLatestRecordsAndBackOpensTheQuitPopup() throws Exception {
        Calendar birth = Calendar.getInstance();
        birth.add(Calendar.DATE, -10);
        // The birth day is ten days back, so the anniversary and vaccine tiles depend on today
        // only through that offset.
        AppHost.seedBaby(app, 0, "Mina", new SimpleDateFormat("yyyy-M-d").format(birth.getTime()), 2);
        MakeVaccineTable.make_database(app, 0);
        long now = System.currentTimeMillis();
        // Times are relative to now. Feeding is 5 minutes ago. Defecation is 125 minutes ago,
        // which the tile splits into 2 hours and 5 minutes (125 = 2 × 60 + 5). Growth and emotion
        // rows are one hour ago.
        log(now - 5 * MINUTE, "feeding", "{\"milk\":120}");
        log(now - 125 * MINUTE, "defecation", "Pee");
        log(now - 60 * MINUTE, "height", "52.5");
        log(now - 60 * MINUTE, "weight", "4.1");
        log(now - 60 * MINUTE, "emotion", "2");
        // Sleep started 30 minutes ago, which the sleep tile shows as 30.
        Util.setSleepStartTime(app, now - 30 * MINUTE);
        // The bottom banner and the square ad are both allowed, so Back later brings up the ad
        // popup rather than a plain dialog.
        allowAds("BANNER_BOTTOM_MAIN", "SQUARE_DIALOG");

        MainActivity2 main = open();
        // first run: the intro, and the ad stand-ins report "no fill" for the banner and the quit popup's square
        Dialog intro = ShadowDialog.getLatestDialog();
        // On a first run the latest dialog is the intro, and it has to be dismissed before the
        // tiles are read.
        intro.findViewById(R.id.popup_intro_ok_button).performClick();
        assertFalse(intro.isShowing());

        assertEquals("Mina", text(main, R.id.main_tv_name));
        // The amount comes from the milk field of the stored JSON. The assertion trims, so padding
        // around the number does not matter.
        assertEquals("120", text(main, R.id.main_tv_feed_amount).trim());
        assertEquals("ml", text(main, R.id.main_tv_feed_amount_unit));
        assertEquals("5", text(main, R.id.main_tv_feed_time));
        assertEquals("2", text(main, R.id.main_tv_def_hour));
        assertEquals("5", text(main, R.id.main_tv_def_time));
        assertEquals("30", text(main, R.id.main_tv_sleep));
        assertEquals("52.5", text(main, R.id.main_tv_height));
        assertEquals("4.1", text(main, R.id.main_tv_weight));
        // The stored emotion value 2 is expected to read as Calm.
        assertEquals("Calm", text(main, R.id.main_tv_emotion));
        // The first vaccine falls in the birth month, shown as year/month with no padding.
        // Calendar.MONTH is zero-based, hence the + 1.
        assertEquals(birth.get(Calendar.YEAR) + "/" + (birth.get(Calendar.MONTH) + 1), text(main, R.id.main_tv_vaccine_date));
        assertEquals("HepB(1st)", text(main, R.id.main_tv_vaccine_name));
        // Each D-number is the milestone minus 11 (50 − 11 = 39, 100 − 11 = 89, 200 − 11 = 189).
        // With birth ten days back, the count treats today as day 11.
        assertEquals("50 days D-39", text(main, R.id.tv_main_anni_title_1));
        assertEquals("100 days D-89", text(main, R.id.tv_main_anni_title_2));
        assertEquals("200 days D-189", text(main, R.id.tv_main_anni_title_3));

        main.onBackPressed();
        ADDialogPopupWindow quit = (ADDialogPopupWindow) ShadowDialog.getLatestDialog();
        assertTrue(quit.isShowing());
        // The popup's text only has to begin with the quit message, since more text may follow it.
        assertTrue(((TextView) quit.findViewById(R.id.TV_common_content)).getText().toString().startsWith(app.getString(R.string.quit_message)));
        quit.findViewById(R.id.But_common_ok).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void backAsksToQuitByTheBannerSettingsAtThatMoment() throws Exception {
        // No ad preferences are stored yet when the screen opens.
        AppHost.seedBaby(app, 0, "Mina", "2024-1-2", 2);
        // the home screen opened before check_banner answered; the answer then allows the banners
        MainActivity2 main = open();
        // Ads are allowed only after the screen has opened. This shows that Back reads the banner
        // preference when pressed rather than a value taken at start.
        allowAds("BANNER_BOTTOM_MAIN");
        main.onBackPressed();
        Dialog quit = ShadowDialog.getLatestDialog();
        assertTrue(quit instanceof ADDialogPopupWindow && quit.isShowing());
        quit.findViewById(R.id.But_common_cancel).performClick();

        // "hide ads for today": stored under today's date, and Back then asks with a plain dialog
        main.findViewById(R.id.main_btn_ads).performClick();
        AlertDialog noAds = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button hides ads for today. Idling the main looper lets any work posted by
        // the click write its preferences before the checks.
        noAds.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The flag is keyed by today's date as yyyyMMdd, so it covers only the current day.
        String today = new SimpleDateFormat("yyyyMMdd").format(Calendar.getInstance().getTime());
        assertTrue(Util.getPrefBoolean(app, "NO_AD_FILE", today));
        // The banner type is still not marked as blocked, so the plain dialog below follows from
        // the dated flag alone.
        assertFalse(Util.getIsAdBlock(app, "BANNER_BOTTOM_MAIN"));
        main.onBackPressed();
        AlertDialog plain = (AlertDialog) ShadowDialog.getLatestDialog();
        // The plain dialog's message is exactly the quit message, while the ad popup's only starts
        // with it.
        assertEquals(app.getString(R.string.quit_message), ((TextView) plain.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    @Config(qualifiers = "ko")
    public void newNoticeAndNewPostsShowUntilSeen() throws Exception {
        // The ko qualifier loads Korean resources, matching the Korean baby name, notice and post.
        AppHost.seedBaby(app, 0, "민아", "2024-1-2", 2);
        // Calling this before the screen opens means the latest dialog after open() is the notice,
        // not the first-run intro that the first test dismisses.
        Util.getPrefIsAppFirstExec(app);
        // addNotice returns the notice's index, which lastIdx must hold once the notice has been
        // dismissed with don't-show-next.
        int noticeIdx = server.addNotice("점검 안내", "내일 새벽 점검이 있습니다", "", "");
        // A one-element array lets the anonymous callback set a flag that the test then reads.
        final boolean[] posted = {false};
        Api.submitMyDiary("google.com", "mom", "mom@mail.example", "", new ArrayList<>(), "ko", "오늘 첫 뒤집기", "0", new MyResponse() {
            @Override
            public void onResponse(int requestCode, JSONObject root) {
                posted[0] = true;
            }
        });
        // The looper runs long enough for the diary post's answer to arrive, so a new post exists
        // before the screen opens.
        AppHost.runLooper(500);
        assertTrue(posted[0]);

        MainActivity2 main = open();
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        assertTrue(((TextView) notice.findViewById(R.id.tvMessages)).getText().toString().startsWith("점검 안내"));
        // Ticking don't-show-next before OK is what keeps this notice away on the next open.
        notice.findViewById(R.id.chk_dont_show_next).performClick();
        notice.findViewById(R.id.btn_pshOK).performClick();
        TextView badge = main.findViewById(R.id.tv_main_friends_title_1);
        assertEquals(View.VISIBLE, badge.getVisibility());
        // The badge must show a positive count, not just be visible.
        assertTrue(Integer.parseInt(badge.getText().toString()) > 0);

        // opening the friends tile marks the posts seen
        main.findViewById(R.id.main_btn_friends).performClick();
        // Opening the friends tile hides the badge on the same screen without a reopen.
        assertEquals(View.GONE, badge.getVisibility());

        // next time: neither the notice nor the badge
        main = open();
        // If no new dialog appeared, the latest dialog is still the notice dismissed earlier, so
        // not showing means the notice did not come back.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.GONE, main.findViewById(R.id.tv_main_friends_title_1).getVisibility());
        // The NoticeRecord preference holds the dismissed notice's index under lastIdx.
        assertEquals(noticeIdx, app.getSharedPreferences("NoticeRecord", 0).getInt("lastIdx", 0));
    }

    /** Opens the home screen as SplashActivity starts it, and lets the network and posted work answer. */
    private MainActivity2 open() throws InterruptedException {
        // An explicit intent with no extras, built against the installed application.
        ActivityController<MainActivity2> controller = Robolectric.buildActivity(MainActivity2.class, new Intent(app, MainActivity2.class)).setup();
        opened.add(controller);
        // One second of looper time, for server answers and for runnables the screen posts while
        // it starts.
        AppHost.runLooper(1000);
        return controller.get();
    }

    /** What SplashActivity stores from a check_banner answer with these ad types shown (vendor ADMOB). */
    private void allowAds(String... types) {
        // Every type gets a Y flag under the vendor's file key. Only types starting with
        // BANNER_BOTTOM_MAIN are also passed to setAdViewPref.
        ArrayList<String> bottomMain = new ArrayList<>();
        for (String type : types) {
            Util.setPref(app, Util.PREF_BANNER.FILE_KEY + "ADMOB", type, "Y");
            if (type.startsWith("BANNER_BOTTOM_MAIN")) bottomMain.add(type);
        }
        Util.setAdViewPref(app, bottomMain);
    }

    /** A row as the record screens write it for the shown baby. */
    private void log(long time, String event, String value) {
        // Each call opens and closes its own database handle. Rows go to baby_id 0, the baby that
        // these tests seed.
        SQLiteDatabase db = new ActivityLogDBHelper(app).getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("time", time);
        values.put("event", event);
        values.put("value", value);
        values.put("baby_id", 0);
        values.put("memo", "");
        db.insert("activitylog", null, values);
        db.close();
    }

    private static String text(MainActivity2 main, int id) {
        // Throws ClassCastException if the id belongs to something other than a TextView.
        return ((TextView) main.findViewById(id)).getText().toString();
    }
}
