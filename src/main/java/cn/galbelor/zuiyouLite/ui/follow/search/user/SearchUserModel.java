/*
 * Stores the history of opened users and runs paged user searches for FragmentSearchUser. History
 * is kept as JSON in search_user.dat in the cache directory. loadHistory reads it on an io thread,
 * saveHistory rewrites it on the cache thread pool, and clearHistory deletes it on the calling
 * thread. search stores the keyword and fetches the first page with an empty cursor, and loadMore
 * reuses that keyword with nextCursor, so search has to run before loadMore. Every result or
 * failure reaches its ResultCallback on the main thread, with failures reported as onEmpty.
 */
package cn.galbelor.zuiyouLite.ui.follow.search.user;

import android.arch.lifecycle.ViewModel;
import android.text.TextUtils;

import cn.galbelor.zuiyouLite.api.search.SearchApi;
import cn.galbelor.zuiyouLite.app.AppController;
import cn.galbelor.zuiyouLite.common.cache.CacheConfig;
import cn.galbelor.zuiyouLite.data.member.MemberInfoBean;
import cn.galbelor.zuiyouLite.json.search.SearchUserJson;

import com.alibaba.fastjson.JSON;
import com.solvevio.components.log.Logger;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class SearchUserModel extends ViewModel {

    /**
     * Set by search and reused by loadMore for the following pages.
     */
    private String keyword;

    private SearchApi searchApi;

    //分页的时候使用的cursor
    private String nextCursor;

    //结果回调
    interface ResultCallback {

        void onResult(List<MemberInfoBean> members, boolean hasMore);

        void onEmpty();

    }

    public SearchUserModel() {
        searchApi = new SearchApi();
        nextCursor = "";
    }

    //加载最近搜索的列表
    void loadHistory(final ResultCallback callback) {
        Observable.unsafeCreate(new Observable.OnSubscribe<SearchUserJson>() {
            @Override
            public void call(Subscriber<? super SearchUserJson> subscriber) {
                File cacheFile = getCacheFile();
                if (!cacheFile.exists()) {
                    // A missing file, empty content or a list with no members each end in onError,
                    // which the error action turns into onEmpty.
                    subscriber.onError(new Throwable("文件不存在"));
                } else {
                    //读取文件
                    String jsonContent = null;
                    try {
                        // If reading fails, jsonContent stays null and the history is reported as
                        // empty.
                        jsonContent = FileUtils.readFileToString(cacheFile, AppController.kDataCacheCharsetUTF8);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (TextUtils.isEmpty(jsonContent)) {
                        subscriber.onError(new Throwable("暂无搜索历史"));
                    } else {
                        //解析
                        SearchUserJson searchUserJson = JSON.parseObject(jsonContent, SearchUserJson.class);
                        if (null != searchUserJson && null != searchUserJson.memberList && !searchUserJson.memberList.isEmpty()) {
                            subscriber.onNext(searchUserJson);
                        } else {
                            subscriber.onError(new Throwable("暂无搜索历史"));
                        }
                    }
                }
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<SearchUserJson>() {
            @Override
            public void call(SearchUserJson searchUserJson) {
                // History never pages, so hasMore is always false.
                callback.onResult(searchUserJson.memberList, false);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                Logger.e(throwable.getMessage());
                callback.onEmpty();
            }
        });
    }

    private File getCacheFile() {
        return new File(CacheConfig.getCacheSettings().getCacheDir(), "search_user.dat");
    }

    //保存搜索历史
    void saveHistory(final MemberInfoBean member) {

        if (null == member) {
            return;
        }
        //存储本地子线程执行
        CacheConfig.getThreadPool().getExecutor()
                .execute(new Runnable() {
                    @Override
                    public void run() {
                        File cacheFile = getCacheFile();
                        // The file is created first so that the read below finds a file, even if
                        // an empty one.
                        if (!cacheFile.exists()) {
                            try {
                                cacheFile.createNewFile();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        //读取json文件
                        String jsonContent;
                        // Stays null when the file is empty or cannot be read, and is then
                        // replaced by a new, empty object.
                        SearchUserJson oldusers = null;
                        try {
                            jsonContent = FileUtils.readFileToString(cacheFile, AppController.kDataCacheCharsetUTF8);
                            if (!TextUtils.isEmpty(jsonContent)) {
                                oldusers = JSON.parseObject(jsonContent, SearchUserJson.class);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        if (null == oldusers) {
                            oldusers = new SearchUserJson();
                        }
                        if (null == oldusers.memberList) {
                            oldusers.memberList = new LinkedList<MemberInfoBean>();
                        }
                        if (oldusers.memberList.isEmpty()) {
                            oldusers.memberList.add(0, member);
                        } else {
                            //去重
                            Iterator<MemberInfoBean> iterator = oldusers.memberList.iterator();
                            while (iterator.hasNext()) {
                                MemberInfoBean it = iterator.next();
                                // Entries match by id. Only the first match is removed, and the
                                // loop breaks at once, so the iterator is not used again after the
                                // list has changed.
                                if (null != it && it.id == member.id) {
                                    oldusers.memberList.remove(it);
                                    break;
                                }
                            }
                            //添加新用户
                            oldusers.memberList.add(0, member);
                        }

                        //列表上限10条
                        while (oldusers.memberList.size() > 10) {
                            oldusers.memberList.remove(10);
                        }

                        String jsonOut = JSON.toJSONString(oldusers);

                        try {
                            FileUtils.writeStringToFile(cacheFile, jsonOut, AppController.kDataCacheCharsetUTF8);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    void clearHistory() {
        File cacheFile = getCacheFile();
        if (cacheFile.exists()) {
            try {
                // If deletion fails, the error is only printed, and the file may remain.
                FileUtils.forceDelete(cacheFile);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    //执行初次搜索
    void search(final String skey, final ResultCallback callback) {
        keyword = skey;
        searchApi.searchMembers(keyword, "")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<SearchUserJson>() {
                    @Override
                    public void call(SearchUserJson searchUserJson) {
                        // An empty first page goes to onEmpty and leaves nextCursor unchanged.
                        if (null == searchUserJson || null == searchUserJson.memberList ||
                                searchUserJson.memberList.isEmpty()) {
                            callback.onEmpty();
                            return;
                        }
                        // hasMore is true only when more equals 1; any other value ends paging.
                        callback.onResult(searchUserJson.memberList, searchUserJson.more == 1);
                        nextCursor = searchUserJson.nextCB;
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Logger.e(throwable.getMessage());
                        callback.onEmpty();
                    }
                });
    }

    //加载更多
    void loadMore(final ResultCallback callback) {
        searchApi.searchMembers(keyword, nextCursor)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<SearchUserJson>() {
                    @Override
                    public void call(SearchUserJson searchUserJson) {
                        // Unlike search, an empty memberList is passed to onResult so the caller
                        // can stop paging; only a missing response or list goes to onEmpty.
                        if (null == searchUserJson || null == searchUserJson.memberList) {
                            callback.onEmpty();
                            return;
                        }
                        callback.onResult(searchUserJson.memberList, searchUserJson.more == 1);
                        nextCursor = searchUserJson.nextCB;
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Logger.e(throwable.getMessage());
                        callback.onEmpty();
                    }
                });
    }

}
