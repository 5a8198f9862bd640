/*
 * Loads a user profile by mid. Each request also carries a fixed "c_types" array of six integers,
 * which the constructor builds once and every request reuses. The Observable is returned with no
 * scheduler set.
 */
package cn.galbelor.zuiyouLite.api.member;

import cn.galbelor.zuiyouLite.common.network.RetrofitClient;
import cn.galbelor.zuiyouLite.json.member.MemberDetailJson;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import rx.Observable;

public class MemberDetailApi {

    private JSONArray cTypes = new JSONArray();
    private MemberService memberService;

    public MemberDetailApi() {
        memberService = RetrofitClient.getInstance().create(MemberService.class);
        cTypes.add(1);
        cTypes.add(2);
        cTypes.add(101);
        cTypes.add(102);
        cTypes.add(103);
        cTypes.add(104);
    }

    public Observable<MemberDetailJson> loadDetail(long mid) {
        JSONObject paramsJson = new JSONObject();
        paramsJson.put("mid", mid);
        paramsJson.put("c_types", cTypes);
        return memberService.loadDetail(paramsJson);
    }
}
