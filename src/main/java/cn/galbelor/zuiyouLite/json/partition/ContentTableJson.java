/*
 * The contents-table part of a partition config: an id plus the category entries read from
 * contents_table_list.
 */
package cn.galbelor.zuiyouLite.json.partition;

import cn.galbelor.zuiyouLite.data.partition.PartitionCategoryData;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class ContentTableJson {

    @JSONField(name = "id")
    public String id;

    @JSONField(name = "contents_table_list")
    public List<PartitionCategoryData> categoryDataList;
}
