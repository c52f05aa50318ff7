/*
 * Runs the diary day view and its write screen end to end under Robolectric with native graphics.
 * A fixed day is opened; text, photos and a voice note are added and saved; the results are
 * checked in the diary's SQLite tables, in files on disk and on the day view. Activities are
 * chained by hand: openWriter() builds the writer from the intent the day view started, and crop()
 * does the same for the crop screen and hands its result back. save() waits until the writer
 * finishes, and tests pause and resume the day view before reading it. The two shadows make a
 * stopped recording leave a file and make picked images decode from their bytes.
 */
package com.rentalix.touchmebaby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.rentalix.touchmebaby.database.DiaryDBHelper;
import com.rentalix.touchmebaby.member.SignInActivity;
import com.rentalix.touchmebaby.util.UserAuth;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {DiaryTest.DeviceRecorder.class, DiaryTest.DeviceMediaStore.class})
public class DiaryTest {
    // openDay() passes this as the diary_date extra and column() matches it in the date column, so
    // both look at the same day.
    private static final String DAY = "2025-05-01";
    private Application app;
    // Filled by the create listener set in setUp(): one shadow per MediaPlayer the app creates, in
    // creation order.
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        AppHost.server();
        app = AppHost.install();
        AppHost.seedBaby(app, 1, "Mina", "2024-3-15", 2);
        // External storage reads as mounted; photoFiles() looks for saved photos under
        // getExternalFilesDir.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The listener is static in ShadowMediaPlayer, so it is set again here to point at this
        // test's new list.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // The path is static and would otherwise carry over from the previous test.
        DeviceRecorder.recorded = null;
    }

    @Test
    public void writesADayWithAPhotoAndAVoiceNoteAndViewsIt() throws Exception {
        ActivityController<DiaryMainActivity> view = openDay();
        DiaryMainActivity main = view.get();
        // Date and weekday sit in two views; joined with a space they must read as DAY in dotted
        // form, a Thursday.
        assertEquals("2025.05.01 Thursday", text(main, R.id.now_date_text_view) + " " + text(main, R.id.now_day_of_week_text_view));
        assertEquals(View.VISIBLE, main.findViewById(R.id.no_write_diary_view_layout).getVisibility());

        main.findViewById(R.id.no_write_diary_view_layout).performClick();
        DiaryWriteActivity write = openWriter(main);
        ((EditText) write.findViewById(R.id.diary_text_edit_text)).setText("First walk in the park");
        pickFromGallery(write, Color.GREEN);
        // The voice note counts down from 30 s and stops by itself at the end.
        ((RadioButton) write.findViewById(R.id.write_mode_voice_radio_btn)).setChecked(true);
        ((ToggleButton) write.findViewById(R.id.voice_rec_toggle_button)).setChecked(true);
        assertEquals("00:30", text(write, R.id.recording_time_text_view));
        // The wait lasts until the recorded-note layout shows. The toggle then reads off, so the
        // recording stopped without the test turning it off.
        waitFor(() -> write.findViewById(R.id.voice_rec_data_layout).getVisibility() == View.VISIBLE);
        assertFalse(((ToggleButton) write.findViewById(R.id.voice_rec_toggle_button)).isChecked());
        save(write);

        // Text, photo and audio each land in their own table, keyed by date and baby.
        assertEquals("First walk in the park", column("tbDiaryText", "comment"));
        // Only the prefix is checked; the test does not fix the rest of the name after the date.
        assertTrue(column("tbDiaryPhoto", "photo_path_1").startsWith("DiaryImg_2025_05_01"));
        assertEquals("DiaryAudio_2025_05_01.3gp", column("tbDiaryAudio", "audio_path"));

        // The day view is paused and resumed before it is read, so it shows the entry saved while
        // the writer was on top.
        view.pause().resume();
        assertEquals("First walk in the park", text(main, R.id.diary_text_view));
        assertEquals(View.VISIBLE, main.findViewById(R.id.diary_navi_btn_edit_layout).getVisibility());
        // The photo comes through Glide with rounded corners.
        ImageView photo = main.findViewById(R.id.first_photo_view);
        // The wait runs the looper until the ImageView holds a Glide drawable.
        waitFor(() -> photo.getDrawable() instanceof GlideBitmapDrawable);
        Bitmap shown = ((GlideBitmapDrawable) photo.getDrawable()).getBitmap();
        // The centre keeps the picked green, while the top-left pixel has alpha 0 where the
        // rounded corner was cut away.
        assertTrue(isGreen(shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2)));
        assertEquals(0, Color.alpha(shown.getPixel(0, 0)));
        // The voice note recorded on the write screen plays here.
        ((ToggleButton) main.findViewById(R.id.diary_audio_play_btn)).setChecked(true);
        // The newest player in the list is the one the play toggle created.
        ShadowMediaPlayer player = players.get(players.size() - 1);
        // DeviceRecorder registered this path with ShadowMediaPlayer when the take stopped, which
        // lets this player reach STARTED.
        assertEquals(DataSource.toDataSource(DeviceRecorder.recorded), player.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
    }

    @Test
    public void refusesAnEmptySaveAFourthPhotoAndASecondVoiceNote() throws Exception {
        DiaryMainActivity main = openDay().get();
        main.findViewById(R.id.down_navi_add_write_btn).performClick();
        DiaryWriteActivity write = openWriter(main);
        // Nothing has been written yet, so save shows a toast and the writer stays open.
        write.findViewById(R.id.save_btn).performClick();
        assertEquals(app.getString(R.string.save_data_no_exist_msg), AppHost.toast());
        assertFalse(write.isFinishing());

        // One photo from the camera, two from the gallery; a fourth is refused either way.
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        // An activity with an ACTION_IMAGE_CAPTURE filter is registered so the capture intent
        // resolves. The filter carries CATEGORY_DEFAULT because Android matches implicit activity
        // intents as if they had that category.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter capturing = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capturing.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(camera, capturing);
        ((RadioButton) write.findViewById(R.id.write_mode_photo_radio_btn)).setChecked(true);
        write.findViewById(R.id.take_photo_button).performClick();
        Intent capture = shadowOf(write).getNextStartedActivityForResult().intent;
        // The test acts as the camera: a JPEG goes to the EXTRA_OUTPUT Uri the writer put in the
        // capture intent, and the result comes back with no data intent.
        try (FileOutputStream out = (FileOutputStream) app.getContentResolver()
                .openOutputStream(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            picture(Color.RED).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(write).receiveResult(capture, Activity.RESULT_OK, null);
        // The capture result leads to the crop screen, just as a gallery pick does.
        crop(write);
        pickFromGallery(write, Color.GREEN);
        pickFromGallery(write, Color.BLUE);
        // After three photos, the button that deletes the last one shows.
        assertEquals(View.VISIBLE, write.findViewById(R.id.photo_last_del_btn).getVisibility());
        // Clears the intents queued so far, so the null check below sees only what the two refused
        // taps start.
        shadowOf(app).clearNextStartedActivities();
        write.findViewById(R.id.select_photo_button).performClick();
        assertEquals(app.getString(R.string.photo_stored_count_over_msg), AppHost.toast());
        write.findViewById(R.id.take_photo_button).performClick();
        assertEquals(app.getString(R.string.photo_stored_count_over_msg), AppHost.toast());
        assertNull(shadowOf(app).getNextStartedActivity());

        // A day holds one voice note.
        recordVoiceNote(write);
        ((ToggleButton) write.findViewById(R.id.voice_rec_toggle_button)).setChecked(true);
        // With one note recorded, turning the toggle on again gives a toast and turns the toggle
        // back off.
        assertEquals(app.getString(R.string.recording_stored_full_msg), AppHost.toast());
        assertFalse(((ToggleButton) write.findViewById(R.id.voice_rec_toggle_button)).isChecked());
    }

    @Test
    public void theDayViewMovesByDaySharesAndDeletesAfterAsking() throws Exception {
        ActivityController<DiaryMainActivity> view = openDay();
        DiaryMainActivity main = view.get();
        main.findViewById(R.id.down_navi_add_write_btn).performClick();
        DiaryWriteActivity write = openWriter(main);
        ((EditText) write.findViewById(R.id.diary_text_edit_text)).setText("Slept all afternoon");
        pickFromGallery(write, Color.GREEN);
        recordVoiceNote(write);
        save(write);
        view.pause().resume();
        // The voice note's file and one jpg exist before the delete, so the later checks show that
        // the delete removed them.
        assertTrue(new File(DeviceRecorder.recorded).exists());
        assertEquals(1, photoFiles().size());

        // One day back shows 30 April with nothing written.
        main.findViewById(R.id.prev_btn).performClick();
        assertEquals("2025.04.30 Wednesday", text(main, R.id.now_date_text_view) + " " + text(main, R.id.now_day_of_week_text_view));
        assertEquals(View.VISIBLE, main.findViewById(R.id.no_write_diary_view_layout).getVisibility());
        main.findViewById(R.id.next_btn).performClick();
        assertEquals("2025.05.01", text(main, R.id.now_date_text_view));
        assertEquals("Slept all afternoon", text(main, R.id.diary_text_view));
        AppHost.runLooper(100);

        // Share: a picture of the day goes to the app the person picks.
        ComponentName messenger = new ComponentName("com.example.messag", "com.example.messag.Send");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(messenger);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(messenger, new IntentFilter(Intent.ACTION_SEND, "image/*"));
        main.findViewById(R.id.down_navi_share_btn).performClick();
        // The share button starts an activity for result. That intent wraps another intent in
        // EXTRA_INTENT, which wraps the ACTION_SEND intent one level deeper.
        Intent chooser = shadowOf(main).getNextStartedActivityForResult().intent;
        Intent share = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared picture is read back from the path in EXTRA_STREAM; its size matching the
        // container shows it captures the whole container.
        Bitmap shot = BitmapFactory.decodeFile(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        View container = main.findViewById(R.id.Diary_Main_Container);
        assertEquals(container.getWidth() + "x" + container.getHeight(), shot.getWidth() + "x" + shot.getHeight());
        // Handing back the share intent aimed at the messenger, as if it were chosen, makes the
        // screen start it.
        Intent picked = new Intent(share).setComponent(messenger);
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, picked);
        assertEquals(messenger, shadowOf(main).getNextStartedActivity().getComponent());

        // Delete asks first; Cancel keeps the day, OK removes its rows, photos and voice note.
        main.findViewById(R.id.down_navi_edit_del_btn).performClick();
        assertEquals(app.getString(R.string.diary_delete_text), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Cancel leaves the saved text in place.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Slept all afternoon", column("tbDiaryText", "comment"));
        main.findViewById(R.id.down_navi_edit_del_btn).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        // The wait runs the looper until the empty-day placeholder shows again.
        waitFor(() -> main.findViewById(R.id.no_write_diary_view_layout).getVisibility() == View.VISIBLE);
        // column() gives null for a missing row, so the text and audio rows are gone. No jpg
        // remains, and the voice note file is deleted.
        assertNull(column("tbDiaryText", "comment"));
        assertNull(column("tbDiaryAudio", "audio_path"));
        assertEquals(0, photoFiles().size());
        assertFalse(new File(DeviceRecorder.recorded).exists());
    }

    @Test
    public void postsTheNewDayToFriendsOnceSignedIn() throws Exception {
        DiaryMainActivity main = openDay().get();
        main.findViewById(R.id.down_navi_add_write_btn).performClick();
        DiaryWriteActivity write = openWriter(main);
        CheckBox post = write.findViewById(R.id.chkMoms);
        assertEquals(View.VISIBLE, write.findViewById(R.id.checkMomsll).getVisibility());

        // Not signed in: the sign-in screen opens and the box stays clear.
        post.setChecked(true);
        // Checking the post-to-friends box while signed out gives a toast, starts SignInActivity
        // and clears the box again.
        assertEquals(app.getString(R.string.need_login_msg), AppHost.toast());
        assertEquals(SignInActivity.class.getName(), shadowOf(write).getNextStartedActivity().getComponent().getClassName());
        assertFalse(post.isChecked());

        // Signed in as SignInActivity leaves it: a Firebase user and the profile from the server.
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("token-of-minas-mom", null));
        new UserAuth(app).setLocalNamePhoto("Mina's mom", "http://service.example/files/mom.jpg", "UPDATE");
        post.setChecked(true);
        assertTrue(post.isChecked());
        ((EditText) write.findViewById(R.id.diary_text_edit_text)).setText("Our first picnic");
        pickFromGallery(write, Color.GREEN);
        // Saving with the box checked sends the entry as a post.
        write.findViewById(R.id.save_btn).performClick();
        // Once the server has the post, the screen offers to open it.
        waitFor(() -> app.getString(R.string.moms_talk_link_ok).equals(
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        // OK on the dialog starts an intent whose viewContentsNum holds the new post's number.
        answer(DialogInterface.BUTTON_POSITIVE);
        Intent open = shadowOf(write).getNextStartedActivity();
        String idx = open.getStringExtra("viewContentsNum");
        // The line is passed as the assertion message, so a failure prints what was stored.
        String stored = post(idx);
        assertTrue(stored, stored.contains("diary_contents=Our first picnic") && stored.contains("username=Mina's mom"));
        // The photo URL is built from the post number and photo index 1.
        assertTrue(stored, stored.contains("photos=http://service.example/files/post_" + idx + "_1.jpg"));

        // FriendsActivity is built from the same intent, so it gets the same viewContentsNum.
        FriendsActivity friends = Robolectric.buildActivity(FriendsActivity.class, open).setup().get();
        WebView web = friends.findViewById(R.id.webview_friends);
        assertEquals("http://webapp.example/apps/_baby_wap/start_friends.htm?REDIRECT=VIEWCONTENTS&REDIRECT_PARAM=" + idx,
                shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void aDeletedVoiceNoteLeavesTheDiskOnSave() throws Exception {
        DiaryMainActivity main = openDay().get();
        main.findViewById(R.id.down_navi_add_write_btn).performClick();
        DiaryWriteActivity write = openWriter(main);
        ((EditText) write.findViewById(R.id.diary_text_edit_text)).setText("Quiet day");
        recordVoiceNote(write);
        save(write);

        // Opening the writer again on the same day edits the saved entry.
        main.findViewById(R.id.down_navi_add_write_btn).performClick();
        DiaryWriteActivity edit = openWriter(main);
        ((RadioButton) edit.findViewById(R.id.write_mode_voice_radio_btn)).setChecked(true);
        edit.findViewById(R.id.voice_rec_del_img_btn).performClick();
        save(edit);
        // The audio row stays with an empty path instead of being removed, and the file the
        // recorder wrote is gone from disk.
        assertEquals("", column("tbDiaryAudio", "audio_path"));
        assertFalse(new File(DeviceRecorder.recorded).exists());
    }

    @Test
    public void aTakeDroppedByMovingToADayKeepsThatDaysVoiceNote() throws Exception {
        DiaryMainActivity main = openDay().get();
        main.findViewById(R.id.down_navi_add_write_btn).performClick();
        DiaryWriteActivity write = openWriter(main);
        recordVoiceNote(write);
        save(write);
        // Kept now because the next take's stop() overwrites DeviceRecorder.recorded.
        String kept = DeviceRecorder.recorded;

        // A take runs on the next day; going back to this day drops it once its task ends.
        main.findViewById(R.id.down_navi_add_write_btn).performClick();
        DiaryWriteActivity next = openWriter(main);
        // The writer moves on to 2 May.
        next.findViewById(R.id.next_btn).performClick();
        List<Runnable> take = new ArrayList<>();
        // AsyncTask work is queued in take instead of running, so the recording's background task
        // waits until the test runs it.
        ShadowPausedAsyncTask.overrideExecutor(take::add);
        ((RadioButton) next.findViewById(R.id.write_mode_voice_radio_btn)).setChecked(true);
        ((ToggleButton) next.findViewById(R.id.voice_rec_toggle_button)).setChecked(true);
        // Moving back to 1 May while the take is pending asks first, and OK is pressed on that
        // dialog.
        next.findViewById(R.id.prev_btn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The take records and ends while the OK waits on the main looper.
        take.get(0).run();
        // Idling the main looper runs what the finished task and the OK posted to it.
        shadowOf(Looper.getMainLooper()).idle();
        // The writer shows 1 May with its saved voice note, and that note's row and file are
        // unchanged.
        assertEquals("2025.05.01", text(next, R.id.now_date_text_view));
        assertEquals(View.VISIBLE, next.findViewById(R.id.voice_rec_data_layout).getVisibility());
        assertEquals("DiaryAudio_2025_05_01.3gp", column("tbDiaryAudio", "audio_path"));
        assertTrue(new File(kept).exists());
    }

    /** Robolectric's recorder writes nothing: a device's leaves its take, here 30 s long, at the output path. */
    @Implements(MediaRecorder.class)
    public static class DeviceRecorder extends ShadowMediaRecorder {
        /**
         * Path of the last stopped take. It is static so tests can read it outside the shadow, and
         * setUp() resets it.
         */
        static String recorded;

        @Override
        @Implementation
        protected void stop() {
            // The superclass stop() runs first; the output path is read after it.
            super.stop();
            recorded = getOutputPath();
            try {
                // A few ASCII bytes make the file exist on disk for the tests' exists() checks.
                Files.write(new File(recorded).toPath(), "#!AMR\n".getBytes(StandardCharsets.US_ASCII));
            } catch (IOException e) {
                // stop() cannot declare IOException, so a failed write fails the test with an
                // unchecked exception.
                throw new IllegalStateException(e);
            }
            // MediaInfo(30000, 0) is 30 000 ms long with no preparation delay. Registering it lets
            // a ShadowMediaPlayer given this path prepare and start.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(recorded), new ShadowMediaPlayer.MediaInfo(30000, 0));
        }
    }

    /** Robolectric's MediaStore hands back a blank 100x100 picture for any Uri: a device decodes the file. */
    @Implements(MediaStore.Images.Media.class)
    public static class DeviceMediaStore {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
            // try-with-resources closes the stream. decodeStream returns null when the bytes are
            // not an image.
            try (InputStream in = resolver.openInputStream(uri)) {
                return BitmapFactory.decodeStream(in);
            }
        }
    }

    private ActivityController<DiaryMainActivity> openDay() {
        // setup() runs create, start and resume. The controller is returned so tests can pause and
        // resume the day view.
        return Robolectric.buildActivity(DiaryMainActivity.class, new Intent().putExtra("diary_date", DAY)).setup();
    }

    private static DiaryWriteActivity openWriter(DiaryMainActivity main) throws InterruptedException {
        // Builds the writer from the next intent the day view queued, so a write button must have
        // been tapped first.
        DiaryWriteActivity write = Robolectric.buildActivity(DiaryWriteActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // The screen settles in text mode a moment after it opens.
        AppHost.runLooper(400);
        // The looper has run 400 ms, letting the writer settle in text mode before the test
        // switches modes.
        return write;
    }

    private void pickFromGallery(DiaryWriteActivity write, int color) throws IOException {
        // The same cache file is rewritten on each call, so every pick hands over the picture of
        // the colour asked for.
        File file = new File(app.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the exact colour reaches the crop screen; the camera path in the
            // refusal test writes JPEG.
            picture(color).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ((RadioButton) write.findViewById(R.id.write_mode_photo_radio_btn)).setChecked(true);
        write.findViewById(R.id.select_photo_button).performClick();
        Intent pick = shadowOf(write).getNextStartedActivityForResult().intent;
        // Fails at once if the select button started anything other than a pick.
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(write).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        crop(write);
    }

    /** Runs the crop screen the write screen opened and hands its result back. */
    private static void crop(DiaryWriteActivity write) {
        Intent crop = shadowOf(write).getNextStartedActivityForResult().intent;
        Activity cropper = Robolectric.buildActivity(UCropActivity.class, crop).setup().get();
        // After setup() the crop activity has set its result. Its code and intent go back to the
        // writer as if the cropper had finished.
        shadowOf(write).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
    }

    private static void recordVoiceNote(DiaryWriteActivity write) throws InterruptedException {
        ((RadioButton) write.findViewById(R.id.write_mode_voice_radio_btn)).setChecked(true);
        ((ToggleButton) write.findViewById(R.id.voice_rec_toggle_button)).setChecked(true);
        // The wait ends when the recorded-note layout shows, so the take has stopped and
        // DeviceRecorder.recorded holds its path.
        waitFor(() -> write.findViewById(R.id.voice_rec_data_layout).getVisibility() == View.VISIBLE);
    }

    private static void save(DiaryWriteActivity write) throws InterruptedException {
        write.findViewById(R.id.save_btn).performClick();
        // The writer finishing marks the end of the save; waitFor runs the looper meanwhile so
        // posted work completes.
        waitFor(write::isFinishing);
    }

    /** Green as a JPEG keeps it. */
    private static boolean isGreen(int pixel) {
        // The thresholds leave room for JPEG drift. (40, 230, 30) passes, and (80, 230, 30) fails
        // on red.
        return Color.green(pixel) > 200 && Color.red(pixel) < 60 && Color.blue(pixel) < 60;
    }

    private static Bitmap picture(int color) {
        // 400 by 300 in ARGB_8888, filled with the one colour, so every pixel is that colour until
        // scaled or compressed.
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    // A functional interface, so tests pass lambdas and method references to waitFor().
    private interface Condition {
        boolean met();
    }

    private static void waitFor(Condition condition) throws InterruptedException {
        // The deadline is 10 000 ms of wall-clock time. The condition is tested before each 50 ms
        // looper run, so a condition already met returns at once.
        for (long end = System.currentTimeMillis() + 10000; !condition.met() && System.currentTimeMillis() < end; ) {
            AppHost.runLooper(50);
        }
        // Checked once more so a timeout fails the test instead of returning quietly.
        assertTrue(condition.met());
    }

    private static void answer(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // Idling runs what the button's listener posted, so its effects show before the next
        // check.
        shadowOf(Looper.getMainLooper()).idle();
    }


    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The day's value of column in table for the shown baby, null when the day has no row. */
    private String column(String table, String column) {
        SQLiteDatabase db = new DiaryDBHelper(app).getReadableDatabase();
        // Filters on DAY and baby_id 1, the number passed to seedBaby() in setUp().
        Cursor c = db.query(table, new String[] {column}, "date = ? and baby_id = ?", new String[] {DAY, "1"}, null, null, null);
        // Only the first row is read. A missing row gives null, and so does a NULL value in the
        // column.
        String value = c.moveToFirst() ? c.getString(0) : null;
        // The cursor and database are closed before returning, so each check opens a fresh
        // connection.
        c.close();
        db.close();
        return value;
    }

    /** The diary photos kept in the app's external files folder. */
    private List<File> photoFiles() {
        List<File> found = new ArrayList<>();
        collect(new File(app.getExternalFilesDir(null), "BabyTouch"), found);
        return found;
    }

    private static void collect(File dir, List<File> found) {
        File[] files = dir.listFiles();
        // listFiles() returns null for a missing folder, which counts as no photos.
        if (files == null) return;
        for (File f : files) {
            // Recurses into subfolders; only names ending in .jpg are counted.
            if (f.isDirectory()) collect(f, found);
            else if (f.getName().endsWith(".jpg")) found.add(f);
        }
    }

    /** The stand-in server's stored friends post with that idx, as its tab-separated line. */
    private static String post(String idx) throws IOException {
        // The path is relative to the directory the tests run in.
        for (String line : Files.readAllLines(new File("target/standin-data/posts.txt").toPath(), StandardCharsets.UTF_8)) {
            // The tab after the number keeps idx 1 from matching the line for idx 12.
            if (line.startsWith("idx=" + idx + "\t")) return line;
        }
        // No match gives an empty line, so the caller's contains() checks fail with an empty
        // message.
        return "";
    }
}
