/*
 * Pages through follow and fan lists, either the caller's own or those of the user given by mid.
 * Each method puts the offset, plus mid for the user variants, into a new JSON body. It passes the
 * body to the MemberListService proxy that the constructor creates and returns the Observable
 * without setting schedulers.
 */
package cn.galbelor.zuiyouLite.api.member;

import cn.galbelor.zuiyouLite.common.network.RetrofitClient;
import cn.galbelor.zuiyouLite.json.member.MemberListJson;

import com.alibaba.fastjson.JSONObject;

import rx.Observable;

public class MemberListApi {

    private MemberListService memberListService;

    public MemberListApi() {
        memberListService = RetrofitClient.getInstance().create(MemberListService.class);
    }

    /**
     * The offset is sent as a JSON number. All four lists reply with MemberListJson, so one parser
     * handles every page.
     */
    public Observable<MemberListJson> loadMyFans(long offset) {
        JSONObject paramsJson = new JSONObject();
        paramsJson.put("offset", offset);
        return memberListService.loadMyFans(paramsJson);
    }

    public Observable<MemberListJson> loadMyFollow(long offset) {
        JSONObject paramsJson = new JSONObject();
        paramsJson.put("offset", offset);
        return memberListService.loadMyFollow(paramsJson);
    }

    public Observable<MemberListJson> loadUserFans(long mid, long offset) {
        JSONObject paramsJson = new JSONObject();
        paramsJson.put("mid", mid);
        paramsJson.put("offset", offset);
        return memberListService.loadUserFans(paramsJson);
    }

    public Observable<MemberListJson> loadUserFollow(long mid, long offset) {
        JSONObject paramsJson = new JSONObject();
        paramsJson.put("mid", mid);
        paramsJson.put("offset", offset);
        return memberListService.loadUserFollow(paramsJson);
    }

}
