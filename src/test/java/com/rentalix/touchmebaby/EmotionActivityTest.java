/*
 * Robolectric tests for the mood screen. Each test opens EmotionActivity with an empty intent
 * after AppHost installs the app and seeds baby 1. It then taps the mood buttons or fills the add
 * popup and its pickers. Results are read back through AppHost.records, whose rows the tests treat
 * as time in milliseconds, mood number and memo, and through AppHost.toast. The tests check that a
 * saved mood and memo come back on reopening, that the popup's picker starts at the last mood, and
 * that a save with no mood, or a second save in the same minute, is refused.
 */
package com.rentalix.touchmebaby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;

/** Mood, opened as the home screen's tile opens it (no extras), with a registered baby. */
@RunWith(RobolectricTestRunner.class)
public class EmotionActivityTest {
    /**
     * Set fresh in setUp for every test and used by open() as the intent's context.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = AppHost.install();
        // Seeds baby id 1; every AppHost.records call in this class queries that id.
        AppHost.seedBaby(app, 1, "Mina", "2024-1-15", 2);
    }

    @Test
    public void moodAndMemoAreSavedAndComeBackNextTime() {
        ActivityController<EmotionActivity> c = open();
        EmotionActivity a = c.get();
        a.findViewById(R.id.emo_btn_3).performClick();
        ((EditText) a.findViewById(R.id.tv_emo_memo)).setText("teething");
        // Taken just before the save, so the stored time must be this value or later.
        long before = System.currentTimeMillis();
        a.findViewById(R.id.down_navi_save_btn).performClick();

        List<String[]> rows = AppHost.records(app, 1, "emotion");
        assertEquals(1, rows.size());
        assertTrue(Long.parseLong(rows.get(0)[0]) >= before);
        assertEquals("3", rows.get(0)[1]);
        assertEquals("teething", rows.get(0)[2]);
        assertTrue(AppHost.toast().contains(app.getString(R.string.rec_emo_3)));
        // The first screen is destroyed before the second opens, so the restored mood and memo
        // must come from storage and not from the same instance.
        c.pause().stop().destroy();

        a = open().get();
        // The restored mood shows as button 3's pressed drawable, so the test checks which
        // resource the background was built from.
        assertEquals(R.drawable.emotion_btn_3_p_en, shadowOf(a.findViewById(R.id.emo_btn_3).getBackground()).getCreatedFromResId());
        assertEquals("teething", ((TextView) a.findViewById(R.id.tv_emo_memo)).getText().toString());
    }

    @Test
    public void popupPickerOpensAtTheLastMoodAndSavesAtTheChosenTime() {
        EmotionActivity a = open().get();
        a.findViewById(R.id.emo_btn_3).performClick();
        a.findViewById(R.id.down_navi_save_btn).performClick();

        Dialog popup = add(a);
        TextView mood = popup.findViewById(R.id.emotion_value_text_view);
        assertEquals(app.getString(R.string.rec_emo_3), mood.getText().toString());
        mood.performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        assertEquals(2, ((NumberPicker) picker.findViewById(R.id.numberPicker1)).getValue());
        // Confirming without moving the wheel leaves the mood text as it was.
        picker.findViewById(R.id.button1).performClick();
        assertEquals(app.getString(R.string.rec_emo_3), mood.getText().toString());

        mood.performClick();
        picker = ShadowDialog.getLatestDialog();
        ((NumberPicker) picker.findViewById(R.id.numberPicker1)).setValue(8);
        picker.findViewById(R.id.button1).performClick();
        assertEquals(app.getString(R.string.rec_emo_9), mood.getText().toString());

        // twelve hours away from now, so well clear of the mood saved a moment ago
        Calendar when = Calendar.getInstance();
        // Wraps at midnight: hour 9 becomes 21 and hour 15 becomes (15 + 12) % 24 = 3, on the same
        // calendar day. Either way the popup's minute differs from the save made moments earlier.
        when.set(Calendar.HOUR_OF_DAY, (when.get(Calendar.HOUR_OF_DAY) + 12) % 24);
        when.set(Calendar.MINUTE, 10);
        popup.findViewById(R.id.lvInputTime).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(when.get(Calendar.HOUR_OF_DAY), 10);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ((EditText) popup.findViewById(R.id.emo_memo_text_view)).setText("woke up laughing");
        popup.findViewById(R.id.emotion_save_btn).performClick();
        // Runs work posted by the save, such as closing the popup and hiding the dim layer, before
        // the assertions.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(popup.isShowing());
        assertEquals(View.GONE, a.findViewById(R.id.popup_dim_layout).getVisibility());
        List<String[]> rows = AppHost.records(app, 1, "emotion");
        assertEquals(2, rows.size());
        // Compared in whole minutes, because the time picker sets only hour and minute while
        // `when` keeps the current seconds.
        assertEquals(when.getTimeInMillis() / 60000, Long.parseLong(rows.get(1)[0]) / 60000);
        assertEquals("9", rows.get(1)[1]);
        assertEquals("woke up laughing", rows.get(1)[2]);
        assertTrue(AppHost.toast().contains("woke up laughing"));
    }

    @Test
    public void noMoodOrASecondMoodInTheSameMinuteIsRefused() {
        EmotionActivity a = open().get();
        a.findViewById(R.id.down_navi_save_btn).performClick();
        assertEquals(app.getString(R.string.please_emotion_select_text), AppHost.toast());
        Dialog popup = add(a);
        // With no mood chosen in the popup, the mood text starts empty.
        assertEquals("", ((TextView) popup.findViewById(R.id.emotion_value_text_view)).getText().toString());
        popup.findViewById(R.id.emotion_save_btn).performClick();
        assertEquals(app.getString(R.string.please_emotion_select_text), AppHost.toast());
        // A refused save keeps the popup open.
        assertTrue(popup.isShowing());
        popup.findViewById(R.id.emotion_cancel_btn).performClick();

        // a second tap on the chosen mood clears it
        a.findViewById(R.id.emo_btn_5).performClick();
        a.findViewById(R.id.emo_btn_5).performClick();
        // Clears earlier toasts so the next assertion sees a toast raised by this save, even
        // though its text matches the earlier one.
        ShadowToast.reset();
        a.findViewById(R.id.down_navi_save_btn).performClick();
        assertEquals(app.getString(R.string.please_emotion_select_text), AppHost.toast());

        a.findViewById(R.id.emo_btn_5).performClick();
        a.findViewById(R.id.down_navi_save_btn).performClick();
        a.findViewById(R.id.emo_btn_1).performClick();
        a.findViewById(R.id.down_navi_save_btn).performClick();
        // Mood 1 is refused because mood 5 was saved moments earlier, within the same minute.
        assertEquals(app.getString(R.string.disable_save_msg), AppHost.toast());
        popup = add(a);
        popup.findViewById(R.id.emotion_save_btn).performClick();
        assertEquals(app.getString(R.string.disable_save_msg), AppHost.toast());
        assertTrue(popup.isShowing());
        // Only the mood 5 row exists; neither the main-screen retry nor the popup retry stored
        // anything.
        assertEquals(1, AppHost.records(app, 1, "emotion").size());
        assertEquals("5", AppHost.records(app, 1, "emotion").get(0)[1]);
    }

    private ActivityController<EmotionActivity> open() {
        // setup() takes the activity through create, start and resume, so its views are ready to
        // click.
        return Robolectric.buildActivity(EmotionActivity.class, new Intent(app, EmotionActivity.class)).setup();
    }

    /**
     * Relies on the add button's popup being the most recently shown dialog.
     */
    private static Dialog add(Activity a) {
        a.findViewById(R.id.down_navi_add_btn).performClick();
        return ShadowDialog.getLatestDialog();
    }
}
