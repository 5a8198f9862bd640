/*
 * Supplies data for a partition screen: it fetches the first page and further pages of partition
 * recommendations through PostListApi, keyed by the tag, and keeps a JSON copy in an app-private
 * file named from the tag's ename. setTag must run first, because refreshPartition and
 * loadMorePosts throw without a tag and the cache calls would otherwise use a shared
 * "recommend_cache" file. Cache reads run each time the returned Observable is subscribed;
 * saveCache and cachePosts queue their writes on a shared executor and return without waiting.
 */
package cn.galbelor.zuiyouLite.ui.recommend.partition;

import android.arch.lifecycle.ViewModel;

import cn.galbelor.base.BaseApplication;
import cn.galbelor.zuiyouLite.api.post.PostListApi;
import cn.galbelor.zuiyouLite.app.AppController;
import cn.galbelor.zuiyouLite.common.cache.CacheConfig;
import cn.galbelor.zuiyouLite.data.PostItem;
import cn.galbelor.zuiyouLite.data.navtag.NavigatorTag;
import cn.galbelor.zuiyouLite.data.post.PostDataBean;
import cn.galbelor.zuiyouLite.json.partition.PartitionRecommendJson;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;

public class PartitionModel extends ViewModel {
    private PostListApi postApi;
    private NavigatorTag tag;

    public PartitionModel() {
        postApi = new PostListApi();
    }

    void setTag(NavigatorTag navigatorTag) {
        this.tag = navigatorTag;
    }

    //读取本地缓存
    Observable<PartitionRecommendJson> loadCache() {
        // Each subscription reads and parses the whole file again; a missing file or a parse error
        // reaches the subscriber through onError, not as an empty result.
        return Observable.create(new Observable.OnSubscribe<PartitionRecommendJson>() {
            @Override
            public void call(Subscriber<? super PartitionRecommendJson> subscriber) {
                PartitionRecommendJson data;
                try {
                    String json = FileUtils.readFileToString(cacheFile(), AppController.kDataCacheCharsetUTF8);
                    data = JSON.parseObject(json, PartitionRecommendJson.class);
                } catch (Exception e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                    return;
                }
                subscriber.onNext(data);
                subscriber.onCompleted();
            }
        });
    }

    /**
     * Requests direction "down" with a final argument of 1; loadMorePosts differs only in using
     * "up" and 0.
     */
    Observable<PartitionRecommendJson> refreshPartition() throws Throwable {
        if (postApi == null) {
            postApi = new PostListApi();
        }
        if (tag == null) {
            // Thrown as a plain Throwable, so callers must catch Throwable rather than Exception.
            throw new Throwable("基础数据获取失败");
        }
        return postApi.fetchPartitionRecommend(tag.ename, 0, tag.name, "down", 1);
    }

    Observable<List<PostDataBean>> loadMorePosts() throws Throwable {
        if (postApi == null) {
            postApi = new PostListApi();
        }
        if (tag == null) {
            throw new Throwable("基础数据获取失败");
        }
        // Converts each response to its post list; a null response or a missing jsonArray yields
        // null, which subscribers must handle.
        return postApi.fetchPartitionRecommend(tag.ename, 0, tag.name, "up", 0).map(new Func1<PartitionRecommendJson, List<PostDataBean>>() {
            @Override
            public List<PostDataBean> call(PartitionRecommendJson json) {
                return toPosts(json);
            }

            private List<PostDataBean> toPosts(PartitionRecommendJson json) {
                if (json != null && json.jsonArray != null) {
                    return json.postVisitableList();
                }
                return null;
            }
        });
    }

    /**
     * Overwrites the whole cache file with the serialized response on the executor; null input is
     * ignored and write failures are only printed.
     */
    void saveCache(final PartitionRecommendJson json) {
        if (json == null) {
            return;
        }
        CacheConfig.getThreadPool().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String content = JSON.toJSONString(json);
                    FileUtils.writeStringToFile(cacheFile(), content, AppController.kDataCacheCharsetUTF8);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    void cachePosts(List<PostItem> posts, final boolean resetCache) {
        if (posts == null || posts.isEmpty()) {
            return;
        }
        // Filtering into a new list on the calling thread means the background task never iterates
        // the caller's list. Example: posts of local types 1, 21 and -1 leave only the first.
        final List<PostItem> data = new LinkedList<>();
        for (PostItem p : posts) {
            switch (p.localPostType()) {
                case 20:
                case 21:
                case 22:
                case 23:
                case -1:
                    break;
                default:
                    data.add(p);
            }
        }

        CacheConfig.getThreadPool().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                File file = cacheFile();
                // A missing file is created empty; if creation reports false, nothing is written.
                if (!file.exists()) {
                    try {
                        if (!file.createNewFile()) {
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                PartitionRecommendJson json = null;
                try {
                    String jsonString = FileUtils.readFileToString(cacheFile(), AppController.kDataCacheCharsetUTF8);
                    json = JSON.parseObject(jsonString, PartitionRecommendJson.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Without a parsed response from the file nothing is written, so posts are only
                // ever added to a response already stored there.
                if (json == null) {
                    return;
                }
                if (json.jsonArray == null) {
                    json.jsonArray = new JSONArray();
                }
                // With resetCache the stored posts are replaced by the new ones; otherwise the new
                // ones are appended after them.
                if (resetCache) {
                    json.jsonArray.clear();
                }
                json.jsonArray.addAll(data);

                try {
                    String content = JSON.toJSONString(json);
                    FileUtils.writeStringToFile(file, content, AppController.kDataCacheCharsetUTF8);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Example: ename "x" gives "recommend_x" in the app's files directory; with no tag the name is
     * "recommend_cache".
     */
    private File cacheFile() {
        return new File(BaseApplication.getAppContext().getFilesDir(), "recommend_" + ((tag != null ? tag.ename : "cache")));
    }
}
