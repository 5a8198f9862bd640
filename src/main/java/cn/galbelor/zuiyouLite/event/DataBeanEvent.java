/*
 * Event carrying a PostItem reference, stored as passed, for receivers to read.
 */
package cn.galbelor.zuiyouLite.event;

import cn.galbelor.zuiyouLite.data.PostItem;

/***
 * dataBean 数据同步
 */
public class DataBeanEvent {
    public PostItem dataBean;

    public DataBeanEvent(PostItem dataBean) {
        this.dataBean = dataBean;
    }
}
