/*
 * Supplies ActivitySelectTopic with topic data: pages of hot topics from TopicListApi, keyword
 * search pages from SearchApi, and up to three recently chosen topics kept as a JSON array in a
 * cache file. Every network request runs on the io scheduler and delivers its result to a callback
 * on the Android main thread. The model keeps paging state between calls, namely offset from the
 * last hot page and searchKeyword with searchCursor from the last search, so the load-more methods
 * continue whatever loadTopics or searchTopics last started. saveRecentTopic writes recent topics
 * on a background executor, and loadTopics reads them back.
 */
package cn.galbelor.zuiyouLite.ui.publish.selecttopic;

import android.arch.lifecycle.ViewModel;
import android.text.TextUtils;

import cn.galbelor.zuiyouLite.api.search.SearchApi;
import cn.galbelor.zuiyouLite.api.topic.TopicListApi;
import cn.galbelor.zuiyouLite.app.AppController;
import cn.galbelor.zuiyouLite.app.ErrorReporter;
import cn.galbelor.zuiyouLite.common.cache.CacheConfig;
import cn.galbelor.zuiyouLite.data.post.TopicInfoBean;
import cn.galbelor.zuiyouLite.json.search.SearchTopicJson;
import cn.galbelor.zuiyouLite.json.topic.TopicListJsonHotTopic;

