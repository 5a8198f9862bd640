package cn.galbelor.zuiyouLite.data;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * Sent to the convert endpoint for an uploaded file; the answer carries the same info with the
 * server media id.
 */
public class ConvertMediaInfo {

    @JSONField(name = "fmt")
    public String fmt;

    @JSONField(name = "w")
    public int width;

    @JSONField(name = "h")
    public int height;

    @JSONField(name = "md5")
    public String md5;

    @JSONField(name = "res_id")
    public String resId;

    @JSONField(name = "res_type")
    public String resType;

    @JSONField(name = "rotate")
    public int rotate;

    @JSONField(name = "uri")
    public String uri;

    @JSONField(name = "video_thumb_uri")
    public String videoThumbUri;

    @JSONField(name = "id")
    public long mediaServerId;
}
