/*
 * Describes a partition as fastjson reads it: a category type plus optional carousel,
 * contents-table and feed-stream sections.
 */
package cn.galbelor.zuiyouLite.json.partition;

import com.alibaba.fastjson.annotation.JSONField;

public class PartitionConfigJson {

    @JSONField(name = "category_type")
    public String category;

    @JSONField(name = "carousel_picture")
    public CarouselPictureJson bannerContentJson;

    @JSONField(name = "contents_table")
    public ContentTableJson categoryContentJson;

    @JSONField(name = "feed_stream")
    public FeedStreamJson feedStreamJson;

    /**
     * True only when the carousel section exists and its list has at least one entry, so a null or
     * empty list counts as no banner.
     */
    public boolean hasBanner() {
        return bannerContentJson != null && bannerContentJson.categoryDataList != null && !bannerContentJson.categoryDataList.isEmpty();
    }

    /**
     * Applies the same null-and-empty test to the contents table.
     */
    public boolean hasCategory() {
        return categoryContentJson != null && categoryContentJson.categoryDataList != null && !categoryContentJson.categoryDataList.isEmpty();
    }
}
