/*
 * Checks the home-screen widget's baby chooser and the widget updates that follow. A widget placed
 * through Robolectric's widget manager is configured by starting BabySelectWidgetActivity with
 * ACTION_APPWIDGET_CONFIGURE. Clicking a row must store that baby's id under "<widgetId>_baby",
 * return RESULT_OK with the widget id, and fill the widget with the name, the day count and the
 * photo. Saving an edit in RegisterChildActivity must refresh only the widgets that have a baby
 * chosen. setUp seeds babies with ids 0 and 2, so list row 1 is id 2.
 */
package com.rentalix.touchmebaby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.rentalix.touchmebaby.util.MyBabyWidget;
import com.rentalix.touchmebaby.util.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;

/**
 * Native graphics mode makes Bitmap compression and decoding work on real pixels, so the widget's
 * picture width can be read back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BabySelectWidgetActivityTest {

    private Application app;
    private ShadowAppWidgetManager widgets;

    @Before
    public void setUp() throws Exception {
        app = AppHost.install();
        widgets = shadowOf(AppWidgetManager.getInstance(app));
        // Mina has id 0 and is listed first; Ara has id 2 and is listed second.
        AppHost.seedBaby(app, 0, "Mina", "2024-1-2", 2);
        Util.saveBabyInfoDB(app, "Ara", "2025-3-4", 2, 2, false);
    }

    @Test
    public void placedWidgetShowsTheChosenBabyAndOpensTheApp() throws Exception {
        Bitmap photo = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        // The photo file is named with Ara's id 2, and the widget must show it at its full width
        // of 200 pixels.
        try (OutputStream out = new FileOutputStream(app.getApplicationInfo().dataDir + "/profile_photo2.jpg")) {
            photo.compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        int widgetId = widgets.createWidget(MyBabyWidget.class, R.layout.baby_widget);

        Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        Activity chooser = Robolectric.buildActivity(BabySelectWidgetActivity.class, configure).setup().get();
        // Idling lets the list build its rows, which is what getChildCount counts.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = chooser.findViewById(R.id.baby_select_list);
        assertEquals(2, list.getChildCount());
        assertEquals("Mina", name(list, 0).getText().toString());
        name(list, 1).performClick();

        // The app's own preferences file, named after the package and opened in private mode 0.
        SharedPreferences stored = app.getSharedPreferences("com.rentalix.touchmebaby", 0);
        // The stored value is the baby id "2", not the row index 1.
        assertEquals("2", stored.getString(widgetId + "_baby", null));
        assertEquals(widgetId, stored.getInt("widgetId", 0));
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        assertEquals(widgetId, shadowOf(chooser).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        assertTrue(chooser.isFinishing());

        View widget = widgets.getViewFor(widgetId);
        String title = ((TextView) widget.findViewById(R.id.tvCustomNotiTitleWidget)).getText().toString();
        // The name is followed by an ideographic space (U+3000).
        assertTrue(title, title.startsWith("Ara　"));
        String contents = ((TextView) widget.findViewById(R.id.tvCustomNotiContentsWidget)).getText().toString();
        // The day count is taken from the birthday to today, so the expected text changes every
        // day; on the birthday itself it would be 0.
        assertTrue(contents, contents.startsWith(ChronoUnit.DAYS.between(LocalDate.of(2025, 3, 4), LocalDate.now()) + " Days　"));
        ImageView picture = widget.findViewById(R.id.ivCustomNoti);
        assertEquals(200, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());

        // Clicking the widget's background fires its click intent, which must start
        // SplashActivity.
        widget.findViewById(R.id.ll_customBackground).performClick();
        assertEquals(SplashActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anEditedBabyRefreshesEveryWidgetShowingABaby() throws Exception {
        int first = choose(0);
        int second = choose(1);
        // A third widget is placed but never configured, and its title is read before the edit so
        // it can be compared afterwards.
        int unchosen = widgets.createWidget(MyBabyWidget.class, R.layout.baby_widget);
        String untouched = title(unchosen);

        // editing the first baby's name: RegisterChildActivity saves, sets "ALL" and tells the widgets
        RegisterChildActivity register = Robolectric.buildActivity(RegisterChildActivity.class, new Intent(app, RegisterChildActivity.class)).setup().get();
        ((EditText) register.findViewById(R.id.reg_child_et_name)).setText("Mina Kim");
        register.findViewById(R.id.down_navi_save_btn).performClick();
        // Runs the looper for one second so the save and the widget refresh it sends can both
        // finish.
        AppHost.runLooper(1000);

        // The first widget shows baby 0, so its title must carry the edited name, while the second
        // keeps Ara.
        assertTrue(title(first).startsWith("Mina Kim　"));
        assertTrue(title(second).startsWith("Ara　"));
        assertEquals(untouched, title(unchosen));
        // Once the refresh has run, the "ALL" flag must be back at "N".
        assertEquals("N", app.getSharedPreferences("com.rentalix.touchmebaby", 0).getString("ALL", null));
    }

    /** Places a widget and picks the baby in the given row of the chooser. */
    private int choose(int row) {
        // Places a new widget each call and returns its id; the chooser's result is not checked
        // here.
        int widgetId = widgets.createWidget(MyBabyWidget.class, R.layout.baby_widget);
        Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        Activity chooser = Robolectric.buildActivity(BabySelectWidgetActivity.class, configure).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        name(chooser.findViewById(R.id.baby_select_list), row).performClick();
        return widgetId;
    }

    private String title(int widgetId) {
        // getViewFor gives the widget's view with its latest update applied, so this reads the
        // current title.
        return ((TextView) widgets.getViewFor(widgetId).findViewById(R.id.tvCustomNotiTitleWidget)).getText().toString();
    }

    private static TextView name(ListView list, int row) {
        // Only rows the list has laid out exist as children, so row must be within the shown rows.
        return list.getChildAt(row).findViewById(R.id.baby_name);
    }
}
