/*
 * Holds one partition category as fastjson parses it, each field filled from the JSON key in its
 * annotation; contentType and postId stay zero when their keys are absent.
 */
package cn.galbelor.zuiyouLite.data.partition;

import com.alibaba.fastjson.annotation.JSONField;

public class PartitionCategoryData {
    // Partition ID
    @JSONField(name = "id")
    public String id;

    // Partition banner url
    @JSONField(name = "icon_url")
    public String bannerUrl;

    // Partition name
    @JSONField(name = "name")
    public String name;

    @JSONField(name = "content_type")
    public int contentType;

    @JSONField(name = "h5_url")
    public String h5url;

    @JSONField(name = "feed_stream_id")
    public String feedStreamId;

    @JSONField(name = "post_id")
    public long postId;
}
