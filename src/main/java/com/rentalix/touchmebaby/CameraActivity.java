/*
 * Shows a full-screen camera preview with a text prompt and saves one photo when the user taps it.
 * After a two-second delay the prompt appears and taps are enabled. The first tap runs autofocus,
 * then a capture, and the JPEG is scaled and written to temp.jpg in the app data directory before
 * the activity finishes. The inner Preview owns the Camera across the surface lifecycle: it opens
 * it when the surface is created, starts the preview on each surface change, and releases it when
 * the surface is destroyed.
 */
package com.rentalix.touchmebaby;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class CameraActivity extends AppCompatActivity {
    private Preview mPreview;
    /**
     * Stays false until the delayed runnable sets it. The first tap clears it, so taps before the
     * prompt, or during focus and capture, do nothing.
     */
    private boolean takePic = false;

    TextView text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.take_picture);

        mPreview = new Preview(this);
        mPreview.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The flag is cleared before the call, so a second tap while autofocus is still
                // running cannot start another capture.
                if (takePic) {
                    takePic = false;
                    mPreview.takePicture();
                }
            }
        });

        FrameLayout layout = (FrameLayout) findViewById(R.id.camera_main_layout);
        layout.addView(mPreview);
        // The text is added after the preview, and a FrameLayout draws later children on top, so
        // the prompt overlays the camera image near the bottom centre.
        FrameLayout.LayoutParams buttonlayout = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        buttonlayout.bottomMargin = 20;
        text = new TextView(this);
        text.setLayoutParams(buttonlayout);
        text.setTextColor(Color.WHITE);
        text.setTextSize(20);
        layout.addView(text);

        // The Handler is created on the main thread, so this runnable runs on the UI thread 2000
        // ms after onCreate.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Show the prompt and allow taking a picture
                text.setText(R.string.takePic);
                takePic = true;
            }
        }, 2000);

    }

    @Override
    public void onBackPressed() {
        // Back button is ignored
    }

    /**
     * Receives the surface callbacks for its own holder and keeps mCamera non-null only while a
     * camera is open and attached to the surface.
     */
    class Preview extends SurfaceView implements SurfaceHolder.Callback {
        SurfaceHolder mHolder;
        Camera mCamera;
        CameraActivity owner;

        Preview(CameraActivity context) {
            super(context);
            owner = context;

            mHolder = getHolder();
            mHolder.addCallback(this);
            mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }

        public void surfaceCreated(SurfaceHolder holder) {
            try {
                // Camera.open() throws RuntimeException when the camera cannot be opened and
                // returns null when there is no back-facing camera. Both cases leave mCamera null,
                // so takePicture and surfaceDestroyed do nothing.
                mCamera = Camera.open();
            } catch (RuntimeException exception) {
                mCamera = null;
            }
            if (mCamera == null) {
                return;
            }
            try {
                mCamera.setPreviewDisplay(holder);
            } catch (IOException exception) {
                // If the camera cannot attach to the surface, it is released and nulled rather
                // than kept open with no display.
                mCamera.release();
                mCamera = null;
            }
        }

        public void takePicture() {
            if (mCamera == null) {
                return;
            }
            mCamera.autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera camera) {
                    // The capture runs whatever the autofocus result was. Only the JPEG callback
                    // is given.
                    camera.takePicture(null, null, new Camera.PictureCallback() {
                        @Override
                        public void onPictureTaken(byte[] data, Camera camera) {
                            File saveFile;

                            // The path is fixed and the stream opens with append false, so each
                            // capture overwrites the previous temp.jpg.
                            saveFile = new File(getApplicationInfo().dataDir + "/temp.jpg");

                            FileOutputStream fos = null;
                            try {
                                fos = new FileOutputStream(saveFile, false);
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            }

                            try {
                                Bitmap picture = BitmapFactory.decodeByteArray(data, 0, data.length);
                                // The image is always resized to exactly 320x240 with filtering,
                                // whatever the camera's aspect ratio, then saved as JPEG at
                                // quality 80.
                                Bitmap scaledPic = Bitmap.createScaledBitmap(picture, 320, 240, true);
                                scaledPic.compress(Bitmap.CompressFormat.JPEG, 80, fos);

                                try {
                                    fos.flush();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            } finally {
                                try {
                                    if (fos != null) {
                                        fos.close();
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }

                            // Runs after the stream has been closed, so finishing the activity
                            // returns to the caller once the file is written.
                            owner.finish();
                        }
                    });
                }
            });
        }

        public void surfaceDestroyed(SurfaceHolder holder) {
            if (mCamera == null) {
                return;
            }
            // Stops the preview and releases the camera so it is freed when the surface goes away.
            // Nulling it makes later takePicture calls return early.
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }

        public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
            // Restarts the preview on each surface change without changing any camera parameters.
            if (mCamera != null) {
                mCamera.startPreview();
            }
        }
    }
}
