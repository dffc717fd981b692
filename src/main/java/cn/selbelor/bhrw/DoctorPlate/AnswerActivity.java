/*
 * Lets a user answer a question by typed text or by a voice clip recorded while the button is
 * held, then posts it. A press starts VoiceRecorder, shows the record dialog and starts
 * AnswerTimerTask. Every 100 ms that task raises the static elapsedSeconds and peakLevel and
 * messages AnswerHandler to redraw the dialog. Release stops all three and keeps the clip if it
 * lasted at least a second. The title bar's right button then uploads the clip and posts its
 * address, or posts the trimmed text, through ApiClient; the "activity" extra decides between an
 * answer and a reply. The static state fields are shared by every instance and by the timer
 * thread.
 */
package cn.selbelor.bhrw.DoctorPlate;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.selbelor.bhrw.R;
import cn.selbelor.bhrw.common.BaseActivity;
import cn.selbelor.bhrw.common.MyProgressDialog;
import cn.selbelor.bhrw.util.ApiClient;
import cn.selbelor.bhrw.util.ResponseCallback;
import cn.selbelor.bhrw.util.StringUtils;
import cn.selbelor.bhrw.util.VoiceRecorder;

import com.umeng.analytics.MobclickAgent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.apache.http.cookie.Cookie;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AnswerActivity extends BaseActivity implements View.OnTouchListener {
	static int stateUnused = 0;
	private static int minVoiceSeconds = 1;

	/**
	 * The states go from idle to recording on a press, then from recording to recorded on release.
	 * They return to idle when a too-short clip has no earlier clip behind it, or when the
	 * activity is destroyed mid-recording.
	 */
	static int stateIdle = 0, stateRecording = stateIdle + 1,
			stateRecorded = stateRecording + 1;

	static int recordState = stateIdle;
	// 记录录音的状态

	static float elapsedSeconds = 0.0f;
	// 录音的秒数

	static double peakLevel = 0.0;

	static boolean isCancelled = false;

	/**
	 * subjectId carries typed text and questionId the uploaded clip's address; each send fills one
	 * and leaves the other empty. parentId comes from the "parent_id" extra.
	 */
	String subjectId, parentId, questionId;

	EditText answerEdit;
    private TextView questionText;
	private TextView hintText;
	ImageView voiceIcon;
	TextView durationText;
	private TextView lengthText;

	private  ImageButton recordButton;
	VoiceRecorder recorder;
	/**
	 * Set only for a released clip of at least minVoiceSeconds; the right button sends it while
	 * recordState is recorded and the file exists.
	 */
	File voiceFile;
	MediaPlayer mediaPlayer;

	/**
	 * Created with the activity, so its messages run on the main thread and may touch views that
	 * the timer thread cannot.
	 */
	Handler uiHandler = new AnswerHandler(this);
	private Runnable timerTask = new AnswerTimerTask(this);
	String  recordName = "";

	private LinearLayout voiceLayout;
	private LinearLayout playLayout;

	AudioFileHelper voiceHelper;

	
	private String question;
	
	MyProgressDialog progressDialog;
	ImageView signalIcon;

	AnimationDrawable voiceAnimation;
	Thread recordThread;

	Dialog recordDialog;

	String activityName;

	/**
	 * The progress dialog stays up through both the upload and the post that AnswerUploadCallback
	 * chains after it; dismissProgressDialog, reached from either callback, takes it down.
	 */
	public final void uploadVoice(File file) {
		if (progressDialog == null) {
			progressDialog = MyProgressDialog.createDialog(AnswerActivity.this);
		}
		progressDialog.show();
		ApiClient.getInstance().uploadVoiceFile(file,
				new AnswerUploadCallback(this));
	}

	// Restarts the voice animation, optionally playing it only once
	static void playVoiceAnimation(AnswerActivity activity, boolean oneShot) {
		if (activity.voiceAnimation != null) {
			// AnimationDrawable.start() does nothing while the animation is already running, so it
			// is stopped first for start() to take effect.
			if (activity.voiceAnimation.isRunning()) {
				activity.voiceAnimation.stop();
			}
			activity.voiceAnimation.setOneShot(oneShot);
			activity.voiceAnimation.start();
		}
	}

	static void submitAnswer(AnswerActivity activity) {
		ApiClient.getInstance().postAnswer(activity.parentId, activity.subjectId,
				activity.questionId, new AnswerPostCallback(activity));
	}

	/**
	 * Only AnswerRightClickListener.send chooses between this and submitAnswer.
	 */
	static void submitReply(AnswerActivity activity) {
		ApiClient.getInstance().postReply(activity.parentId, activity.subjectId,
				activity.questionId, new ReplyPostCallback(activity));
	}

	static void dismissProgressDialog(AnswerActivity activity) {
		if (activity.progressDialog != null) {
			activity.progressDialog.dismiss();
			// Nulled so that uploadVoice builds a new dialog for the next send.
			activity.progressDialog = null;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_answer);
		setLeftIcon(R.drawable.answer_back_btn);
		setRightText(R.string.str_push_upload);
		setCentermTitle(R.string.title_myanswer);

		setLeftBtnClickedListener(new AnswerLeftClickListener(this));
		setRightBtnClickedListener(new AnswerRightClickListener(this));
		
		Intent intent = getIntent();
		parentId = intent.getStringExtra("parent_id");
		question = intent.getStringExtra("question");
		activityName = intent.getStringExtra("activity");

		questionText = (TextView) findViewById(R.id.text_question);
		hintText = (TextView) findViewById(R.id.text_hint);
		answerEdit = (EditText) findViewById(R.id.text_answer);
		recordButton = (ImageButton) findViewById(R.id.record);
		voiceLayout = (LinearLayout) findViewById(R.id.voice_layout);
		signalIcon = (ImageView) findViewById(R.id.signal_icon);
		lengthText = (TextView) findViewById(R.id.tv_length);
		playLayout = (LinearLayout) findViewById(R.id.play_layout);
		voiceIcon = (ImageView) findViewById(R.id.voice_icon);
		durationText = (TextView) findViewById(R.id.tv_duration);
		
		voiceHelper = new AudioFileHelper(this);
		
		// An empty question extra means the question is itself a voice clip. Its length is the
		// duration in ms divided by 1000 and truncated, so 9000 shows as 9''. On IOException the
		// length text is left unchanged.
		if (StringUtils.isEmpty(question)) {
			voiceLayout.setVisibility(View.VISIBLE);
			try {
				lengthText
						.setText(String
								.valueOf((int) (AudioFileHelper.getDuration(new File(
												AudioFileHelper.getVoicePath(intent.getStringExtra("date")
														))) / 1000)) + "''");
			} catch (IOException e) {
				e.printStackTrace();
			}
			voiceLayout.setOnClickListener(new AnswerVoiceClickListener(this, intent));
		} else {
			questionText.setText(question);
		}
		


		// Recording is driven by raw touches rather than clicks, so holding the button records and
		// lifting the finger stops.
		recordButton.setOnTouchListener(this);
		
		playLayout.setOnClickListener(new AnswerPlayClickListener(this));

	}
	
		/**
		 * Whole minutes of elapsedSeconds, zero-padded below 10: 125.3 s gives 125 / 60 = 2, shown
		 * as "02".
		 */
		public static CharSequence formatMinutes() {
			int m = (int) elapsedSeconds;
			m = m / 60;
			
			return (m < 10 ? "0" + m : String.valueOf(m));
		}
		
		/**
		 * The seconds within the minute: 125.3 s gives 125 % 60 = 5, shown as "05", so showLevel
		 * prints "02:05".
		 */
		public static CharSequence formatSeconds() {
			int m = (int) elapsedSeconds;
			m = m % 60;
			
			return (m < 10 ? "0" + m : String.valueOf(m));
		}
		
		@Override
		public void onPause() {
			super.onPause();
			MobclickAgent.onPageEnd("AnswerActivity");
			MobclickAgent.onPause(this);
		}

		@Override
		public void onResume() {
			super.onResume();
			MobclickAgent.onPageStart("AnswerActivity");
			MobclickAgent.onResume(this);
		}

		@Override
		public void onDestroy() {
			// The static recordState outlives this activity, and leaving it at recording would
			// make the next instance's presses return early. Setting it to idle also ends the
			// timer loop at its next 100 ms check. Only a recording whose dialog is still showing
			// is stopped here.
			if (recordState == stateRecording && recordDialog != null && recordDialog.isShowing()) {
				recordState = stateIdle;
				recordDialog.dismiss();
				try {
					recorder.stop();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			super.onDestroy();
		}
		
		@Override
		public boolean onTouch(View view, MotionEvent event) {
		    switch(event.getAction()) {
		        case MotionEvent.ACTION_DOWN:
		        	// The pressed image is shown even when a recording is already running.
		        	recordButton.setBackgroundResource(R.drawable.record_icon_selected);
		    		if (recordState == stateRecording) {
		    			return false;
		    		}    		
		    		// The release branch builds the clip's path from this same timestamp name, so
		    		// press and release agree on the file.
		    		recordName = new SimpleDateFormat("yy-MM-dd-HH-mm-ss", Locale.getDefault()).format(new Date());
		    		recorder = new VoiceRecorder(recordName);
		    		
		    		// The state must be recording before the timer thread starts, or
		    		// AnswerTimerTask's loop would end at once.
		    		recordState = stateRecording;			
		    		recordDialog = voiceHelper.createRecordDialog();
					recordDialog.show();
		    		
		    		// A failed start is only printed; the state, the dialog and the timer carry on
		    		// as if recording.
		    		try {
						recorder.start();
					} catch (IOException e) {
			    		e.printStackTrace();
					}
		        
		    		// A new thread for each press; it ends by itself once recordState leaves
		    		// recording.
		    		recordThread = new Thread(timerTask);
		    		recordThread.start();
		    		
		            break;
		        case MotionEvent.ACTION_CANCEL:
		        case MotionEvent.ACTION_UP:
		        	recordButton.setBackgroundResource(R.drawable.record_icon);
		        	if (recordState != stateRecording) {
		    			return false;
		    		}
		    		// Leaving the recording state stops the timer loop within one 100 ms tick.
		    		recordState = stateRecorded;
		    		
		    		if (recordDialog.isShowing()) {
		    			recordDialog.dismiss();
		    		}

		    		try {
						recorder.stop();
					} catch (IOException e) {
						e.printStackTrace();
					}
		    		
		    		peakLevel = 0.0;

		    		
		    		// Clips shorter than minVoiceSeconds (1 s) are dropped. An earlier clip, if any,
		    		// stays ready to send; otherwise the state goes back to idle.
		    		if (elapsedSeconds < minVoiceSeconds) {
		    			voiceHelper.showTooShort();
		    			recordState = voiceFile != null ? stateRecorded : stateIdle;
		    			return false;
		    		}
		    		
		    		MediaPlayer player = new MediaPlayer();

		    		// Built the same way as AudioFileHelper.getVoicePath, so the same name
		    		// resolves to the same file.
		    		voiceFile = new File(
		    				Environment.getExternalStorageDirectory(),
		    				"elscare/voices/" + recordName + ".amr");
		    		
		    		// The clip replaces the text box, and from now on the right button sends the
		    		// clip instead of any typed text.
		    		playLayout.setVisibility(View.VISIBLE);
		    		answerEdit.setVisibility(View.GONE);
		    		try {
		    			player.setDataSource(voiceFile.getAbsolutePath());
		    		} catch (IllegalArgumentException e1) {
		    			e1.printStackTrace();
		    		} catch (SecurityException e1) {
		    			e1.printStackTrace();
		    		} catch (IllegalStateException e1) {
		    			e1.printStackTrace();
		    		} catch(IOException e1) {
		    			e1.printStackTrace();
		    		}
		    		
		    		// Whole seconds, truncated: 3.7 s shows as 3''.
		    		durationText.setText(String.valueOf("" + (int)elapsedSeconds + "''"));
		            break;
		    	}
			
			
			return false;
		}


	/** Shows the recording's level and time in the record dialog. */
	static class AnswerHandler extends Handler {
		private final AnswerActivity activity;

		AnswerHandler(AnswerActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			// The message content is ignored; each message redraws the level and the time from the
			// static fields.
			activity.voiceHelper.showLevel();
		}
	}

	/** Counts the seconds of a recording and samples its level every 100 ms while it runs. */
	static class AnswerTimerTask implements Runnable {
		private final AnswerActivity activity;

		AnswerTimerTask(AnswerActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			// Reset at the start of each recording so the count is per clip: twelve ticks bring it
			// to about 1.2, which passes the 1 s minimum.
			elapsedSeconds = 0;
			while (recordState == stateRecording) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					// An interrupt ends the count without changing recordState.
					return;
				}
				elapsedSeconds += 0.1f;
				// Read on this thread and drawn by the handler on the main thread.
				peakLevel = activity.recorder.getAmplitude();
				activity.uiHandler.sendEmptyMessage(0);
			}
		}
	}

	/** The voice file of a question, its length, the record dialog and the too-short notice. */
	static class AudioFileHelper {
		private final AnswerActivity activity;
		private ImageView levelView;
		private TextView timeView;

		AudioFileHelper(AnswerActivity activity) {
			this.activity = activity;
		}

		/** The clip's length in ms. */
		static long getDuration(File file) throws IOException {
			MediaPlayer player = new MediaPlayer();
			try {
				player.setDataSource(file.getAbsolutePath());
				// prepare() reads the file synchronously, and an IOException from it reaches the
				// caller; finally releases the player on every path.
				player.prepare();
				return player.getDuration();
			} finally {
				player.release();
			}
		}

		/** Where VoiceRecorder keeps the clip recorded at date (yy-MM-dd-HH-mm-ss). */
		static String getVoicePath(String date) {
			return new File(Environment.getExternalStorageDirectory(), "elscare/voices/" + date + ".amr")
					.getAbsolutePath();
		}

		/**
		 * Caches the dialog's level and time views for showLevel, so it must run before the first
		 * timer message; onTouch calls it before starting the thread.
		 */
		Dialog createRecordDialog() {
			Dialog dialog = new Dialog(activity, R.style.CustomProgressDialog);
			dialog.setContentView(R.layout.record_dialog);
			levelView = (ImageView) dialog.findViewById(R.id.record_level);
			timeView = (TextView) dialog.findViewById(R.id.record_time);
			return dialog;
		}

		void showLevel() {
			// Opacity runs from 0.3 at silence to 1.0 at a reading of 32767 or more: a reading of
			// 16384 gives about 0.3 + 0.7 × 0.5 = 0.65.
			levelView.setAlpha(0.3f + 0.7f * (float) Math.min(peakLevel / 32767, 1));
			timeView.setText(formatMinutes() + ":" + formatSeconds());
		}

		void showTooShort() {
			Toast.makeText(activity, "录音时间太短", Toast.LENGTH_SHORT).show();
		}
	}

	/** Sends the upload's address as the voice of the answer or reply. */
	static class AnswerUploadCallback implements ResponseCallback {
		private final AnswerActivity activity;

		AnswerUploadCallback(AnswerActivity activity) {
			this.activity = activity;
		}

		@Override
		public void execute(int status, String body, List<Cookie> cookies) {
			// Only transport status 1 is parsed. Any other status, or a code other than 1, counts
			// as failure and takes down the progress dialog.
			JSONObject json = status == 1 ? JSON.parseObject(body) : null;
			if (json == null || json.getIntValue("code") != 1) {
				dismissProgressDialog(activity);
				Toast.makeText(activity, "语音上传失败", Toast.LENGTH_SHORT).show();
				return;
			}
			// The clip's address goes in questionId with subjectId empty, the reverse of a text
			// send. The post reuses the progress dialog that is still showing.
			activity.subjectId = "";
			activity.questionId = json.getJSONObject("data").getString("url");
			AnswerRightClickListener.send(activity);
		}
	}

	/** A sent answer closes the screen and has the solved list reload (broadcast "101"). */
	static class AnswerPostCallback implements ResponseCallback {
		private final AnswerActivity activity;

		AnswerPostCallback(AnswerActivity activity) {
			this.activity = activity;
		}

		@Override
		public void execute(int status, String body, List<Cookie> cookies) {
			dismissProgressDialog(activity);
			// A null json means a transport failure, shown with the network string; otherwise the
			// server's msg is shown.
			JSONObject json = status == 1 ? JSON.parseObject(body) : null;
			if (json != null && json.getIntValue("code") == 1) {
				Toast.makeText(activity, "提交成功", Toast.LENGTH_SHORT).show();
				activity.setResult(RESULT_OK);
				activity.sendBroadcast(new Intent("101"));
				activity.finish();
			} else {
				Toast.makeText(activity, json == null ? activity.getString(R.string.prompt_connect_net_fail_hint)
						: json.getString("msg"), Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Handles a reply exactly as an answer; the separate type only marks which request it serves.
	 */
	static class ReplyPostCallback extends AnswerPostCallback {
		ReplyPostCallback(AnswerActivity activity) {
			super(activity);
		}
	}

	/**
	 * The title bar's back button leaves without sending.
	 */
	static class AnswerLeftClickListener implements View.OnClickListener {
		private final AnswerActivity activity;

		AnswerLeftClickListener(AnswerActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.finish();
		}
	}

	/** Sends the recorded clip (uploaded first) or else the typed text. */
	static class AnswerRightClickListener implements View.OnClickListener {
		private final AnswerActivity activity;

		AnswerRightClickListener(AnswerActivity activity) {
			this.activity = activity;
		}

		/** A solved question gets a reply, an unsolved one an answer. */
		static void send(AnswerActivity activity) {
			// The literal is compared first, so a missing "activity" extra (null) posts an answer.
			if ("SolveFragment".equals(activity.activityName))
				submitReply(activity);
			else
				submitAnswer(activity);
		}

		@Override
		public void onClick(View v) {
			// The clip is sent instead of text only when one was kept and its file still exists;
			// otherwise the trimmed text is posted, even if it is empty.
			if (recordState == stateRecorded && activity.voiceFile != null && activity.voiceFile.exists()) {
				activity.uploadVoice(activity.voiceFile);
				return;
			}
			activity.subjectId = activity.answerEdit.getText().toString().trim();
			activity.questionId = "";
			// A fresh dialog here, whereas uploadVoice reuses one; either post callback dismisses
			// it.
			activity.progressDialog = MyProgressDialog.createDialog(activity);
			activity.progressDialog.show();
			send(activity);
		}
	}

	/** Plays the recorded clip, animating its icon until the end. */
	static class AnswerPlayClickListener implements View.OnClickListener {
		final AnswerActivity activity;

		AnswerPlayClickListener(AnswerActivity activity) {
			this.activity = activity;
		}

		/**
		 * path() and icon() are the two hooks AnswerVoiceClickListener overrides to play the
		 * question's clip instead of the answer's.
		 */
		String path() {
			return activity.voiceFile.getAbsolutePath();
		}

		ImageView icon() {
			return activity.voiceIcon;
		}

		@Override
		public void onClick(View v) {
			// Releasing the last player first keeps at most one player alive, so a second tap
			// restarts playback.
			if (activity.mediaPlayer != null)
				activity.mediaPlayer.release();
			activity.mediaPlayer = new MediaPlayer();
			try {
				activity.mediaPlayer.setDataSource(path());
				activity.mediaPlayer.prepare();
			} catch (IOException e) {
				Toast.makeText(activity, "无法播放录音", Toast.LENGTH_SHORT).show();
				return;
			}
			// The icon's drawable must be an AnimationDrawable, or this cast throws.
			activity.voiceAnimation = (AnimationDrawable) icon().getDrawable();
			activity.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					activity.voiceAnimation.stop();
				}
			});
			// Loops (oneShot false) until the completion listener stops it.
			playVoiceAnimation(activity, false);
			activity.mediaPlayer.start();
		}
	}

	/** Plays the question's own voice clip, named by the "date" extra. */
	static class AnswerVoiceClickListener extends AnswerPlayClickListener {
		private final Intent intent;

		AnswerVoiceClickListener(AnswerActivity activity, Intent intent) {
			super(activity);
			this.intent = intent;
		}

		@Override
		String path() {
			return AudioFileHelper.getVoicePath(intent.getStringExtra("date"));
		}

		@Override
		ImageView icon() {
			return activity.signalIcon;
		}
	}
}
