/*
 * Follows or unfollows a user by uid. Each method puts its arguments into a new fastjson body and
 * passes it to the FollowService proxy that the constructor creates. The returned Observable does
 * its network work on the io scheduler and delivers results on the Android main thread.
 */
package cn.galbelor.zuiyouLite.api.follow;

import cn.galbelor.zuiyouLite.common.network.RetrofitClient;
import cn.galbelor.zuiyouLite.json.member.FollowStatusJson;

import com.alibaba.fastjson.JSONObject;

import rx.Observable;

public class FollowApi {

    private FollowService followService;

    public FollowApi() {
        followService = RetrofitClient.getInstance().create(FollowService.class);
    }

    public Observable<FollowStatusJson> follow(long uid, String from) {
        JSONObject paramsJson = new JSONObject();
        paramsJson.put("uid", uid);
        paramsJson.put("from",from);

        // The request runs only when the Observable is subscribed to, and subscribers may touch
        // views directly in onNext because of observeOn.
        return followService
                .follow(paramsJson)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
    }


    public Observable<FollowStatusJson> cancelFollow(long uid) {
        JSONObject paramsJson = new JSONObject();
        paramsJson.put("uid", uid);

        return followService
                .cancelFollow(paramsJson)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
    }

}
