/*
 * Loads pages of the members a given member follows and passes them to a FollowerListCallback on
 * the main thread. When the id matches the current account, fetchFollowers and fetchMoreFollowers
 * use the account's own endpoint; otherwise they use the per-member endpoint. The network call
 * runs on the io scheduler. All four request methods share the offset field: each successful
 * response stores the server's offset, and later more-requests send it, so fetchFollowers should
 * finish before fetchMoreFollowers. Errors are reported through ErrorReporter and turned into
 * onNoData.
 */
package cn.galbelor.zuiyouLite.ui.user.follower;

import android.arch.lifecycle.ViewModel;

import cn.galbelor.zuiyouLite.api.member.MemberListApi;
import cn.galbelor.zuiyouLite.app.ErrorReporter;
import cn.galbelor.zuiyouLite.common.cache.CacheConfig;
import cn.galbelor.zuiyouLite.data.member.MemberInfoBean;
import cn.galbelor.zuiyouLite.json.member.MemberListJson;

import java.util.List;

import javax.annotation.Nonnull;

public class FollowerListModel extends ViewModel {
    private MemberListApi api = new MemberListApi();
    private final rx.subscriptions.CompositeSubscription subscriptions = new rx.subscriptions.CompositeSubscription();
    /**
     * Starts at 0 and changes only on a successful response; first-page requests always send 0
     * whatever it holds.
     */
    private long offset = 0;

    /**
     * onDataLoaded receives the page and whether the server's more field equals 1; onNoData covers
     * empty first pages, missing responses and errors.
     */
    interface FollowerListCallback{
        void onDataLoaded(List<MemberInfoBean> list, boolean more);
        void onNoData();
    }

    // The current user's own list is requested through a separate endpoint
    void fetchFollowers(long memberId, @Nonnull FollowerListCallback callback){
        if (memberId == CacheConfig.getAccountHelper().getMemberId()){
            fetchSelfFollowers(callback);
        } else {
            requestFollowers(memberId, callback);
        }
    }

    private void requestFollowers(long memberId, @Nonnull FollowerListCallback callback){
        // The subscription is added to the composite so that onCleared can drop it when the model
        // is cleared.
        subscriptions.add(api.loadUserFollow(memberId, 0L).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.functions.Action1<MemberListJson>() {
                    @Override
                    public void call(MemberListJson json) {
                        // A first page that is null, has no list or has an empty list goes to
                        // onNoData, so the activity shows its empty view.
                        if (json == null || json.memberList == null || json.memberList.isEmpty()){
                            callback.onNoData();
                        } else {
                            // Example: a response with more 1 and offset 20 reports more as true
                            // and stores 20 for the next load-more request.
                            callback.onDataLoaded(json.memberList, json.more == 1);
                            offset = json.offset;
                        }
                    }
                }, new rx.functions.Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        ErrorReporter.report(throwable);
                        callback.onNoData();
                    }
                }));
    }

    @Override
    protected void onCleared() {
        // Clearing unsubscribes the requests held in the composite, so their callbacks no longer
        // run once the model is discarded.
        subscriptions.clear();
        super.onCleared();
    }

    private void fetchSelfFollowers(@Nonnull FollowerListCallback callback){
        // Handled the same way as requestFollowers, but against the current account's endpoint,
        // starting at offset 0.
        api.loadMyFollow(0L).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.functions.Action1<MemberListJson>() {
                    @Override
                    public void call(MemberListJson json) {
                        if (json == null || json.memberList == null || json.memberList.isEmpty()){
                            callback.onNoData();
                        } else {
                            callback.onDataLoaded(json.memberList, json.more == 1);
                            offset = json.offset;
                        }
                    }
                }, new rx.functions.Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        ErrorReporter.report(throwable);
                        callback.onNoData();
                    }
                });
    }

    void fetchMoreFollowers(long memberId, @Nonnull FollowerListCallback callback){
        if (memberId == CacheConfig.getAccountHelper().getMemberId()){
            fetchMoreSelfFollowers(callback);
        } else {
            requestMoreFollowers(memberId, callback);
        }
    }

    private void requestMoreFollowers(long memberId, @Nonnull FollowerListCallback callback){
        api.loadUserFollow(memberId, offset).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.functions.Action1<MemberListJson>() {
                    @Override
                    public void call(MemberListJson json) {
                        // Unlike the first page, an empty list here is passed on to onDataLoaded;
                        // only a missing response or list becomes onNoData, and the activity then
                        // treats the empty page as the end.
                        if (json == null || json.memberList == null){
                            callback.onNoData();
                        } else {
                            callback.onDataLoaded(json.memberList, json.more == 1);
                            offset = json.offset;
                        }
                    }
                }, new rx.functions.Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        ErrorReporter.report(throwable);
                        callback.onNoData();
                    }
                });
    }

    private void fetchMoreSelfFollowers(@Nonnull FollowerListCallback callback){
        // Sends the offset stored by the last successful response, or 0 if none has succeeded yet.
        api.loadMyFollow(offset).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.functions.Action1<MemberListJson>() {
                    @Override
                    public void call(MemberListJson json) {
                        if (json == null || json.memberList == null){
                            callback.onNoData();
                        } else {
                            callback.onDataLoaded(json.memberList, json.more == 1);
                            offset = json.offset;
                        }
                    }
                }, new rx.functions.Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // On error the offset is left unchanged, so a retried pull-up asks for the
                        // same page.
                        ErrorReporter.report(throwable);
                        callback.onNoData();
                    }
                });
    }
}
