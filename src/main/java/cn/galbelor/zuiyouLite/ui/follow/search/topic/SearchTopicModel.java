/*
 * Supplies topic search results and a stored topic search history to FragmentSearchTopic; history
 * loads, searches and page loads answer through a Callback on the main thread. History is a JSON
 * file of at most ten topics. loadHistory reads it on the io scheduler, saveHistory rewrites it on
 * a pooled thread, and clearHistory deletes it on the caller's thread. search starts a query with
 * an empty cursor and stores the keyword. loadMore pages with that keyword and the cursor from the
 * last successful response, so it relies on a prior search.
 */
package cn.galbelor.zuiyouLite.ui.follow.search.topic;

import android.arch.lifecycle.ViewModel;
import android.text.TextUtils;

import cn.galbelor.base.util.FileUtils;
import cn.galbelor.zuiyouLite.api.search.SearchApi;
import cn.galbelor.zuiyouLite.app.AppController;
import cn.galbelor.zuiyouLite.common.cache.CacheConfig;
import cn.galbelor.zuiyouLite.data.post.TopicInfoBean;
import cn.galbelor.zuiyouLite.json.search.SearchTopicJson;

import com.alibaba.fastjson.JSON;
import com.solvevio.components.log.Logger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class SearchTopicModel extends ViewModel {

    private SearchApi searchApi;
    /**
     * Cursor taken from the last response's nextCb; an empty string requests the first page.
     */
    private String nextCursor;
    /**
     * Keyword of the most recent search, reused by loadMore.
     */
    private String keyword;

    public SearchTopicModel() {
        searchApi = new SearchApi();
        nextCursor = "";
        keyword = "";
    }

    void loadHistory(final SearchTopicModel.Callback callback) {
        Observable.unsafeCreate(new Observable.OnSubscribe<SearchTopicJson>() {

            @Override
            public void call(Subscriber<? super SearchTopicJson> subscriber) {
                File historyFile = historyFile();
                // A missing file, a null read or an empty list all end in onError, so the fragment
                // shows the nothing view instead of an empty history.
                if (historyFile != null && historyFile.exists()) {
                    JSONObject object = FileUtils.readJson(historyFile, AppController.kDataCacheCharsetUTF8.name());
                    if (object == null) {
                        subscriber.onError(new Throwable("暂无搜索历史"));
                    } else {
                        SearchTopicJson json = JSON.parseObject(object.toString(), SearchTopicJson.class);
                        if (json == null || json.searchList == null || json.searchList.isEmpty()) {
                            subscriber.onError(new Throwable("暂无搜索历史"));
                        } else {
                            subscriber.onNext(json);
                        }
                    }
                } else {
                    subscriber.onError(new Throwable("文件不存在"));
                }
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<SearchTopicJson>() {
                    @Override
                    public void call(SearchTopicJson searchTopicJson) {
                        // History has no paging, so hasMore is always false here.
                        callback.onSuccess(searchTopicJson.searchList, false);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Logger.e(throwable.getMessage());
                        callback.onError();
                    }
                });
    }

    private File historyFile() {
        // The path is the user store directory string followed by a fixed file name.
        String fileDir = CacheConfig.getCacheSettings().getUserStore() + "search_topic.dat";
        return TextUtils.isEmpty(fileDir) ? null : new File(fileDir);
    }

    void saveHistory(final TopicInfoBean info) {
        // Reads and rewrites the file on a thread from the shared pool, not on the caller's
        // thread.
        CacheConfig.getThreadPool().getExecutor().execute(new Runnable() {

            @Override
            public void run() {
                File historyFile = historyFile();
                if (historyFile == null) return;

                JSONObject savedHistory = FileUtils.readJson(historyFile, AppController.kDataCacheCharsetUTF8.name());
                // A null read result starts from an empty JSON object, giving an empty history
                // instead of a failure.
                if (savedHistory == null) savedHistory = new JSONObject();
                SearchTopicJson historyInfo = JSON.parseObject(savedHistory.toString(), SearchTopicJson.class);
                if (historyInfo == null) historyInfo = new SearchTopicJson();
                if (historyInfo.searchList == null) historyInfo.searchList = new LinkedList<>();

                if (!historyInfo.searchList.isEmpty()) {
                    // Entries with the same topicID are collected first and removed after the
                    // loop, because removing inside the for-each would throw
                    // ConcurrentModificationException.
                    List<TopicInfoBean> duplicateList = new ArrayList<>(historyInfo.searchList.size());
                    for (TopicInfoBean topicInfoBean : historyInfo.searchList) {
                        if (topicInfoBean.topicID == info.topicID) duplicateList.add(topicInfoBean);
                    }
                    historyInfo.searchList.removeAll(duplicateList);
                }

                // Example: with ten entries and topic 7 at index 3, the duplicate is removed,
                // leaving nine, and the new entry goes to index 0, making ten again; a new topic
                // added to a full list makes eleven, and the loop below drops the entry at index
                // 10, the oldest.
                historyInfo.searchList.add(0, info);

                while (historyInfo.searchList.size() > 10) historyInfo.searchList.remove(10);

                // Serialised with fastjson, then parsed again as an org.json object because
                // FileUtils.writeJson takes a JSONObject; a parse failure is only printed and
                // nothing is written.
                String json = JSON.toJSONString(historyInfo);
                try {
                    FileUtils.writeJson(new JSONObject(json), historyFile, AppController.kDataCacheCharsetUTF8.name());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    void clearHistory() {
        // Deletes on the caller's thread; a failed delete is only printed.
        File file = historyFile();
        if (file != null && file.exists()) {
            try {
                org.apache.commons.io.FileUtils.forceDelete(file);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    void search(String keyword, final SearchTopicModel.Callback callback) {
        this.keyword = keyword;
        // The empty cursor asks for the first page of results.
        searchApi.searchTopics(this.keyword, "")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<SearchTopicJson>() {
                    @Override
                    public void call(SearchTopicJson searchInfo) {
                        // An empty first page is reported as an error, the same as a failed
                        // request.
                        if (searchInfo == null || searchInfo.searchList == null || searchInfo.searchList.isEmpty()) {
                            callback.onError();
                        } else {
                            // A more value of 1 becomes hasMore true; any other value becomes
                            // false.
                            callback.onSuccess(searchInfo.searchList, searchInfo.more == 1);
                            // Stored after the callback has run; loadMore reads it for the next
                            // page request.
                            nextCursor = searchInfo.nextCb;
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Logger.e(throwable.getMessage());
                        callback.onError();
                    }
                });
    }

    void loadMore(final SearchTopicModel.Callback callback) {
        searchApi.searchTopics(keyword, nextCursor)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<SearchTopicJson>() {
                    @Override
                    public void call(SearchTopicJson searchInfo) {
                        // Unlike search, an empty page here counts as success, which lets the
                        // fragment end paging; only a missing list is an error.
                        if (searchInfo == null || searchInfo.searchList == null) {
                            callback.onError();
                        } else {
                            callback.onSuccess(searchInfo.searchList, searchInfo.more == 1);
                            nextCursor = searchInfo.nextCb;
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Logger.e(throwable.getMessage());
                        callback.onError();
                    }
                });
    }

    /**
     * onSuccess receives the topics and whether another page can be fetched; onError carries no
     * detail, since errors are only logged.
     */
    interface Callback {
        void onSuccess(List<TopicInfoBean> topicInfoBeans, boolean hasMore);

        void onError();
    }
}
