/*
 * Holds the feed and channel ids of one category screen and turns them into post-list requests. A
 * refresh fetches in the "down" direction and returns the raw response, while paging fetches "up"
 * and maps the response to its post list. configure or setParams must run before either load,
 * because both pass the stored ids straight to the API.
 */
package cn.galbelor.zuiyouLite.ui.recommend.partition;

import android.arch.lifecycle.ViewModel;

import cn.galbelor.zuiyouLite.api.post.PostListApi;
import cn.galbelor.zuiyouLite.data.post.PostDataBean;
import cn.galbelor.zuiyouLite.json.post.RecommendPostListJson;

import java.util.List;

import rx.functions.Func1;
import rx.Observable;

public class CategoryDetailModel extends ViewModel {

    private String feedId;
    private String channelId;
    private boolean reverse;
    private PostListApi postApi;

    public CategoryDetailModel() {
        postApi = new PostListApi();
    }

    void configure(String feedId, String channelId) {
        setParams(feedId, channelId, false);
    }

    void setParams(String feedId, String channelId, boolean reverse) {
        this.feedId = feedId;
        this.channelId = channelId;
        this.reverse = reverse;
    }

    Observable<RecommendPostListJson> loadRefresh() {
        if (postApi == null) {
            postApi = new PostListApi();
        }
        return postApi.fetchFeedRecommend(channelId, feedId, "down");
    }

    Observable<List<PostDataBean>> loadMore() {
        if (postApi == null) {
            postApi = new PostListApi();
        }
        return postApi.fetchFeedRecommend(channelId, feedId, "up")
                .map(new Func1<RecommendPostListJson, List<PostDataBean>>() {
                    @Override
                    public List<PostDataBean> call(RecommendPostListJson listJson) {
                        if (listJson != null && listJson.jsonArray != null) {
                            return listJson.postVisitableList();
                        }
                        // Emits null rather than an empty list when the response or its array is
                        // missing, so subscribers must check for null.
                        return null;
                    }
                });
    }
}
