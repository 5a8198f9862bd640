package cn.galbelor.zuiyouLite.api.member;

import cn.galbelor.zuiyouLite.common.network.RetrofitClient;
import cn.galbelor.zuiyouLite.json.member.MemberListJson;

import com.alibaba.fastjson.JSONObject;

import rx.d_2;

/**
 * Offsets are passed through as given; the caller chooses the value for the first page.
 */
public class MemberListApi {

    private MemberListService memberListService;

    public MemberListApi() {
        memberListService = RetrofitClient.getInstance().create(MemberListService.class);
    }

    public d_2<MemberListJson> loadMyFans(long offset) {
        JSONObject paramsJson = new JSONObject();
        paramsJson.put("offset", offset);
        return memberListService.loadMyFans(paramsJson);
    }

    public d_2<MemberListJson> loadMyFollow(long offset) {
        JSONObject paramsJson = new JSONObject();
        paramsJson.put("offset", offset);
        return memberListService.loadMyFollow(paramsJson);
    }

    /**
     * mid and offset are both longs, so swapped arguments still compile.
     */
    public d_2<MemberListJson> loadUserFans(long mid, long offset) {
        JSONObject paramsJson = new JSONObject();
        paramsJson.put("mid", mid);
        paramsJson.put("offset", offset);
        return memberListService.loadUserFans(paramsJson);
    }

    public d_2<MemberListJson> loadUserFollow(long mid, long offset) {
        JSONObject paramsJson = new JSONObject();
        paramsJson.put("mid", mid);
        paramsJson.put("offset", offset);
        return memberListService.loadUserFollow(paramsJson);
    }

}
