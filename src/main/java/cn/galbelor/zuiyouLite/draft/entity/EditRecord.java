/*
 * Serializable holder for an editing session's text, its selected media result items and its
 * chosen topic (id, display string and guide), with fastjson key names so it can be written and
 * read back as JSON.
 */
package cn.galbelor.zuiyouLite.draft.entity;

import com.alibaba.fastjson.annotation.JSONField;
import com.zhihu.matisse.ResultItem;

import java.io.Serializable;
import java.util.List;

public class EditRecord implements Serializable {

    @JSONField(name = "content")
    private String content;
    @JSONField(name = "resultItemList")
    private List<ResultItem> resultItemList;
    @JSONField(name = "topicId")
    private long topicId;
    @JSONField(name = "topicStr")
    private String topicStr;
    @JSONField(name = "topicGuide")
    private String topicGuide;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getTopicId() {
        return topicId;
    }

    public void setTopicId(long topicId) {
        this.topicId = topicId;
    }

    public String getTopicStr() {
        return topicStr;
    }

    /**
     * The topic string and guide are only ever set together, since there is no separate setter for
     * the guide, so a caller changing the topic must pass both values.
     */
    public void setTopicStr(String topicStr, String topicGuide) {
        this.topicStr = topicStr;
        this.topicGuide = topicGuide;
    }

    public List<ResultItem> getResultItemList() {
        return resultItemList;
    }

    public void setResultItemList(List<ResultItem> resultItemList) {
        this.resultItemList = resultItemList;
    }

    public String getTopicGuide(){
        return topicGuide;
    }

    @Override
    public String toString() {
        // topicGuide is left out of this text, so logged records will not show it.
        return "EditRecord{" +
                "content='" + content + '\'' +
                ", resultItemList=" + resultItemList +
                ", topicId=" + topicId +
                ", topicStr='" + topicStr + '\'' +
                '}';
    }
}