import com.alibaba.fastjson.JSON;
import com.solvevio.components.log.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class SelectTopicModel extends ViewModel {

    /**
     * Answers the first load; recentTopics is null when no recent topics could be read.
     */
    interface TopicCallback {
        void onLoaded(List<TopicInfoBean> hotTopics, List<TopicInfoBean> recentTopics, boolean hasMore);

        void onError();
    }

    /**
     * Answers the follow-up hot pages and both kinds of search request.
     */
    interface PageCallback {
        void onLoaded(List<TopicInfoBean> data, boolean hasMore);

        void onError();
    }

    private TopicListApi topicApi;
    private SearchApi searchApi;
    /**
     * nextCb from the most recent search reply, sent with the next search page; empty before any
     * search.
     */
    private String searchCursor;
    private String searchKeyword;
    /**
     * Offset taken from the latest hot-topic reply and sent by loadMoreTopics; fetchHotTopics
     * itself always asks with 0.
     */
    private long offset;

    public SelectTopicModel() {
        topicApi = new TopicListApi();
        searchApi = new SearchApi();
        searchCursor = "";
        searchKeyword = "";
        offset = 0;
    }

    /**
     * Reads the cache on an io thread and emits null when the file is missing, unreadable, empty,
     * unparsable or holds an empty list, otherwise the list; on the main thread it then fetches
     * hot topics and hands the recent list along, so the callback always waits for the network
     * reply.
     */
    void loadTopics(final TopicCallback callback) {
        Observable.unsafeCreate(new Observable.OnSubscribe<List<TopicInfoBean>>() {
            @Override
            public void call(Subscriber<? super List<TopicInfoBean>> subscriber) {
                File file = cacheFile();
                if (!file.exists()) {
                    subscriber.onNext(null);
                } else {
                    String content = null;
                    try {
                        content = FileUtils.readFileToString(file, AppController.kDataCacheCharsetUTF8);
                    } catch (IOException e) {
                        subscriber.onNext(null);
                        e.printStackTrace();
                        subscriber.onCompleted();
                        return;
                    }
                    if (TextUtils.isEmpty(content)) {
                        subscriber.onNext(null);
                    } else {
                        try {
                            List<TopicInfoBean> data = JSON.parseArray(content, TopicInfoBean.class);
                            if (data == null || data.isEmpty()) {
                                subscriber.onNext(null);
                            } else {
                                subscriber.onNext(data);
                            }
                        } catch (Exception e) {
                            Logger.e(e);
                            subscriber.onNext(null);
                        } finally {
                            subscriber.onCompleted();
                        }
                    }
                }
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<TopicInfoBean>>() {
                    @Override
                    public void call(List<TopicInfoBean> topicInfoBeans) {
                        fetchHotTopics(callback, topicInfoBeans);
                    }
                });
    }

    private void fetchHotTopics(final TopicCallback callback, final List<TopicInfoBean> topics) {
        // Always asks from offset 0, so calling loadTopics again restarts hot-topic paging.
        topicApi.loadCreatePostTopics(0L)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<TopicListJsonHotTopic>() {
                    @Override
                    public void call(TopicListJsonHotTopic data) {
                        // An empty or missing hot list is reported as an error even when recent
                        // topics were read.
                        if (data != null && data.topicInfoBeanList != null && !data.topicInfoBeanList.isEmpty()) {
                            callback.onLoaded(data.topicInfoBeanList, topics, data.more == 1);
                            // The stored offset feeds the next loadMoreTopics; for example, a
                            // reply carrying offset 20 makes the next request pass 20.
                            offset = data.offset;
                        } else {
                            callback.onError();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        ErrorReporter.report(throwable);
                        callback.onError();
                    }
                });
    }

    void loadMoreTopics(final PageCallback callback) {
        topicApi.loadCreatePostTopics(offset)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<TopicListJsonHotTopic>() {
                    @Override
                    public void call(TopicListJsonHotTopic data) {
                        if (data.topicInfoBeanList == null) {
                            callback.onError();
                        } else {
                            // An empty list counts as a successful page; the activity then turns
                            // load-more off.
                            callback.onLoaded(data.topicInfoBeanList, data.more == 1);
                            offset = data.offset;
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        ErrorReporter.report(throwable);
                        callback.onError();
                    }
                });
    }

    /**
     * Stores the keyword for later pages and starts from an empty cursor; the cursor changes only
     * when a reply arrives, so after an error it still holds its previous value.
     */
    void searchTopics(String keyword, final PageCallback callback) {
        searchKeyword = keyword;
        searchApi.searchTopics(keyword, "")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<SearchTopicJson>() {
                    @Override
                    public void call(SearchTopicJson data) {
                        if (data == null) {
                            callback.onError();
                        } else {
                            callback.onLoaded(data.searchList, data.more == 1);
                            searchCursor = data.nextCb;
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        ErrorReporter.report(throwable);
                        callback.onError();
                    }
                });
    }

    /**
     * Uses the stored keyword and cursor, so pages always continue the last search sent through
     * searchTopics.
     */
    void loadMoreSearchTopics(final PageCallback callback) {
        searchApi.searchTopics(searchKeyword, searchCursor)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<SearchTopicJson>() {
                    @Override
                    public void call(SearchTopicJson data) {
                        if (data == null) {
                            callback.onError();
                        } else {
                            callback.onLoaded(data.searchList, data.more == 1);
                            searchCursor = data.nextCb;
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        ErrorReporter.report(throwable);
                        callback.onError();
                    }
                });
    }

    private File cacheFile() {
        // The same file is read by loadTopics and rewritten by saveRecentTopic, inside the
        // directory CacheConfig reports.
        return new File(CacheConfig.getCacheSettings().getCacheDir(), "publish_search_topic.dat");
    }

    /**
     * A null bean is ignored; file reading and writing run on the background executor, off the
     * main thread.
     */
    void saveRecentTopic(final TopicInfoBean bean) {
        if (bean == null) {
            return;
        }
        CacheConfig.getThreadPool().getBackgroundExecutor().execute(new Runnable() {
            @Override
            public void run() {
                File file = cacheFile();
                // Creates the file when it is missing so the read below starts from an empty file;
                // any read or parse failure simply leaves the list empty.
                if (!file.exists()) {
                    try {
                        file.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                List<TopicInfoBean> recentList = null;
                try {
                    String resource = FileUtils.readFileToString(file, AppController.kDataCacheCharsetUTF8);
                    if (!TextUtils.isEmpty(resource)) {
                        recentList = JSON.parseArray(resource, TopicInfoBean.class);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (recentList == null) {
                    recentList = new LinkedList<>();
                }
                // Moves the chosen topic to the front by topicID and keeps at most three; for
                // example, [A,B,C] with B chosen becomes [B,A,C], and with D chosen becomes
                // [D,A,B,C], trimmed to [D,A,B].
                if (!recentList.isEmpty()) {
                    for (TopicInfoBean topic : recentList) {
                        if (topic != null && topic.topicID == bean.topicID) {
                            // Only the first entry with a matching id is removed, and the loop
                            // breaks at once so the for-each iterator is not used after the list
                            // changes.
                            recentList.remove(topic);
                            break;
                        }
                    }
                    recentList.add(0, bean);
                    while (recentList.size() > 3) {
                        recentList.remove(3);
                    }
                } else {
                    recentList.add(0, bean);
                }
                try {
                    // The whole list is written back each time, replacing the file's previous
                    // contents.
                    String content = JSON.toJSONString(recentList);
                    FileUtils.writeStringToFile(file, content, AppController.kDataCacheCharsetUTF8);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
