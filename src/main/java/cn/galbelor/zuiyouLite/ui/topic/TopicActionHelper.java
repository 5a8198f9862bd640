package cn.galbelor.zuiyouLite.ui.topic;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import cn.galbelor.zuiyouLite.api.topic.TopicDetailApi;
import cn.galbelor.zuiyouLite.app.ErrorReporter;
import cn.galbelor.zuiyouLite.common.cache.CacheConfig;
import cn.galbelor.zuiyouLite.data.post.TopicInfoBean;
import cn.galbelor.zuiyouLite.json.EmptyJson;
import cn.galbelor.zuiyouLite.ui.auth.CertifyChecker;
import cn.galbelor.zuiyouLite.widget.popup.ConfirmDialog;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Follows and unfollows a topic for the topic lists and the topic page. The bean's atted flag is
 * changed only after the server accepted the change, then the listener gets the same bean.
 */
public class TopicActionHelper {

    public interface TopicFollowListener {
        void onFollowStateChanged(TopicInfoBean topic);
    }

    public static void follow(FragmentActivity activity, String referer, final TopicInfoBean topic, String from,
                              final TopicFollowListener listener) {
        if (topic == null || !CertifyChecker.checkPhoneBind(activity, referer, 10)) {
            return;
        }
        new TopicDetailApi().followTopic(CacheConfig.getAccountHelper().getMemberId(), topic.topicID, from)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<EmptyJson>() {
                    @Override
                    public void call(EmptyJson json) {
                        topic.atted = 1;
                        topic.partners++;
                        if (listener != null) {
                            listener.onFollowStateChanged(topic);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        ErrorReporter.report(throwable);
                    }
                });
    }

    /**
     * Asks first; cancelling the dialog sends nothing.
     */
    public static void unfollow(FragmentActivity activity, String referer, final TopicInfoBean topic,
                                final TopicFollowListener listener) {
        if (topic == null || !CertifyChecker.checkPhoneBind(activity, referer, 10)) {
            return;
        }
        new ConfirmDialog.ConfirmDialogBuilder(activity, "提示", "确定取消关注该话题吗？")
                .setCancelButton("取消", null)
                .setConfirmButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new TopicDetailApi().cancelFollowTopic(topic.topicID)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Action1<EmptyJson>() {
                                    @Override
                                    public void call(EmptyJson json) {
                                        topic.atted = 0;
                                        if (topic.partners > 0) {
                                            topic.partners--;
                                        }
                                        if (listener != null) {
                                            listener.onFollowStateChanged(topic);
                                        }
                                    }
                                }, new Action1<Throwable>() {
                                    @Override
                                    public void call(Throwable throwable) {
                                        ErrorReporter.report(throwable);
                                    }
                                });
                    }
                })
                .show();
    }
}
