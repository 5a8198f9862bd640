/*
 * Maps a topic's JSON object to fields by fastjson @JSONField key names and has no logic of its
 * own. Being Serializable, it can be stored or passed whole.
 */
package cn.galbelor.zuiyouLite.data.post;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class TopicInfoBean implements Serializable {

    @JSONField(name = "id")
    public long topicID;

    @JSONField(name = "topic")
    public String topicName;

    /**
     * A numeric id for the cover image, not a URL.
     */
    @JSONField(name = "cover")
    public long topicCoverID;

    @JSONField(name = "partners")
    public int partners;

    @JSONField(name = "atted")
    public int atted;

    @JSONField(name = "atts")
    public int atts;

    @JSONField(name = "atts_title")
    public String attsTitle;

    @JSONField(name = "guide")
    public String guide;

    /**
     * Keeps the server's snake_case name, unlike the other fields.
     */
    @JSONField(name = "list_show")
    public String list_show;

    @JSONField(name = "new_post_count")
    public int newPostCount;

    @JSONField(name = "is_activity")
    public int isActivity;
}
