/*
 * Loads one member's profile detail through MemberDetailApi and passes its parts to a callback.
 * The request runs on the io scheduler and its result is observed on the Android main thread, so
 * callbacks can touch views directly. A loading flag lets only one request run at a time, and each
 * of the success and error handlers clears it after calling the callback.
 */
package cn.galbelor.zuiyouLite.ui.user.member;

import android.arch.lifecycle.ViewModel;

import cn.galbelor.zuiyouLite.account.MemberPoint;
import cn.galbelor.zuiyouLite.api.member.MemberDetailApi;
import cn.galbelor.zuiyouLite.app.ErrorReporter;
import cn.galbelor.zuiyouLite.data.PostItem;
import cn.galbelor.zuiyouLite.data.member.MemberInfoBean;
import cn.galbelor.zuiyouLite.json.member.MemberDetailJson;

import java.util.List;

import javax.annotation.Nonnull;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class MemberDetailModel extends ViewModel {

    private MemberDetailApi memberApi = new MemberDetailApi();
    /**
     * True from the start of a request until its success or error handler runs; calls made in the
     * meantime return without ever calling back.
     */
    private boolean loading = false;

    void loadDetail(long memberId, @Nonnull final MemberDetailCallback callback) {
        if (loading) {
            return;
        }
        loading = true;

        memberApi.loadDetail(memberId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<MemberDetailJson>() {
            @Override
            public void call(MemberDetailJson memberDetailJson) {
                // A missing body or a missing member counts as an error, not as a load.
                if (memberDetailJson == null || memberDetailJson.memberInfoBean == null) {
                    callback.onError();
                    loading = false;
                    return;
                }
                // The server's integer flags become booleans: more and block are true only when
                // they equal 1, so both 0 and 2 give false.
                callback.onLoaded(memberDetailJson.memberInfoBean,
                        memberDetailJson.postListInfo.postVisitableList(),
                        memberDetailJson.likeNum,
                        memberDetailJson.postListInfo.time,
                        memberDetailJson.postListInfo.more == 1,
                        memberDetailJson.block == 1,
                        memberDetailJson.memberPoint);
                loading = false;
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                ErrorReporter.report(throwable);
                callback.onError();
                loading = false;
            }
        });
    }

    /**
     * One of the two methods is called for each request that was not dropped, on the main thread.
     */
    interface MemberDetailCallback {
        void onLoaded(MemberInfoBean member, List<PostItem> data, long likeNum, long time, boolean more, boolean blocked, MemberPoint memberPoint);
        void onError();
    }

}
