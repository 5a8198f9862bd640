/*
 * The carousel part of a partition config: an id plus the category entries read from
 * carousel_picture_list.
 */
package cn.galbelor.zuiyouLite.json.partition;

import cn.galbelor.zuiyouLite.data.partition.PartitionCategoryData;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class CarouselPictureJson {

    @JSONField(name = "id")
    public String id;

    @JSONField(name = "carousel_picture_list")
    public List<PartitionCategoryData> categoryDataList;
}
