/*
 * Runs a no-title dialog that records audio to a timestamped .aac file and shows the elapsed time
 * as mm:ss. Recording begins as soon as the view is built. One button switches between pause and
 * continue, and the other stops. Stopping, or cancelling the dialog, hands the file path to the
 * optional callback and dismisses. The clock is a self-reposting message 1 on a main-looper
 * Handler; each pause, stop, error or destroy removes pending message 1 to halt it.
 */
package cn.selbelor.bhrw.healthexam;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.selbelor.bhrw.app.AppDirectory;
import cn.selbelor.bhrw.util.AudioRecorder;
import cn.selbelor.bhrw.util.RecordState;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class RecordFragment extends DialogFragment {
	TextView timerView = null;
	private Button recordButton = null;
	private Button stopButton = null;
	SimpleDateFormat timeFormat = null;
	/**
	 * Counts elapsed milliseconds from 0 and is formatted with timeFormat. With a whole-hour time
	 * zone offset, 75 ticks give 75000 ms and show as 01:15.
	 */
	Date elapsedTime = null;
	AudioRecorder recorder = null;
	Handler timerHandler = new TimerHandler(this);
	private RecordCallback recordCallback = null;
	/**
	 * Passes an empty arguments bundle; the fragment reads no arguments.
	 */
	public static RecordFragment newInstance() {
		RecordFragment f = new RecordFragment();
		Bundle args = new Bundle();
		f.setArguments(args);
		return f;
	}
	
	/**
	 * Each instance picks its output file when constructed: the audio directory path plus a
	 * 14-digit yyyyMMddHHmmss timestamp plus ".aac".
	 */
	public RecordFragment() {
		super();
		timeFormat = new SimpleDateFormat("mm:ss",Locale.CHINA);
		elapsedTime = new Date(0);
		String fileName = AppDirectory.getAudioPath();
		SimpleDateFormat sf = new SimpleDateFormat("yyyyMMddHHmmss",Locale.CHINA);
		String dt = sf.format(new Date());
		fileName += dt+".aac";
		recorder = new AudioRecorder(fileName);
	}

	final void startRecording() {
		try {
			// Starts only from IDLE or PAUSE. Calling it while already recording would otherwise
			// post a second tick chain and make the clock count double.
			if (recorder.getState() == RecordState.IDLE || recorder.getState() == RecordState.PAUSE) {
				recorder.start();
				// The first tick is sent with no delay, so the clock advances by one second as
				// soon as recording starts or continues.
				timerHandler.sendEmptyMessage(1);
				recordButton.setText(R.string.resume);
			}
		} catch (IOException e) {
			// If the recorder fails to start, any pending tick is removed so the clock does not
			// keep running.
			timerHandler.removeMessages(1);
			e.printStackTrace();
		}
	}
	
	public final void setRecordCallback(RecordCallback recordCallback) {
		this.recordCallback = recordCallback;
	}

	protected final void stopRecording() {
		// In any other state nothing is stopped, reported or dismissed.
		if (recorder.getState() == RecordState.RECORDING || recorder.getState() == RecordState.PAUSE) {
			recorder.stop();
			timerHandler.removeMessages(1);
			if (recordCallback != null) {
				// The callback is optional; when set it receives the recorder's file path before
				// the dialog closes.
				recordCallback.onRecordFinished(recorder.getFilePath());
			}
			dismiss();
			
		}
	}
	protected final void pauseRecording() {
		// Pausing is only possible while recording; the clock stops, and the button is relabelled
		// so the next tap continues.
		if (recorder.getState()==RecordState.RECORDING) {
			recorder.pause();
			timerHandler.removeMessages(1);
			recordButton.setText(R.string.goon);
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Cancelling the dialog stops and reports the recording just as the stop button does.
		stopRecording();
		super.onCancel(dialog);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// setStyle must come before the dialog is created, which is why it sits in onCreate ahead
		// of super.
		this.setStyle(STYLE_NO_TITLE, R.style.record_dialog);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		// Stops a live recording without calling the callback, so only stopRecording reports a
		// file.
		if (recorder.getState() == RecordState.RECORDING || recorder.getState() == RecordState.PAUSE) {
			recorder.stop();
		}
		// Removes the pending tick so the handler no longer updates timerView after the fragment
		// is destroyed.
		timerHandler.removeMessages(1);
		super.onDestroy();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_record, container, false);
		timerView = (TextView) root.findViewById(R.id.recording_time_text);
		recordButton = (Button) root.findViewById(R.id.recording_button_pause);
		stopButton = (Button) root.findViewById(R.id.recording_button_stop);
		recordButton.setOnClickListener(new StartClickListener(this));
		stopButton.setOnClickListener(new StopClickListener(this));
		// Called after recordButton is assigned, because startRecording sets that button's text.
		startRecording();
		return root;
	}

	/** Told the file of a finished recording. */
	public interface RecordCallback {
		void onRecordFinished(String filePath);
	}

	/** Message 1: one more second on the clock, and the next tick a second later. */
	static class TimerHandler extends Handler {
		private final RecordFragment fragment;

		TimerHandler(RecordFragment fragment) {
			// Bound to the main looper, so ticks update timerView on the UI thread.
			super(Looper.getMainLooper());
			this.fragment = fragment;
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				fragment.elapsedTime.setTime(fragment.elapsedTime.getTime() + 1000);
				fragment.timerView.setText(fragment.timeFormat.format(fragment.elapsedTime));
				// Re-posts itself every second; the chain ends only when removeMessages(1) is
				// called.
				sendEmptyMessageDelayed(1, 1000);
			}
		}
	}

	/** Pauses a running recording, or goes on with a paused one. */
	static class StartClickListener implements View.OnClickListener {
		private final RecordFragment fragment;

		StartClickListener(RecordFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(View v) {
			// Any state other than RECORDING goes to startRecording, which acts only from IDLE or
			// PAUSE.
			if (fragment.recorder.getState() == RecordState.RECORDING)
				fragment.pauseRecording();
			else
				fragment.startRecording();
		}
	}

	static class StopClickListener implements View.OnClickListener {
		private final RecordFragment fragment;

		StopClickListener(RecordFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(View v) {
			fragment.stopRecording();
		}
	}
}
