/*
 * Event carrying one video id, set by its constructor.
 */
package cn.galbelor.zuiyouLite.event;

/**
 * 文章视频播放
 */
public class VideoPlayEvent {
    public long videoId;

    public VideoPlayEvent(long videoId) {
        this.videoId = videoId;
    }
}
