/*
 * Holds the data side of post search: a history of up to ten opened posts, kept as JSON in a cache
 * file, and paged server search through SearchApi. History reads and network calls run on RxJava's
 * io scheduler and report to a ResultCallback on the Android main thread. History writes run on a
 * shared thread pool, while clearHistory deletes on the caller's thread. search stores the keyword
 * and paging cursor that loadMore then reuses, so loadMore depends on an earlier search.
 */
package cn.galbelor.zuiyouLite.ui.follow.search.post;

import android.arch.lifecycle.ViewModel;
import android.text.TextUtils;

import cn.galbelor.zuiyouLite.api.search.SearchApi;
import cn.galbelor.zuiyouLite.app.AppController;
import cn.galbelor.zuiyouLite.common.cache.CacheConfig;
import cn.galbelor.zuiyouLite.data.PostItem;
import cn.galbelor.zuiyouLite.data.post.PostDataBean;
import cn.galbelor.zuiyouLite.json.post.PostListJsonUtil;
import cn.galbelor.zuiyouLite.json.search.SearchHistoryJson;
import cn.galbelor.zuiyouLite.json.search.SearchPostJson;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.solvevio.components.log.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class SearchPostModel extends ViewModel {

    /**
     * Called on the main thread; hasMore tells the caller whether another page can be requested.
     */
    interface ResultCallback {
        void onSuccess(List<PostItem> items, boolean hasMore);

        void onFailure();
    }

    private SearchApi searchApi = new SearchApi();
    private String currentKeyword;
    /**
     * Cursor for the next page: empty before the first page, then replaced by the server's nextCB
     * after each non-empty response.
     */
    private String nextCursor = "";

    /**
     * Reads the history file on the io scheduler and calls onSuccess with the stored posts, with
     * hasMore always false.
     */
    void loadHistory(final ResultCallback callback) {
        Observable.unsafeCreate(new Observable.OnSubscribe() {
            @Override
            public void call(Object o) {
                loadFromFile(((Subscriber<? super SearchHistoryJson>) (Subscriber) o));
            }

            public void loadFromFile(Subscriber<? super SearchHistoryJson> subscriber) {
                File file = historyFile();
                // A missing file, unreadable or empty content, or a history with no posts all go
                // to onError and end in callback.onFailure.
                if (!file.exists()) {
                    subscriber.onError(new Throwable("文件不存在"));
                    return;
                }

                String jsonString = null;
                try {
                    // An IOException leaves jsonString null, which the emptiness check below turns
                    // into a failure.
                    jsonString = FileUtils.readFileToString(file, AppController.kDataCacheCharsetUTF8);
                } catch (IOException e) {
                    ThrowableExtension.printStackTrace(e);
                }

                if (TextUtils.isEmpty(jsonString)) {
                    subscriber.onError(new Throwable("暂无搜索历史"));
                    return;
                }

                SearchHistoryJson json = JSON.parseObject(jsonString, SearchHistoryJson.class);
                if (json == null || json.jsonArray == null || json.jsonArray.isEmpty()) {
                    subscriber.onError(new Throwable("暂无搜索历史"));
                    return;
                }

                subscriber.onNext(json);
            }
        }).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1() {
            @Override
            public void call(Object o) {
                handleHistory(((SearchHistoryJson) o));
            }

            public void handleHistory(SearchHistoryJson json) {
                callback.onSuccess(json.postVisitableList(), false);
            }
        }, new Action1() {
            @Override
            public void call(Object o) {
                handleError(((Throwable) o));
            }

            public void handleError(Throwable throwable) {
                Logger.e(throwable.getMessage());
                callback.onFailure();
            }
        });
    }

    /**
     * Read, write and delete all use this same file inside CacheConfig's cache directory.
     */
    private File historyFile() {
        return new File(CacheConfig.getCacheSettings().getCacheDir(), "search_post.dat");
    }

    /**
     * Only PostDataBean items are stored. The read-modify-write runs on the pool executor, so the
     * caller returns at once.
     */
    void addHistory(final PostItem item) {
        if (item == null || item instanceof PostDataBean == false) {
            return;
        }

        CacheConfig.getThreadPool().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                SearchHistoryJson json = null;
                File file = historyFile();
                if (!file.exists()) {
                    try {
                        file.createNewFile();
                    } catch (IOException e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }

                // A parse error is caught like a read error and leaves json null, so an unparsable
                // file is replaced by a fresh history holding only the new item.
                try {
                    String jsonString = FileUtils.readFileToString(file, AppController.kDataCacheCharsetUTF8);
                    if (!TextUtils.isEmpty(jsonString)) {
                        json = JSON.parseObject(jsonString, SearchHistoryJson.class);
                    }
                } catch (IOException e) {
                    ThrowableExtension.printStackTrace(e);
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }

                if (json == null) {
                    json = new SearchHistoryJson();
                }

                if (json.jsonArray == null) {
                    json.jsonArray = new JSONArray();
                }
                List<PostItem> postList = json.postVisitableList();
                if (!postList.isEmpty()) {
                    // An existing entry with the same id is moved to the front instead of being
                    // duplicated. The break right after remove stops the for-each before it
                    // touches the changed list.
                    for (PostItem itemObj : postList) {
                        if (itemObj != null && itemObj instanceof PostDataBean && item.getId() == itemObj.getId()) {
                            postList.remove(itemObj);
                            break;
                        }
                    }
                    postList.add(0, item);
                } else {
                    postList.add(0, item);
                }

                // Caps the history at ten, dropping from the end. With ten stored and a new id,
                // the list grows to eleven and index 10, the oldest, is removed.
                while (postList.size() > 10) {
                    postList.remove(10);
                }

                // The list is turned back into a JSON array, and the whole history file is
                // rewritten.
                json.jsonArray = PostListJsonUtil.turnPostListToJsonArray(postList);

                String jsonString = JSON.toJSONString(json);

                try {
                    FileUtils.writeStringToFile(file, jsonString, AppController.kDataCacheCharsetUTF8);
                } catch (IOException e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        });
    }

    /**
     * Deletes the file synchronously; an IOException is only printed.
     */
    void clearHistory() {
        File file = historyFile();
        if (file.exists()) {
            try {
                FileUtils.forceDelete(file);
            } catch (IOException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    /**
     * Records the keyword for loadMore and requests the first page with an empty cursor.
     */
    void search(final String keyword, final ResultCallback callback) {
        currentKeyword = keyword;
        searchApi.searchPosts(keyword, "")
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        handleResult(((SearchPostJson) o));
                    }

                    public void handleResult(SearchPostJson json) {
                        // An empty first page is reported as failure, which the fragment treats as
                        // no results.
                        if (json == null || json.jsonArray == null
                                || json.jsonArray.isEmpty()) {
                            callback.onFailure();
                        } else {
                            callback.onSuccess(json.postVisitableList(), json.more == 1);
                            // The cursor is kept only from a non-empty response, and becomes the
                            // starting point for loadMore.
                            nextCursor = json.nextCB;
                        }
                    }
                }, new Action1() {
                    @Override
                    public void call(Object o) {
                        handleError(((Throwable) o));
                    }

                    public void handleError(Throwable throwable) {
                        Logger.e(throwable.getMessage());
                        callback.onFailure();
                    }
                });
    }

    /**
     * Fetches the page after nextCursor for the stored keyword.
     */
    void loadMore(final ResultCallback callback) {
        searchApi.searchPosts(currentKeyword, nextCursor)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        handleResult(((SearchPostJson) o));
                    }

                    public void handleResult(SearchPostJson json) {
                        // Unlike search, an empty array is passed on as success with no items,
                        // which lets the fragment stop paging.
                        if (json == null || json.jsonArray == null) {
                            callback.onFailure();
                        } else {
                            callback.onSuccess(json.postVisitableList(), json.more == 1);
                            nextCursor = json.nextCB;
                        }
                    }
                }, new Action1() {
                    @Override
                    public void call(Object o) {
                        handleError(((Throwable) o));
                    }

                    public void handleError(Throwable throwable) {
                        Logger.e(throwable.getMessage());
                        callback.onFailure();
                    }
                });
    }
}
