package com.rentalix.touchmebaby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The emergency screen, which the manifest registers and nothing in the code starts. */
@RunWith(RobolectricTestRunner.class)
public class EmergencyActivityTest {

    @Test
    @Config(qualifiers = "ko")
    public void theCallButtonStartsNothingAndHomeCloses() {
        AppCompatActivity emergency = Robolectric.buildActivity(EmergencyActivity.class).setup().get();
        TextView title = emergency.getSupportActionBar().getCustomView().findViewById(R.id.tbTitle);
        assertEquals(emergency.getString(R.string.scr_title_emergency), title.getText().toString());

        // On a Korean device the call intent is built but, as written, never started.
        emergency.findViewById(R.id.emer_btn_call).performClick();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        emergency.findViewById(R.id.down_navi_home_btn).performClick();
        assertTrue(emergency.isFinishing());
    }
}
