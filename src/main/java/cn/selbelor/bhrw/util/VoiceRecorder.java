package cn.selbelor.bhrw.util;

import android.os.Environment;

import java.io.IOException;

/** Records a voice note into elscare/voices/&lt;name&gt;.amr on the external storage. */
public class VoiceRecorder {
    private final AudioRecorder recorder;

    public VoiceRecorder(String name) {
        recorder = new AudioRecorder(Environment.getExternalStorageDirectory() + "/elscare/voices/" + name + ".amr");
    }

    public void start() throws IOException {
        recorder.start();
    }

    public void stop() throws IOException {
        recorder.stop();
    }
}
