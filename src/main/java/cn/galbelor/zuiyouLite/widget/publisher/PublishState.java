/*
 * Holds the content of the current reply: picked media, voice clip, text, source and draft id. It
 * also keeps the like, collect and reply-type values. Setting media or switching drafts calls
 * notifyPublisher, which reports a state code to IPublisher. Media come before audio, and audio
 * before plain text. setAudio, setText and clearAudio change content without notifying, so callers
 * decide when to call notifyPublisher.
 */
package cn.galbelor.zuiyouLite.widget.publisher;

import android.text.TextUtils;

import cn.galbelor.zuiyouLite.data.post.AudioBean;
import cn.galbelor.zuiyouLite.data.post.PostDataBean;

import com.zhihu.matisse.ResultItem;

import java.util.LinkedList;
import java.util.List;

class PublishState {

    private IPublisher         publisher;

    List<ResultItem> images;
    AudioBean    audio;
    String            text;
    String            source;

    long              draftId;
    boolean           collected;
    boolean           liked;
    int               status;
    int               replyType;

    private int mediaType; // 根据选中的第一个媒体确定 0: 图片；1: 视频

    PublishState(IPublisher p) {
        this.publisher = p;
        this.draftId = 0L;
    }

    // 根据当前内容通知状态 10: 文字；11: 图片；12: 视频；13: 语音
    void notifyPublisher() {
        // For example, images whose first item is a video give 12, no images with audio gives 13,
        // and neither gives 10. Only the media branch also writes the status field.
        if (images != null && !images.isEmpty()) {
            status = mediaType == 0 ? 11 : 12;
            publisher.setState(status);
        } else if (audio != null) {
            publisher.setState(13);
        } else {
            publisher.setState(10);
        }
    }

    // 设置图片
    void setImages(List<ResultItem> images) {
        // Null or empty input, or a null first item, is ignored, so this cannot clear the images.
        if (images == null || images.isEmpty() || images.get(0) == null) return;
        // Only the first item decides the type; a mimeType such as "video/mp4" gives 1.
        this.mediaType = (images.get(0).mimeType != null && images.get(0).mimeType.startsWith("video")) ? 1 : 0;

        if (this.images == null) {
            this.images = new LinkedList<>();
        }
        this.images.clear();

        this.images.addAll(images);
        notifyPublisher();
    }

    // 移除图片
    void removeImage(ResultItem removed) {
        if (images == null || images.isEmpty()) return;
        for (ResultItem image : images) {
            // Items match by id, not by equals. The loop returns right after removing, so the
            // for-each never moves on over the changed list.
            if (image.id == removed.id) {
                images.remove(image);
                notifyPublisher();
                return;
            }
        }
    }

    // 设置语音
    void setAudio(AudioBean audio, String text) {
        // New text is appended to any existing text; for example, "hi" then "there" gives
        // "hithere". Null new text keeps the old text, and null old text takes the new text.
        this.text = this.text != null ? this.text + (text == null ? "" : text) : text;
        this.audio = audio;
    }

    // 切换草稿
    void switchDraft(String draft, long id) {
        // Content is cleared only when the draft id changes. The same id just updates source and
        // notifies.
        if (this.draftId != id) {
            images = null;
            clearAudio();
            setText("");
        }
        this.source = draft;
        this.draftId = id;
        notifyPublisher();
    }

    // 设置点赞
    void setLikeState(boolean collected, int likeValue) {
        this.collected = collected;
        this.liked = PostDataBean.isLikedState(likeValue);
    }

    void setText(String text) {
        // Null is ignored, so clearing the text takes an empty string, as switchDraft does.
        if (text == null) return;
        this.text = text;
    }

    void clearAudio() {
        audio = null;
        text = null;
    }

    void setReplyType(int replyType) {
        this.replyType = replyType;
    }

    void setStatus(int status) {
        this.status = status;
    }

    /**
     * collected, liked and replyType are left as they are.
     */
    void reset() {
        status = 0;
        images = null;
        audio = null;
        text = null;
        source = null;

        draftId = 0L;
    }

    boolean isEmpty() {
        // Empty text counts as no text.
        return (images == null || images.isEmpty()) && audio == null && TextUtils.isEmpty(text);
    }

}
