/*
 * Bean for the show_share_button flag; isShareButtonShown is true only when it equals 1.
 */
package cn.galbelor.zuiyouLite.api.abtest.entity;

import com.alibaba.fastjson.annotation.JSONField;

public class ABImproveShare {

    @JSONField(name = "show_share_button")
    public int showShareButton;

    public boolean isShareButtonShown() {
        return showShareButton == 1;
    }
}
