/*
 * Loads the current member's own posts, liked posts, collections or locally stored browsing
 * history as pages of PostItem, depending on the int set through setType. refresh fetches the
 * first page and loadMore the next one, and both dispatch on the same type value. Each path keeps
 * its own paging key from the previous response (lastTime, cursor or offset), so loadMore only
 * continues correctly after a refresh for the same type. Network and database work runs on the io
 * scheduler, and results reach the MyPostListCallback on the main thread; errors arrive as onEmpty
 * and are reported.
 */
package cn.galbelor.zuiyouLite.ui.me.post;

import android.annotation.SuppressLint;
import android.arch.lifecycle.ViewModel;

import cn.galbelor.zuiyouLite.api.post.PostListApi;
import cn.galbelor.zuiyouLite.app.ErrorReporter;
import cn.galbelor.zuiyouLite.common.cache.CacheConfig;
import cn.galbelor.zuiyouLite.data.PostItem;
import cn.galbelor.zuiyouLite.data.post.PostDataBean;
import cn.galbelor.zuiyouLite.database.PostHistory;
import cn.galbelor.zuiyouLite.json.member.MemberLikedJson;
import cn.galbelor.zuiyouLite.json.post.PostListJson;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.Observable;
import rx.Observer;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class MyPostListModel extends ViewModel {

    private PostListApi postApi;

    /**
     * Selects the list source: 0 own posts, 1 liked posts, 2 collections, 3 history; for any other
     * value refresh and loadMore do nothing.
     */
    private int type;
    /**
     * Time value from the last own-posts response, passed back to fetchMyPosts to get the
     * following page; refreshMyPosts sends 0L instead of this field.
     */
    private long lastTime;
    /**
     * Paging cursor (nextCb) from the last liked-posts response, used only by loadMoreLikedPosts;
     * refreshLikedPosts passes its own literal instead of this field.
     */
    private String cursor;
    /**
     * Paging position shared by two sources: collections store the server's offset here, while
     * history uses it as a page counter that refreshHistory reads and then increments.
     */
    private long offset;

    public MyPostListModel() {
        postApi = new PostListApi();
        lastTime = 0;
        cursor = "";
        offset = 0;
    }

    void setType(int type) {
        this.type = type;
    }

    /**
     * Loads the first page for the current type; history resets the counter to 0 first because
     * refreshHistory takes no start argument and reads from offset.
     */
    @SuppressLint("SwitchIntDef")
    void refresh(final MyPostListCallback callback) {
        switch (type) {
            case 0:
                refreshMyPosts(callback);
                break;
            case 1:
                refreshLikedPosts(callback);
                break;
            case 2:
                refreshCollection(callback);
                break;
            case 3:
                offset = 0;
                refreshHistory(callback);
                break;
        }
    }

    private void refreshMyPosts(final MyPostListCallback callback) {
        // Always starts from time 0, then keeps result.time so loadMoreMyPosts can ask for the
        // page after it.
        postApi.fetchMyPosts(0L)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<PostListJson>() {
                    @Override
                    public void call(PostListJson result) {
                        // A null body, a missing array or an empty array all count as no data, so
                        // the caller shows its empty state.
                        if (result == null || result.jsonArray == null || result.jsonArray.isEmpty()) {
                            callback.onEmpty();
                        } else {
                            // Only more == 1 counts as more pages available; any other value ends
                            // paging.
                            callback.onData(result.postVisitableList(), result.more == 1);
                            lastTime = result.time;
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable error) {
                        // A failure is shown to the caller as an empty result and then reported.
                        callback.onEmpty();
                        ErrorReporter.report(error);
                    }
                });
    }


    private void refreshLikedPosts(final MyPostListCallback callback) {
        postApi.fetchMemberLikedPosts(CacheConfig.getAccountHelper().getMemberId(), "")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<MemberLikedJson>() {
                    @Override
                    public void call(MemberLikedJson result) {
                        if (result == null || result.jsonArray == null || result.jsonArray.isEmpty()) {
                            callback.onEmpty();
                        } else {
                            callback.onData(result.postVisitableList(), result.more == 1);
                            cursor = result.nextCb;
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable error) {
                        callback.onEmpty();
                        ErrorReporter.report(error);
                    }
                });
    }

    private void refreshHistory(final MyPostListCallback callback) {
        // Observable.just(true) only triggers the map, so the database read and JSON parsing
        // inside it run on the io scheduler set below.
        Observable.just(true)
                .map(new Func1<Boolean, List<PostDataBean>>() {
                    @Override
                    public List<PostDataBean> call(Boolean aBoolean) {
                        // Reads the page of stored post JSON strings at index offset.
                        List<String> postJsonList = PostHistory.getHistoryJsonList(offset);

                        List<PostDataBean> beans = new ArrayList<>();
                        for (String jsonItem: postJsonList) {
                            // A string that fails to parse is reported and skipped, so one bad
                            // entry does not drop the rest of the page.
                            try {
                                beans.add(PostDataBean.getPostDataBeanFromJson(jsonItem));
                            } catch (Exception e) {
                                ErrorReporter.report(e);
                            }
                        }
                        // Advances the page counter even when the page is empty; e.g. refresh
                        // reads page 0 and leaves offset at 1 for the next loadMore.
                        offset++;
                        return beans;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<PostDataBean>>() {
                    @Override
                    public void onNext(List<PostDataBean> result) {
                        if (result == null || result.isEmpty()) {
                            callback.onEmpty();
                        } else {
                            // onData takes PostItem, so the parsed beans are copied into a new
                            // List<PostItem>.
                            List<PostItem> posts = new ArrayList<>();
                            posts.addAll(result);
                            // More pages are reported when at least 5 beans were parsed; a page of
                            // 4 or fewer, including entries lost to parse errors, ends paging.
                            boolean more = result.size() >= 5;
                            callback.onData(posts, more);
                        }
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        callback.onEmpty();
                        ErrorReporter.report(e);
                    }
                });
    }

    private void refreshCollection(final MyPostListCallback callback) {

        // Starts at offset 0 and keeps the server's result.offset for loadMoreCollection.
        postApi.fetchCollections(0L, CacheConfig.getAccountHelper().getMemberId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<PostListJson>() {
                    @Override
                    public void call(PostListJson result) {
                        if (result == null || result.jsonArray == null || result.jsonArray.isEmpty()) {
                            callback.onEmpty();
                        } else {
                            callback.onData(result.postVisitableList(), result.more == 1);
                            offset = result.offset;
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable error) {
                        callback.onEmpty();
                        ErrorReporter.report(error);
                    }
                });
    }

    /**
     * Fetches the page after the last one for the current type, using the key stored by the
     * previous refresh or loadMore.
     */
    @SuppressLint("SwitchIntDef")
    void loadMore(final MyPostListCallback callback) {
        switch (type) {
            case 0:
                loadMoreMyPosts(callback);
                break;
            case 1:
                loadMoreLikedPosts(callback);
                break;
            case 2:
                loadMoreCollection(callback);
                break;
            case 3:
                loadMoreHistory(callback);
                break;
        }
    }

    private void loadMoreMyPosts(final MyPostListCallback callback) {
        postApi.fetchMyPosts(lastTime)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<PostListJson>() {
                    @Override
                    public void call(PostListJson result) {
                        // Unlike refresh, an empty array here goes to onData rather than onEmpty,
                        // so the caller receives an empty page along with the server's more flag.
                        if (result == null || result.jsonArray == null) {
                            callback.onEmpty();
                        } else {
                            callback.onData(result.postVisitableList(), result.more == 1);
                            lastTime = result.time;
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable error) {
                        callback.onEmpty();
                        ErrorReporter.report(error);
                    }
                });
    }


    private void loadMoreHistory(final MyPostListCallback callback) {
        // History paging reuses refreshHistory, which reads at the current offset counter that
        // refresh reset and each read advanced.
        refreshHistory(callback);
    }


    private void loadMoreLikedPosts(final MyPostListCallback callback) {
        // Continues from the nextCb cursor stored by the previous liked-posts response.
        postApi.fetchMemberLikedPosts(CacheConfig.getAccountHelper().getMemberId(), cursor)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<MemberLikedJson>() {
                    @Override
                    public void call(MemberLikedJson result) {
                        if (result == null || result.jsonArray == null) {
                            callback.onEmpty();
                        } else {
                            callback.onData(result.postVisitableList(), result.more == 1);
                            cursor = result.nextCb;
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable error) {
                        callback.onEmpty();
                        ErrorReporter.report(error);
                    }
                });
    }

    private void loadMoreCollection(final MyPostListCallback callback) {
        // Continues from the offset stored by the previous collections response.
        postApi.fetchCollections(offset, CacheConfig.getAccountHelper().getMemberId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<PostListJson>() {
                    @Override
                    public void call(PostListJson result) {
                        if (result == null || result.jsonArray == null) {
                            callback.onEmpty();
                        } else {
                            callback.onData(result.postVisitableList(), result.more == 1);
                            offset = result.offset;
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable error) {
                        callback.onEmpty();
                        ErrorReporter.report(error);
                    }
                });
    }


    /**
     * Receives results on the main thread: onEmpty for no data or errors, onData with a page and
     * whether more pages exist.
     */
    public interface MyPostListCallback {
        void onEmpty();

        void onData(List<PostItem> posts, boolean more);
    }

}
