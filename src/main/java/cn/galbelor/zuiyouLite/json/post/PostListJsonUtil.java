/*
 * Converts between a raw JSON post array and PostItem objects. Reading keeps only entries whose
 * c_type is in a fixed set. Each kept entry becomes a PostDataBean by serializing it back to text
 * and parsing that text. Writing asks each PostItem for its own JSON object and collects the
 * results in order.
 */
package cn.galbelor.zuiyouLite.json.post;

import cn.galbelor.zuiyouLite.data.PostItem;
import cn.galbelor.zuiyouLite.data.post.PostDataBean;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.LinkedList;
import java.util.List;

public class PostListJsonUtil {
    public static List<PostItem> turnJsonArrayToPostList(JSONArray jsonArray) {
        // A missing array returns null, while an array with no kept entries returns an empty list.
        if (jsonArray == null) {
            return null;
        }
        List<PostItem> postItems = new LinkedList<>();
        for (int i = 0; i < jsonArray.size(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            // Entries without c_type are skipped, and so is any c_type not listed below. For
            // example, c_type 3 is dropped while 101 is kept.
            if (!jsonObject.containsKey("c_type")) {
                continue;
            }
            int cType = jsonObject.getIntValue("c_type");
            switch (cType) {
                case 1:
                case 2:
                case 20:
                case 21:
                case 22:
                case 23:
                case 101:
                case 102:
                case 103:
                case 104:
                    PostItem postItem = getPostDataBeanFromJson(jsonObject);
                    postItems.add(postItem);
                    break;
                default:
                    break;
            }
        }
        return postItems;
    }

    private static PostItem getPostDataBeanFromJson(JSONObject jsonObject) {
        return JSON.parseObject(JSON.toJSONString(jsonObject), PostDataBean.class);
    }

    /**
     * The input list must not be null, because the for-each loop would throw on it.
     */
    public static JSONArray turnPostListToJsonArray(List<PostItem> postItemList) {
        JSONArray jsonArray = new JSONArray();
        for (PostItem postItem : postItemList) {
            jsonArray.add(postItem.toJsonObject());
        }
        return jsonArray;
    }
}
