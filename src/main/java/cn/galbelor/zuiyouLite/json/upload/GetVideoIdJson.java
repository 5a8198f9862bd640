/*
 * Maps the numeric "id" field of a video id response.
 */
package cn.galbelor.zuiyouLite.json.upload;

import com.alibaba.fastjson.annotation.JSONField;

public class GetVideoIdJson {

    @JSONField(name = "id")
    public long id;

}
