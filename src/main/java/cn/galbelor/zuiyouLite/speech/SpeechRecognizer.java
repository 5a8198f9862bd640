package cn.galbelor.zuiyouLite.speech;

import java.io.File;

/**
 * Speech to text for recorded voice comments. It stands in for the speech engine (iFlytek), which
 * this build does not have: every request reports that no text could be recognized.
 */
public class SpeechRecognizer {

    public interface RecognizeCallback {
        void onResult(boolean success);

        void onFailed(String error);

        void onSuccess(String result);
    }

    private SpeechRecognizer() {
    }

    public static void recognize(File audioFile, RecognizeCallback callback) {
        callback.onResult(false);
    }
}
