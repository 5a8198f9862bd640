package cn.galbelor.zuiyouLite.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import cn.galbelor.zuiyouLite.common.cache.ConfigManager;
import cn.galbelor.zuiyouLite.widget.popup.ConfirmDialog;

/**
 * Checks a comment against the configured dirty words (comma separated) before it is published.
 * Clean text goes straight on (onConfirm). Otherwise the person is asked to change it: going on
 * anyway gives onSkip(word), agreeing to change it gives onPublish(word) and nothing is sent.
 */
public class ReviewPublishHelper {

    public interface ReviewPublishCallback {
        void onConfirm();

        void onSkip(String tips);

        void onPublish(String tips);
    }

    private ReviewPublishHelper() {
    }

    public static void publish(Context context, String content, final ReviewPublishCallback callback) {
        final String word = findDirtyWord(content, ConfigManager.getInstance().getDirtyWords());
        if (word == null) {
            callback.onConfirm();
            return;
        }
        new ConfirmDialog.ConfirmDialogBuilder(context, "温馨提示", "评论中含有不友善的词语「" + word + "」，修改一下再发布吧")
                .setCancelButton("继续发布", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callback.onSkip(word);
                    }
                })
                .setConfirmButton("去修改", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callback.onPublish(word);
                    }
                })
                .show();
    }

    private static String findDirtyWord(String content, String dirtyWords) {
        if (TextUtils.isEmpty(content) || TextUtils.isEmpty(dirtyWords)) {
            return null;
        }
        for (String word : dirtyWords.split(",")) {
            String trimmed = word.trim();
            if (!trimmed.isEmpty() && content.contains(trimmed)) {
                return trimmed;
            }
        }
        return null;
    }
}
