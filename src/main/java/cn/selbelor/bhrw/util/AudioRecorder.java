package cn.selbelor.bhrw.util;

import android.media.MediaRecorder;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Records the microphone into one file, AMR for a ".amr" path and AAC (ADTS) otherwise. A pause
 * ends the current piece and going on starts another; stop appends the later pieces to the first,
 * which ADTS frames allow.
 */
public class AudioRecorder {
    private static final String TAG = AudioRecorder.class.getSimpleName();
    private final String filePath;
    private MediaRecorder recorder;
    private int pieces = 0;
    private RecordState state = RecordState.IDLE;

    public AudioRecorder(String filePath) {
        this.filePath = filePath;
    }

    public String getFilePath() {
        return filePath;
    }

    public RecordState getState() {
        return state;
    }

    private File getPiece(int index) {
        return new File(index == 0 ? filePath : filePath + "." + index);
    }

    /** Starts recording, or goes on after a pause. */
    public void start() throws IOException {
        File piece = getPiece(pieces);
        piece.getParentFile().mkdirs();
        boolean amr = filePath.endsWith(".amr");
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(amr ? MediaRecorder.OutputFormat.AMR_NB : MediaRecorder.OutputFormat.AAC_ADTS);
        recorder.setAudioEncoder(amr ? MediaRecorder.AudioEncoder.AMR_NB : MediaRecorder.AudioEncoder.AAC);
        recorder.setOutputFile(piece.getAbsolutePath());
        recorder.prepare();
        recorder.start();
        pieces++;
        state = RecordState.RECORDING;
    }

    private void endPiece() {
        recorder.stop();
        recorder.release();
        recorder = null;
    }

    public void pause() {
        if (state == RecordState.RECORDING) {
            endPiece();
            state = RecordState.PAUSE;
        }
    }

    public void stop() {
        if (state == RecordState.RECORDING)
            endPiece();
        state = RecordState.STOPPED;
        try {
            OutputStream out = new FileOutputStream(filePath, true);
            byte[] buffer = new byte[8192];
            for (int i = 1; i < pieces; i++) {
                File piece = getPiece(i);
                if (!piece.exists())
                    continue;
                InputStream in = new FileInputStream(piece);
                for (int n; (n = in.read(buffer)) > 0;)
                    out.write(buffer, 0, n);
                in.close();
                piece.delete();
            }
            out.close();
        } catch (IOException e) {
            Log.e(TAG, "joining " + filePath, e);
        }
    }
}
