/*
 * Adds the sub_category partition config on top of the inherited recommended post list parsing.
 */
package cn.galbelor.zuiyouLite.json.partition;

import cn.galbelor.zuiyouLite.json.post.RecommendPostListJson;

import com.alibaba.fastjson.annotation.JSONField;

public class PartitionRecommendJson extends RecommendPostListJson {

    @JSONField(name = "sub_category")
    public PartitionConfigJson partitionConfigJson;

}
