/*
 * Drives the information screen under Robolectric. One test taps each button in turn and checks
 * the intent that each tap starts. The other checks that rating with nothing to open the store
 * link leaves the screen up. Started intents are read back from the application's shadow queue in
 * the order the clicks produced them.
 */
package com.rentalix.touchmebaby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The information screen, which the manifest registers and nothing in the code starts. */
@RunWith(RobolectricTestRunner.class)
public class InfoActivityTest {

    @Test
    public void theGuideShowsItsTitleAndOpensSupportStoreShareAndBlog() {
        Application app = RuntimeEnvironment.getApplication();
        ActivityInfo band = new ActivityInfo();
        band.packageName = "com.nhn.android.band";
        band.name = "com.nhn.android.band.ShareActivity";
        ResolveInfo resolve = new ResolveInfo();
        resolve.activityInfo = band;
        // One plain-text ACTION_SEND handler is registered before the screen is built, so the
        // share button has a target. The share check below expects the share intent to name
        // exactly this component.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), resolve);

        AppCompatActivity info = Robolectric.buildActivity(InfoActivity.class).setup().get();
        TextView title = info.getSupportActionBar().getCustomView().findViewById(R.id.tbTitle);
        TextView subtitle = info.getSupportActionBar().getCustomView().findViewById(R.id.tbBabyName);
        // The title and subtitle live in the action bar's custom view, not in the activity's own
        // layout.
        assertEquals("Information", title.getText().toString());
        assertEquals("Guide", subtitle.getText().toString());

        info.findViewById(R.id.info_btn_sendmail).performClick();
        // getNextStartedActivity removes the oldest unread intent, so each check after a click
        // sees only that click's intent.
        assertEquals(SuggestActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        info.findViewById(R.id.info_btn_rateapp).performClick();
        Intent rate = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=com.rentalix.touchmebaby", rate.getDataString());
        info.findViewById(R.id.info_btn_shareapp).performClick();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The real share intent rides inside the chooser as EXTRA_INTENT. Its text is the share
        // string, a newline, then the link.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(new ComponentName("com.nhn.android.band", "com.nhn.android.band.ShareActivity"), share.getComponent());
        assertEquals(app.getString(R.string.txt_share_app_txt) + "\nhttps://app.example/share", share.getStringExtra(Intent.EXTRA_TEXT));
        info.findViewById(R.id.info_btn_openblog).performClick();
        assertEquals("http://www.babyapp.example/blog", shadowOf(app).getNextStartedActivity().getDataString());

        info.findViewById(R.id.down_navi_home_btn).performClick();
        // Home ends this screen instead of starting another one.
        assertTrue(info.isFinishing());
    }

    @Test
    public void rateWithoutAStoreAppLeavesTheGuideOpen() {
        // With checkActivities on, starting an intent that nothing resolves throws, as it would on
        // a device. No handler exists here for the market link, so the test passes only if the
        // click survives that failure and the screen does not finish.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        AppCompatActivity info = Robolectric.buildActivity(InfoActivity.class).setup().get();
        info.findViewById(R.id.info_btn_rateapp).performClick();
        assertFalse(info.isFinishing());
    }
}
