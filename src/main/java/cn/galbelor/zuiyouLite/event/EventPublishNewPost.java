/*
 * Event carrying the PostDataBean of a new post, with EVENT as its string key; @Keep retains the
 * class.
 */
package cn.galbelor.zuiyouLite.event;

import android.support.annotation.Keep;

import cn.galbelor.zuiyouLite.data.post.PostDataBean;

@Keep
public class EventPublishNewPost {

    public static final String EVENT = "publish_new_post";
    public PostDataBean postDataBean;

    public EventPublishNewPost(PostDataBean pdb) {
        postDataBean = pdb;
    }
}
