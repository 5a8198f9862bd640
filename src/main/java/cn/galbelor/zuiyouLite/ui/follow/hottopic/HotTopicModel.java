/*
 * Loads hot topics page by page through TopicListApi and keeps the paging cursor between calls.
 * loadHotTopics always requests the first page; when it receives topics it stores the returned
 * cursor and offset. loadMore sends the stored values to fetch the next page and then replaces
 * them with the new ones. Requests run on the IO scheduler and results are delivered on the main
 * thread, so listeners can touch views. Errors are reported and turned into onEmpty.
 */
package cn.galbelor.zuiyouLite.ui.follow.hottopic;

import android.arch.lifecycle.ViewModel;

import cn.galbelor.zuiyouLite.api.topic.TopicListApi;
import cn.galbelor.zuiyouLite.app.ErrorReporter;
import cn.galbelor.zuiyouLite.data.post.TopicInfoBean;
import cn.galbelor.zuiyouLite.json.topic.TopicListJsonHotTopic;

import java.util.List;

import javax.annotation.Nonnull;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class HotTopicModel extends ViewModel {

    private TopicListApi topicApi = new TopicListApi();
    /**
     * The cursor and offset start at the same values the first-page request sends, so a loadMore
     * before any load fetches the first page.
     */
    private String nextCursor = "";
    private long offset = 0L;

    void loadHotTopics(@Nonnull TopicLoadListener listener) {
        topicApi.loadHotTopics(0L, "")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        handleTopics((TopicListJsonHotTopic) o);
                    }

                    public void handleTopics(TopicListJsonHotTopic topics) {
                        // An empty first page counts as no data; only a non-empty page updates the
                        // cursor.
                        if (topics == null || topics.topicInfoBeanList == null || topics.topicInfoBeanList.isEmpty()) {
                            listener.onEmpty();
                        } else {
                            // more == 1 means further pages exist; any other value ends paging.
                            listener.onLoaded(topics.topicInfoBeanList, topics.more == 1);
                            nextCursor = topics.nextCb;
                            offset = topics.offset;
                        }
                    }

                }, new Action1() {
                    @Override
                    public void call(Object o) {
                        handleError((Throwable) o);
                    }

                    public void handleError(Throwable throwable) {
                        ErrorReporter.report(throwable);
                        listener.onEmpty();
                    }

                });
    }

    void loadMore(@Nonnull TopicLoadListener listener) {
        topicApi.loadHotTopics(offset, nextCursor)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        handleTopics((TopicListJsonHotTopic) o);
                    }

                    public void handleTopics(TopicListJsonHotTopic topics) {
                        // Unlike the first page, an empty list here goes to onLoaded, where the
                        // fragment ends paging.
                        if (topics == null || topics.topicInfoBeanList == null) {
                            listener.onEmpty();
                        } else {
                            listener.onLoaded(topics.topicInfoBeanList, topics.more == 1);
                            nextCursor = topics.nextCb;
                            offset = topics.offset;
                        }
                    }

                }, new Action1() {
                    @Override
                    public void call(Object o) {
                        handleError((Throwable) o);
                    }

                    public void handleError(Throwable throwable) {
                        // An error leaves the cursor and offset unchanged, so the next loadMore
                        // asks for the same page again.
                        ErrorReporter.report(throwable);
                        listener.onEmpty();
                    }

                });
    }

    /**
     * Receives the outcome of a topic request: onLoaded gets the page and whether more pages
     * follow, and onEmpty covers missing data and errors.
     */
    interface TopicLoadListener {

        void onLoaded(List<TopicInfoBean> topics, boolean more);

        void onEmpty();

    }

}
