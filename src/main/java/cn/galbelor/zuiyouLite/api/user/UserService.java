/*
 * Declares the push-setting, session-blocking, point-setting and unread-count endpoints; each one
 * posts a fastjson JSONObject body.
 */
package cn.galbelor.zuiyouLite.api.user;

import cn.galbelor.zuiyouLite.json.EmptyJson;

import com.alibaba.fastjson.JSONObject;

import retrofit2.http.Body;
import retrofit2.http.POST;

import rx.Observable;

/**
 * Responses parse into a different type per call, from SettingJson and EmptyJson to a raw String
 * or Object, so each caller handles its own shape.
 */
public interface UserService {
    //修改推送设置
    @POST("/user/set_setting_push")
    Observable<JSONObject> sendSettingPush(@Body JSONObject paramsJson);

    //获取推送设置
    @POST("/user/get_setting_push")
    Observable<SettingJson> getSettingPush(@Body JSONObject paramsJson);

    //屏蔽私信
    @POST("/user/block_session")
    Observable<EmptyJson> blockSession(@Body JSONObject paramsJson);

    //取消屏蔽私信
    @POST("/user/unblock_session")
    Observable<String> unblockSession(@Body JSONObject paramsJson);

    //关闭积分
    @POST("/user/set_setting_point")
    Observable<Object> sendSettingPoint(@Body JSONObject paramsJson);

    //未读消息数
    @POST("/user/unread_counts")
    Observable<JSONObject> getUnreadCounts(@Body JSONObject paramsJson);
}
