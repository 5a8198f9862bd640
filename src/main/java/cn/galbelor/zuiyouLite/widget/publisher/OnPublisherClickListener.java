/*
 * Receives the publisher's events: sending the picked images, audio, text and draft id together,
 * taps on an image or a video, collapse changes and state changes.
 */
package cn.galbelor.zuiyouLite.widget.publisher;

import cn.galbelor.zuiyouLite.data.post.AudioBean;

import com.zhihu.matisse.ResultItem;

import java.util.List;

public interface OnPublisherClickListener {

    void onSend(List<ResultItem> images, AudioBean audio, String text, long draftId);

    void onImageClick(List<ResultItem> images, long itemId);

    void onVideoClick(ResultItem video);

    void onCollapsedChanged(boolean collapsed);

    void onStateChanged(int state);

}
