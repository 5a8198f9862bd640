/*
 * Captures PCM from the microphone on a background thread and writes it straight to a WAV file: a
 * 44-byte blank header is reserved, raw buffers are appended while the recording flag holds, and
 * the real header is written over the blank once stop clears the flag. start launches a thread
 * only when the flag is clear; stop clears it and joins. Each buffer's peak and the elapsed time
 * are posted to the main thread, where the listener is read, so the listener may be swapped while
 * recording.
 */
package cn.galbelor.zuiyouLite.util;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Records the microphone into a WAV file. The format is (sample rate, channels, bytes per sample);
 * the listener hears the recorded length and the loudness of each buffer, on the main thread (it
 * draws them).
 */
public class AudioRecorder {

    public interface RecordListener {
        void onRecordProgress(long progress);

        void updateWaveAmplitude(int volume);
    }

    /**
     * first is the sample rate in Hz, second the channel count (2 means stereo, anything else
     * mono), third the bytes per sample (1 means 8-bit, anything else 16-bit).
     */
    private final IntTriple format;
    private RecordListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Volatile because start and stop change it on the caller's thread while the recording loop
     * reads it on its own.
     */
    private volatile boolean recording;
    private Thread thread;

    public AudioRecorder(IntTriple format) {
        this.format = format;
    }

    public void setRecordListener(RecordListener listener) {
        this.listener = listener;
    }

    /**
     * Starts recording into path; gain scales the samples.
     */
    public synchronized void start(final String path, final float gain, final AudioSource.TimestampProvider timestampProvider) {
        // A second start while the flag is set is ignored; the earlier path and gain stay in use.
        if (recording) {
            return;
        }
        recording = true;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The start offset is taken on the worker thread when it begins, so reported
                // progress continues from wherever the take already is.
                record(path, gain, timestampProvider.getTimestamp());
            }
        }, "audio-recorder");
        thread.start();
    }

    /**
     * Stops the recording and waits at most waitMs for the file to be finished (0: until done).
     */
    public void stop(int waitMs) {
        recording = false;
        Thread current = thread;
        if (current != null) {
            try {
                current.join(waitMs);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        thread = null;
    }

    private void record(String path, float gain, long startMs) {
        int sampleRate = format.first;
        int channels = format.second;
        int bytesPerSample = format.third;
        int channelConfig = channels == 2 ? AudioFormat.CHANNEL_IN_STEREO : AudioFormat.CHANNEL_IN_MONO;
        int encoding = bytesPerSample == 1 ? AudioFormat.ENCODING_PCM_8BIT : AudioFormat.ENCODING_PCM_16BIT;
        int bufferSize = Math.max(AudioRecord.getMinBufferSize(sampleRate, channelConfig, encoding), 2048);
        AudioRecord audioRecord = null;
        RandomAccessFile out = null;
        long dataLength = 0;
        try {
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, channelConfig, encoding, bufferSize);
            out = new RandomAccessFile(path, "rw");
            out.setLength(0);
            // Placeholder for the header; writeWavHeader can fill it only after the data length is
            // known.
            out.write(new byte[44]);
            audioRecord.startRecording();
            byte[] buffer = new byte[bufferSize];
            // Example: 44100 Hz mono 16-bit gives 88200 bytes per second, so 441000 bytes of data
            // report startMs + 5000.
            long bytesPerSecond = (long) sampleRate * channels * bytesPerSample;
            while (recording) {
                int read = audioRecord.read(buffer, 0, buffer.length);
                if (read <= 0) {
                    continue;
                }
                int peak = applyGain(buffer, read, gain, bytesPerSample);
                out.write(buffer, 0, read);
                dataLength += read;
                notifyListener(peak, startMs + dataLength * 1000L / bytesPerSecond);
            }
            writeWavHeader(out, dataLength, sampleRate, channels, bytesPerSample);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        } finally {
            if (audioRecord != null) {
                try {
                    audioRecord.stop();
                } catch (IllegalStateException e) {
                    // never started
                }
                audioRecord.release();
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        }
    }

    private void notifyListener(final int peak, final long progress) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.updateWaveAmplitude(peak);
                    listener.onRecordProgress(progress);
                }
            }
        });
    }

    /**
     * Scales 16-bit samples by gain and returns the loudest one (8-bit samples are left as they are).
     */
    private static int applyGain(byte[] buffer, int length, float gain, int bytesPerSample) {
        int peak = 0;
        if (bytesPerSample != 2) {
            for (int i = 0; i < length; i++) {
                // 8-bit PCM is unsigned around 128; the distance from 128 is shifted left 8 so
                // peaks share the 16-bit scale, e.g. byte 255 gives 127 << 8 = 32512.
                peak = Math.max(peak, Math.abs((buffer[i] & 0xff) - 128) << 8);
            }
            return peak;
        }
        for (int i = 0; i + 1 < length; i += 2) {
            // Little-endian: the low byte is masked, the high byte keeps its sign, and the short
            // cast yields -32768..32767.
            int sample = (short) ((buffer[i] & 0xff) | (buffer[i + 1] << 8));
            if (gain != 1.0f) {
                // Clamped so loud input saturates instead of wrapping, e.g. 20000 at gain 2
                // becomes 32767; the scaled value is written back in the same byte order.
                sample = Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, (int) (sample * gain)));
                buffer[i] = (byte) sample;
                buffer[i + 1] = (byte) (sample >> 8);
            }
            peak = Math.max(peak, Math.abs(sample));
        }
        return peak;
    }

    private static void writeWavHeader(RandomAccessFile out, long dataLength, int sampleRate, int channels, int bytesPerSample) throws IOException {
        out.seek(0);
        out.writeBytes("RIFF");
        // RandomAccessFile writes big-endian, so every number is byte-reversed for WAV's
        // little-endian fields; 36 + dataLength is the file size minus the 8-byte RIFF preamble.
        out.writeInt(Integer.reverseBytes((int) (36 + dataLength)));
        out.writeBytes("WAVEfmt ");
        out.writeInt(Integer.reverseBytes(16));
        out.writeShort(Short.reverseBytes((short) 1));
        out.writeShort(Short.reverseBytes((short) channels));
        out.writeInt(Integer.reverseBytes(sampleRate));
        out.writeInt(Integer.reverseBytes(sampleRate * channels * bytesPerSample));
        out.writeShort(Short.reverseBytes((short) (channels * bytesPerSample)));
        out.writeShort(Short.reverseBytes((short) (8 * bytesPerSample)));
        out.writeBytes("data");
        out.writeInt(Integer.reverseBytes((int) dataLength));
    }
}
