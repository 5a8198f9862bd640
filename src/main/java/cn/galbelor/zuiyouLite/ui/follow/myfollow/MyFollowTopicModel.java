/*
 * Fetches the followed-topic list from TopicListApi on the io scheduler and hands the result to a
 * two-method callback on the Android main thread. Each call starts its own subscription. A missing
 * or empty list and any error all end in onEmpty, so the caller cannot tell a failure from having
 * no followed topics.
 */
package cn.galbelor.zuiyouLite.ui.follow.myfollow;

import android.arch.lifecycle.ViewModel;

import cn.galbelor.zuiyouLite.api.topic.TopicListApi;
import cn.galbelor.zuiyouLite.data.post.TopicInfoBean;
import cn.galbelor.zuiyouLite.json.topic.TopicListJsonMyFollow;

import java.util.List;

import javax.annotation.Nonnull;

import rx.functions.Action1;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MyFollowTopicModel extends ViewModel {

    public interface LoadCallback {
        void onLoaded(List<TopicInfoBean> topics);
        void onEmpty();
    }

    private TopicListApi api = new TopicListApi();

    void loadTopics(@Nonnull final LoadCallback callback) {
        api.loadMyFollowTopics()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<TopicListJsonMyFollow>() {
                    @Override
                    public void call(TopicListJsonMyFollow topicListJsonMyFollow) {
                        // A null response, a null list and a zero-length list are all treated as
                        // empty.
                        if (topicListJsonMyFollow == null
                                || topicListJsonMyFollow.topicInfoBeanList == null
                                || topicListJsonMyFollow.topicInfoBeanList.isEmpty()) {
                            callback.onEmpty();
                        } else {
                            callback.onLoaded(topicListJsonMyFollow.topicInfoBeanList);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Errors are not passed on; they end in the same onEmpty call as an empty
                        // result.
                        callback.onEmpty();
                    }
                });
    }
}
