/*
 * Opens a 16 kHz mono 16-bit PCM AudioRecord at its minimum buffer size, starts it, and returns
 * true only if it reaches the recording state. Every path that has built a recorder releases it
 * before returning.
 */
package cn.galbelor.zuiyouLite.util;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

// Checks whether the microphone can actually start recording
public class AudioRecordProbe {
    public static boolean isMicAvailable() {
        int sourceRate = 16000;
        int channel = AudioFormat.CHANNEL_IN_MONO;
        int dataFormat = AudioFormat.ENCODING_PCM_16BIT;
        int bufferLength = AudioRecord.getMinBufferSize(sourceRate, channel, dataFormat);
        AudioRecord audioRecord;
        try {
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
                    sourceRate, channel, dataFormat, bufferLength);
        } catch (IllegalArgumentException e) {
            // Construction throws this for invalid parameters, such as a negative error code from
            // getMinBufferSize used as the buffer size; no recorder exists here to release.
            return false;
        }
        try {
            audioRecord.startRecording();
        } catch (IllegalStateException e) {
            ThrowableExtension.printStackTrace(e);
            audioRecord.release();
            return false;
        }
        // startRecording can return without throwing while the recorder is not recording, so the
        // state is checked explicitly.
        if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
            audioRecord.release();
            return false;
        } else {
            audioRecord.stop();
            audioRecord.release();
            return true;
        }
    }
}
