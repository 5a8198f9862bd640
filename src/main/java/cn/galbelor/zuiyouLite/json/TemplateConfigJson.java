/*
 * Maps a banners JSON array to BannerValue objects, each holding a title and a list of item
 * strings.
 */
package cn.galbelor.zuiyouLite.json;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class TemplateConfigJson {
    @JSONField(name = "banners")
    public List<BannerValue> bannerList;

    public static class BannerValue {
        @JSONField(name = "title")
        public String title;

        @JSONField(name = "items")
        public List<String> itemList;
    }
}
