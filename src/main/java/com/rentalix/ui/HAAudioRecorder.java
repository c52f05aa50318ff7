package com.rentalix.ui;

import android.content.Context;
import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;

/**
 * Records microphone audio as 3GP (AMR narrow band) to getFilesDir() + relPath. start and stop
 * may be called from different threads.
 */
public class HAAudioRecorder {

	private final String mPath;
	private MediaRecorder mRecorder = null;
	private volatile boolean mRecording = false;

	public HAAudioRecorder(Context context, String relPath) {
		mPath = context.getFilesDir() + relPath;
	}

	/**
	 * Makes the missing folders of the path and starts recording, replacing an earlier file.
	 */
	public void start() throws IOException {
		File folder = new File(mPath).getParentFile();
		if (!folder.exists() && !folder.mkdirs()) {
			throw new IOException("Cannot create folder " + folder);
		}

		mRecorder = new MediaRecorder();
		try {
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mRecorder.setOutputFile(mPath);
			mRecorder.prepare();
			mRecorder.start();
		} catch (IOException | RuntimeException e) {
			mRecorder.release();
			mRecorder = null;
			throw e;
		}
		mRecording = true;
	}

	public void stop() throws IOException {
		mRecording = false;
		try {
			mRecorder.stop();
		} catch (RuntimeException e) {
			// stop right after start, before any audio arrived, leaves no valid file
			throw new IOException(e);
		} finally {
			mRecorder.release();
			mRecorder = null;
		}
	}

	public boolean isRecording() {
		return mRecording;
	}
}
