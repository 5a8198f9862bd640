package cn.galbelor.zuiyouLite.ui.message.like;

import cn.galbelor.zuiyouLite.api.like.AlertApi;
import cn.galbelor.zuiyouLite.json.like.AlertListJson;

import rx.Observable;
import rx.functions.Action1;

/**
 * The paging state of the alert list (likes and follows), kept across the fragment's views and
 * cleared on logout.
 */
public class AlertModel {

    private static long offset;
    private static boolean more = true;

    public static void clear() {
        offset = 0;
        more = true;
    }

    public static boolean hasMore() {
        return more;
    }

    /**
     * The first page when refresh, else the page after the last one loaded.
     */
    public static Observable<AlertListJson> load(boolean refresh) {
        if (refresh) {
            clear();
        }
        return new AlertApi().alertList(offset).doOnNext(new Action1<AlertListJson>() {
            @Override
            public void call(AlertListJson json) {
                if (json != null) {
                    offset = json.offset;
                    more = json.more == 1;
                }
            }
        });
    }
}
