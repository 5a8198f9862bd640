/*
 * Describes the feed-flow header from app config: a main and sub title plus three buttons, each
 * with a type, text, url and post id.
 */
package cn.galbelor.zuiyouLite.json.config;

import com.alibaba.fastjson.annotation.JSONField;

public class FeedFlowHeader {

    @JSONField(name = "main_title")
    public String mainTitle;


    @JSONField(name = "sub_title")
    public String subTitle;

    @JSONField(name = "button1")
    public FlowButton buttonA;

    @JSONField(name = "button2")
    public FlowButton buttonB;

    @JSONField(name = "button3")
    public FlowButton buttonC;

    /**
     * Non-static inner class, so each FlowButton instance holds a reference to an enclosing
     * FeedFlowHeader.
     */
    public class FlowButton {

        @JSONField(name = "c_type")
        public int cType;


        @JSONField(name = "text")
        public String text;

        @JSONField(name = "url")
        public String url;

        @JSONField(name = "pid")
        public long postId;
    }
}
