/*
 * Drives the camera screen through its whole life in one test. The test creates the preview
 * surface by hand and checks that the shadow camera previews into it. It tries a tap before and
 * after a two-second delay, fires the autofocus callback to take the picture, and tears the
 * surface down to release the device. The saved file is read back from the app's data directory to
 * check its size.
 */
package com.rentalix.touchmebaby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;
import java.time.Duration;

/** The camera screen, which the manifest registers and nothing in the code starts. */
@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {

    @Test
    public void theCameraPreviewsAndATapAfterThePromptSavesTempJpg() {
        ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class).setup();
        CameraActivity camera = controller.get();
        FrameLayout frame = camera.findViewById(R.id.camera_main_layout);
        SurfaceView preview = (SurfaceView) frame.getChildAt(0);
        TextView prompt = (TextView) frame.getChildAt(1);

        // The window creates the preview's surface.
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        // Robolectric never creates a real surface, so the test calls each registered callback as
        // the window would, with a 480 by 640 size.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, PixelFormat.RGBA_8888, 480, 640);
        }
        // The preview view holds the Camera it opened; that field yields the shadow that records
        // preview, focus and release.
        Camera device = ((CameraActivity.Preview) preview).mCamera;
        ShadowCamera shadowDevice = shadowOf(device);
        assertTrue(shadowDevice.isPreviewing());
        assertEquals(holder, shadowDevice.getPreviewDisplay());

        // Taps in the first two seconds are ignored.
        preview.performClick();
        assertFalse(shadowDevice.hasRequestedAutoFocus());
        // Advancing the main looper's clock by 2000 ms runs the delayed step that enables taps and
        // sets the prompt text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(camera.getString(R.string.takePic), prompt.getText().toString());

        preview.performClick();
        assertTrue(shadowDevice.hasRequestedAutoFocus());
        // Reporting focus success leads to the capture, and the file checked next is the JPEG
        // written from it, at 320 by 240 pixels.
        shadowDevice.invokeAutoFocusCallback(true, device);

        File saved = new File(camera.getApplicationInfo().dataDir, "temp.jpg");
        Bitmap picture = BitmapFactory.decodeFile(saved.getPath());
        assertEquals(320, picture.getWidth());
        assertEquals(240, picture.getHeight());
        assertTrue(camera.isFinishing());

        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceDestroyed(holder);
        }
        // Release is checked only after the surface callbacks have run surfaceDestroyed.
        assertTrue(shadowDevice.isReleased());
    }
}
