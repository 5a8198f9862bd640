/*
 * Parses a recommended feed page whose entries stay as a raw JSONArray until postVisitableList
 * builds PostDataBean objects from them. Entries with c_type 20, 21 or 23 go through
 * AdVisitableInfo with a "feed" tag. Every other c_type goes through PostDataBean's own JSON
 * parser. A null result from either path is skipped, and so is an entry with no c_type.
 */
package cn.galbelor.zuiyouLite.json.post;

import cn.galbelor.zuiyouLite.ad.newTTAd.AdVisitableInfo;
import cn.galbelor.zuiyouLite.data.post.PostDataBean;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;

import java.util.LinkedList;
import java.util.List;

public class RecommendPostListJson {

    /**
     * Defaults to false when the key is absent.
     */
    @JSONField(name = "tab_topics_blocked")
    public boolean blocked =false;

    @JSONField(name = "list")
    public JSONArray jsonArray;

    public List<PostDataBean> postVisitableList() {
        List<PostDataBean> postVisitableList = new LinkedList<>();
        // A missing list yields an empty list here, unlike PostListJsonUtil, which returns null.
        if (jsonArray == null) {
            return postVisitableList;
        }
        for (int i = 0; i < jsonArray.size(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            if (!jsonObject.containsKey("c_type")) {
                continue;
            }
            int cType = jsonObject.getIntValue("c_type");
            if (cType == 20 || cType == 21 || cType == 23) {
                PostDataBean adPostDataBean = convertADItem(jsonObject);
                if (adPostDataBean == null) {
                    continue;
                }
                postVisitableList.add(adPostDataBean);
            } else {
                PostDataBean postDataBean = PostDataBean.getPostDataBeanFromJson(JSONObject.toJSONString(jsonObject));
                if (postDataBean == null) continue;

                postVisitableList.add(postDataBean);
            }
        }
        return postVisitableList;
    }

    private PostDataBean convertADItem(JSONObject jsonObject) {
        return AdVisitableInfo.generateEmptyAdVisitableInfo(jsonObject, "feed");
    }
}
