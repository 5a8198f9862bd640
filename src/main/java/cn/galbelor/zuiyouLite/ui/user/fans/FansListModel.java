/*
 * Fetches pages of a member's fans for ActivityFansList and keeps the paging offset between pages.
 * loadFans and loadNextPage each choose between two MemberListApi calls: loadMyFans when the id
 * equals the signed-in user's id, and loadUserFans otherwise. Each request runs on the io
 * scheduler and delivers its result to LoadCallback on the Android main thread; failures are sent
 * to ErrorReporter. Both first-page requests use offset 0, and each accepted response stores the
 * server's offset for the next request. Before any accepted response, nextOffset is 0.
 */
package cn.galbelor.zuiyouLite.ui.user.fans;

import android.arch.lifecycle.ViewModel;

import cn.galbelor.zuiyouLite.api.member.MemberListApi;
import cn.galbelor.zuiyouLite.app.ErrorReporter;
import cn.galbelor.zuiyouLite.common.cache.CacheConfig;
import cn.galbelor.zuiyouLite.data.member.MemberInfoBean;
import cn.galbelor.zuiyouLite.json.member.MemberListJson;

import java.util.List;

import javax.annotation.Nonnull;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class FansListModel extends ViewModel {
    private MemberListApi api;

    /**
     * The offset sent with the next page request, taken from the last accepted response. It lives
     * in the ViewModel, which survives configuration changes, so paging continues after a
     * rotation.
     */
    private long nextOffset;

    public FansListModel() {
        api = new MemberListApi();
        nextOffset = 0;
    }

    /**
     * hasMore is true only when the response's more field equals 1. onError carries no detail.
     */
    interface LoadCallback {
        void onLoaded(List<MemberInfoBean> members, boolean hasMore);

        void onError();
    }

    void loadFans(long memberId, @Nonnull LoadCallback callback) {
        // The signed-in user's own list uses a separate call that takes no member id.
        if (memberId == CacheConfig.getAccountHelper().getUserId()) {
            requestOwnFirstPage(callback);
        } else {
            requestFirstPage(memberId, callback);
        }
    }

    private void requestFirstPage(long memberId, @Nonnull LoadCallback callback) {
        api.loadUserFans(memberId, 0)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<MemberListJson>() {
                    @Override
                    public void call(MemberListJson memberListJson) {
                        handleResult(memberListJson);
                    }

                    public void handleResult(MemberListJson json) {
                        // An empty first page is treated as an error, so the caller gets onError
                        // rather than an empty onLoaded.
                        if (json == null || json.memberList == null || json.memberList.isEmpty()) {
                            callback.onError();
                            return;
                        }

                        callback.onLoaded(json.memberList, json.more == 1);
                        // The offset is stored after the callback returns; the next pull-up then
                        // requests from this offset.
                        nextOffset = json.offset;
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        handleError(throwable);
                    }

                    public void handleError(Throwable throwable) {
                        // Request failures are reported first and then passed on as onError.
                        ErrorReporter.report(throwable);
                        callback.onError();
                    }
                });
    }

    private void requestOwnFirstPage(@Nonnull LoadCallback callback) {
        api.loadMyFans(0).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<MemberListJson>() {
                    @Override
                    public void call(MemberListJson memberListJson) {
                        handleResult(memberListJson);
                    }

                    public void handleResult(MemberListJson json) {
                        if (json == null || json.memberList == null || json.memberList.isEmpty()) {
                            callback.onError();
                            return;
                        }

                        callback.onLoaded(json.memberList, json.more == 1);
                        nextOffset = json.offset;
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        handleError(throwable);
                    }

                    public void handleError(Throwable throwable) {
                        ErrorReporter.report(throwable);
                        callback.onError();
                    }
                });
    }

    void loadNextPage(long memberId, @Nonnull LoadCallback callback) {
        if (memberId == CacheConfig.getAccountHelper().getUserId()) {
            requestOwnNextPage(callback);
        } else {
            requestNextPage(memberId, callback);
        }
    }

    private void requestNextPage(long memberId, @Nonnull LoadCallback callback) {
        api.loadUserFans(memberId, nextOffset)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<MemberListJson>() {
                    @Override
                    public void call(MemberListJson memberListJson) {
                        handleResult(memberListJson);
                    }

                    public void handleResult(MemberListJson json) {
                        // Unlike the first page, an empty next page is passed to onLoaded, which
                        // lets the caller end paging. Only a missing response or a missing list
                        // counts as an error here.
                        if (json == null || json.memberList == null) {
                            callback.onError();
                            return;
                        }

                        callback.onLoaded(json.memberList, json.more == 1);
                        nextOffset = json.offset;
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        handleError(throwable);
                    }

                    public void handleError(Throwable throwable) {
                        ErrorReporter.report(throwable);
                        callback.onError();
                    }
                });
    }

    private void requestOwnNextPage(@Nonnull LoadCallback callback) {
        // Uses the offset from the previous response. For example, a first page that returned
        // offset 20 makes this call ask loadMyFans(20).
        api.loadMyFans(nextOffset)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<MemberListJson>() {
                    @Override
                    public void call(MemberListJson memberListJson) {
                        handleResult(memberListJson);
                    }

                    public void handleResult(MemberListJson json) {
                        if (json == null || json.memberList == null) {
                            callback.onError();
                            return;
                        }
                        callback.onLoaded(json.memberList, json.more == 1);
                        // The offset only advances here, so a failed request leaves it unchanged
                        // and pulling up again asks for the same page.
                        nextOffset = json.offset;
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        handleError(throwable);
                    }

                    public void handleError(Throwable throwable) {
                        ErrorReporter.report(throwable);
                        callback.onError();
                    }
                });
    }
}
