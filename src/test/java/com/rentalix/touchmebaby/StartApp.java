/*
 * Walks the app screen by screen to capture it, with no assertions: the launcher activity is found
 * through the package manager, and each activity is built with the intent the previous one
 * started. Its window, plus any dialog still showing, is drawn to a PNG. The loop ends when a
 * screen starts nothing or after five screens, and the server is stopped in finally whatever
 * happens.
 */
package com.rentalix.touchmebaby;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.rentalix.standin.FreeEditionProvider;
import com.rentalix.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The host's part of a run: starts the stand-in server, points the JVM proxy at it, registers the free
 * edition's stand-in providers, grants the permissions the app asks for, launches the MAIN/LAUNCHER
 * activity from the manifest and follows each screen it starts, saving a PNG of each under target/screens/.
 * Run it with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void run() throws Exception {
        File target = new File("target");
        StandInServer server = AppHost.server();
        try {
            Application app = AppHost.install();
            FreeEditionProvider.register(new File(target, "free-edition.db"));

            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
            // Takes the first activity that answers MAIN/LAUNCHER within this package; an empty
            // result makes get(0) throw before any screen is drawn.
            ResolveInfo launcher = app.getPackageManager().queryIntentActivities(launch, 0).get(0);
            launch.setClassName(app, launcher.activityInfo.name).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            File screens = new File(target, "screens");
            screens.mkdirs();
            for (int n = 1; launch != null && n <= 5; n++) {
                // The class comes from the intent's component, and the same intent goes to
                // buildActivity, so extras the previous screen put on it reach the new one.
                Class<? extends Activity> type = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
                Activity activity = Robolectric.buildActivity(type, launch).setup().get();
                AppHost.runLooper(3000);
                // Names sort in order: a second screen of class MainActivity2 becomes
                // 02-MainActivity2.
                String name = String.format("%02d-%s", n, type.getSimpleName());
                save(activity.getWindow().getDecorView(), new File(screens, name + ".png"));
                Dialog dialog = ShadowDialog.getLatestDialog();
                // ShadowDialog remembers the last dialog shown, so isShowing keeps a dismissed one
                // from being saved again.
                if (dialog != null && dialog.isShowing()) save(dialog.getWindow().getDecorView(), new File(screens, name + "-dialog.png"));
                System.out.println("screen: " + name);
                // Null once the screen started nothing, which ends the loop.
                launch = shadowOf(app).getNextStartedActivity();
            }
        } finally {
            server.stop();
        }
    }

    private static void save(View view, File file) throws Exception {
        // A view not yet laid out reports a width or height of 0, so 480 by 800 is used instead,
        // since createBitmap refuses a zero size.
        int w = view.getWidth() > 0 ? view.getWidth() : 480, h = view.getHeight() > 0 ? view.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
