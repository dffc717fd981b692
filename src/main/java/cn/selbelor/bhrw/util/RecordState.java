package cn.selbelor.bhrw.util;

/** The state of an AudioRecorder. */
public enum RecordState {
    IDLE, RECORDING, PAUSE, STOPPED
}
