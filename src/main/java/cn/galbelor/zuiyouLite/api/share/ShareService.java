package cn.galbelor.zuiyouLite.api.share;

import cn.galbelor.zuiyouLite.json.ShareReportJson;
import cn.galbelor.zuiyouLite.json.post.ShareConfigJson;

import com.alibaba.fastjson.JSONObject;

import retrofit2.a.a_2;
import retrofit2.a.o;

import rx.d_2;

/**
 * Callers choose the body fields. This interface adds none of its own.
 */
public interface ShareService {

    @o(a = "/share/content")
    d_2<ShareConfigJson> shareContent(@a_2 JSONObject shareConfigOptions);

    @o(a = "/share/appreport")
    d_2<ShareReportJson> shareReport(@a_2 JSONObject shareInfo);
}
