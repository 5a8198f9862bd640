/*
 * Carries a post's expression summary, a type, a description and a count, and decides whether a
 * list may show it.
 */
package cn.galbelor.zuiyouLite.data.post;

import android.text.TextUtils;

import cn.galbelor.zuiyouLite.ui.postlist.holder.HolderCreator;
import cn.galbelor.zuiyouLite.ui.postlist.weight.ExpressionPanel;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class PostExpressBean implements Serializable {

    public static final String PLACEHOLDER = "${number}";

    /**
     * PostDataBean.updateLikeStatus uses these flags to step count by -1, +1 or not at all.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ExpressCountFlag {
        int DEFAULT = 0;
        int REDUCE = -1;
        int ADD = 1;
    }

    @JSONField(name = "type")
    public int type;

    @JSONField(name = "desc")
    public String desc;

    @JSONField(name = "count")
    public int count;

    public boolean canShow(String from) {
        // Shows only outside the detail page, with a non-empty description, a positive count and a
        // type that ExpressionPanel maps to a resource id above zero.
        return !TextUtils.equals(from, HolderCreator.PostFromType.FROM_DETAIL.fromValue) && !TextUtils.isEmpty(desc)
                && count > 0 && ExpressionPanel.getEmojiResId(type) > 0;
    }

}
