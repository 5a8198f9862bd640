/*
 * Sends a share event straight to the share service instead of the action log, building a JSON
 * body from the shared post, optional review and other object, the origin and a named target
 * channel. The request runs on the RxJava io scheduler and its reply is handled on the Android
 * main thread. A non-negative incPoint in the reply is saved to common prefs. Errors reach an
 * empty handler.
 */
package cn.galbelor.zuiyouLite.report.reporter;

import cn.galbelor.zuiyouLite.api.share.ShareService;
import cn.galbelor.zuiyouLite.common.cache.CacheConfig;
import cn.galbelor.zuiyouLite.common.network.RetrofitClient;
import cn.galbelor.zuiyouLite.json.ShareReportJson;

import com.alibaba.fastjson.JSONObject;

public class ShareReporter {


    public static ShareReporter getInstance() {
        return ShareReporter.ShareReporterHolder.instance;
    }

    private ShareReporter() {

    }

    /**
     * Shorthand with otype and oid at 0, so no other-object fields are sent.
     */
    public void reportShare(String type, long pid, long rid, String from, int channel) {
        reportShare(type, pid, rid, 0, 0, from, channel);
    }

    public void reportShare(String type, long pid, long rid, int otype, long oid, String from, int channel) {
        JSONObject object = new JSONObject();
        object.put("type", type);
        object.put("pid", pid);
        // A zero rid or otype means "absent", and the matching keys are left out of the body; oid
        // is sent only together with a non-zero otype.
        if (rid != 0) {
            object.put("rid", rid);
        }
        if (otype != 0) {
            object.put("oid", oid);
            object.put("otype", otype);
        }

        object.put("from", from);
        object.put("to", channelName(channel));

        postShareReport(object);
    }


    private void postShareReport(JSONObject object) {


        RetrofitClient.createServiceProxy(ShareService.class).shareReport(object)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.functions.Action1<ShareReportJson>() {
                    @Override
                    public void call(ShareReportJson json) {

                        // A null reply or a negative incPoint leaves the stored value untouched;
                        // zero is stored.
                        if (json != null && json.incPoint >= 0) {
                            CacheConfig.getCommonPrefs()
                                    .edit()
                                    .putInt("key_show_share_point", json.incPoint)
                                    .apply();
                        }

                    }
                }, new rx.functions.Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {

                    }
                });
    }

    /**
     * Maps channel codes 1 to 5 to their names; any other code, including 0, becomes "other".
     */
    private String channelName(int channel) {
        switch (channel) {
            case 2: {
                return "wechat";
            }
            case 1: {
                return "qq";
            }
            case 5: {
                return "qqzone";
            }
            case 3: {
                return "weibo";
            }
            case 4: {
                return "wechatCircle";
            }
            default:
                return "other";
        }
    }


    private static class ShareReporterHolder {
        private static ShareReporter instance = new ShareReporter();
    }
}
