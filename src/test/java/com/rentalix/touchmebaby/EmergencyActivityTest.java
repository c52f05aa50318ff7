/*
 * Checks the emergency screen under Robolectric with the Korean locale qualifier. It covers the
 * custom title in the action bar, the call button asking for CALL_PHONE before any call, the call
 * intent once the permission is granted, and the home button closing the screen. Permission
 * requests and calls are both read from the application's queue of started activities, so each
 * check takes what the step before it queued.
 */
package com.rentalix.touchmebaby;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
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
    public void theCallButtonAsksForThePermissionThenCallsAndHomeCloses() {
        AppCompatActivity emergency = Robolectric.buildActivity(EmergencyActivity.class).setup().get();
        // The title sits in the action bar's custom view, not in the activity layout.
        TextView title = emergency.getSupportActionBar().getCustomView().findViewById(R.id.tbTitle);
        assertEquals(emergency.getString(R.string.scr_title_emergency), title.getText().toString());

        // On a Korean device the first tap asks for the call permission and calls nobody yet.
        emergency.findViewById(R.id.emer_btn_call).performClick();
        assertArrayEquals(new String[]{Manifest.permission.CALL_PHONE},
                shadowOf(emergency).getLastRequestedPermission().requestedPermissions);
        // Robolectric records a permission request as a started activity with
        // ACTION_REQUEST_PERMISSIONS. Reading it removes it from the queue.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
        // Nothing else was queued, so no ACTION_CALL went out alongside the request.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // Once it is granted, a tap calls the emergency number.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // With the permission granted to the application, the same tap now places the call.
        emergency.findViewById(R.id.emer_btn_call).performClick();
        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The call targets a fixed tel: Uri.
        assertEquals("tel:1339", call.getDataString());

        emergency.findViewById(R.id.down_navi_home_btn).performClick();
        // The home button finishes the screen.
        assertTrue(emergency.isFinishing());
    }
}
