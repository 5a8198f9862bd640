/*
 * Event carrying a PostDataBean for a card report, with EVENT as its string key; @Keep retains the
 * class.
 */
package cn.galbelor.zuiyouLite.event;

import android.support.annotation.Keep;

import cn.galbelor.zuiyouLite.data.post.PostDataBean;

@Keep
public class EventCardReport {

    public static final String EVENT = "card_report";
    public PostDataBean postDataBean;

    public EventCardReport(PostDataBean pdb) {
        postDataBean = pdb;
    }
}
