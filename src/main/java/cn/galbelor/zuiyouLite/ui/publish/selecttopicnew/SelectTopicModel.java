/*
 * Fetches a topic list through TopicListApi and reports the outcome through a TopicLoadCallback.
 * The request runs on Rx's io scheduler and results are delivered on the Android main thread, so
 * the callbacks can update views directly. Success with data goes to onTopicsLoaded; both no data
 * and errors go to onEmpty.
 */
package cn.galbelor.zuiyouLite.ui.publish.selecttopicnew;

import android.arch.lifecycle.ViewModel;

import cn.galbelor.zuiyouLite.api.topic.TopicListApi;
import cn.galbelor.zuiyouLite.app.ErrorReporter;
import cn.galbelor.zuiyouLite.data.post.TopicInfoBean;
import cn.galbelor.zuiyouLite.json.topic.TopicListJsonHotTopic;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class SelectTopicModel extends ViewModel {

    private TopicListApi topicApi;

    public SelectTopicModel() {
        topicApi = new TopicListApi();
    }

    void loadTopics(final TopicLoadCallback callback) {
        topicApi.loadCreateTopics().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        TopicListJsonHotTopic topicsWrapper = (TopicListJsonHotTopic) o;
                        // A null response, a null list and an empty list are all treated as empty.
                        if (topicsWrapper == null ||
                                topicsWrapper.topicInfoBeanList == null || topicsWrapper.topicInfoBeanList.isEmpty()) {
                            callback.onEmpty();
                            return;
                        }
                        callback.onTopicsLoaded(topicsWrapper.topicInfoBeanList);
                    }
                }, new Action1() {
                    @Override
                    public void call(Object o) {
                        // The error is reported and then passed on as an empty result, so the
                        // caller handles a failure the same way as having no topics.
                        Throwable throwable = (Throwable) o;
                        ErrorReporter.report(throwable);
                        callback.onEmpty();
                    }
                });
    }

    interface TopicLoadCallback{
        void onTopicsLoaded(List<TopicInfoBean> topicInfoBeans);
        void onEmpty();
    }
}
