/*
 * Describes a post's audio clip, filled either by fastjson from the dur, url, uri and text keys or
 * by hand through the constructors.
 */
package cn.galbelor.zuiyouLite.data.post;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class AudioBean implements Serializable {
    public long id;
    @JSONField(name = "dur")
    public int dur;
    public String path;

    @JSONField(name = "url")
    public String url;

    @JSONField(name = "uri")
    public String uri;

    @JSONField(name = "text")
    public String text;

    public AudioBean() {

    }

    public AudioBean(long id, int duration, String path) {
        // Delegates with a null text, so clips built this way carry no transcript.
        this(id, duration, path, null);
    }

    public AudioBean(long id, int duration, String path, String text) {
        this.id = id;
        this.dur = duration;
        this.path = path;
        this.text = text;
    }
}
