/*
 * Bean holding the show_dislike integer read from an experiment's JSON.
 */
package cn.galbelor.zuiyouLite.api.abtest.entity;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class ABCommentDislike {

    @JSONField(name = "show_dislike")
    public int show_dislike;
}
