package cn.selbelor.bhrw.util;

import android.media.MediaRecorder;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

/** Records a voice clip from the microphone, as AMR, to elscare/voices/<name>.amr on the storage. */
public class VoiceRecorder {
	private final File file;
	private MediaRecorder recorder;

	public VoiceRecorder(String name) {
		file = new File(Environment.getExternalStorageDirectory(), "elscare/voices/" + name + ".amr");
	}

	public void start() throws IOException {
		file.getParentFile().mkdirs();
		recorder = new MediaRecorder();
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		recorder.setOutputFile(file.getAbsolutePath());
		recorder.prepare();
		recorder.start();
	}

	public void stop() throws IOException {
		MediaRecorder r = recorder;
		recorder = null;
		if (r == null)
			return;
		try {
			r.stop();
		} catch (RuntimeException e) {
			throw new IOException("nothing was recorded", e);
		} finally {
			r.release();
		}
	}

	/** The loudest level since the last call (0 to 32767), 0 when not recording. */
	public double getAmplitude() {
		MediaRecorder r = recorder;
		try {
			return r == null ? 0 : r.getMaxAmplitude();
		} catch (IllegalStateException e) {
			return 0;
		}
	}
}
