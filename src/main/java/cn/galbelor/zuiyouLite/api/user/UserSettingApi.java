/*
 * Builds a fastjson request body for each user-setting call and passes it to a UserService created
 * once from the shared RetrofitClient instance. Each method returns the service's Observable
 * unchanged.
 */
package cn.galbelor.zuiyouLite.api.user;

import cn.galbelor.zuiyouLite.common.network.RetrofitClient;
import cn.galbelor.zuiyouLite.json.EmptyJson;

import com.alibaba.fastjson.JSONObject;

import rx.Observable;

public class UserSettingApi {

    private UserService userService;

    public UserSettingApi() {
        userService = RetrofitClient.getInstance().create(UserService.class);
    }

    /**
     * The body holds exactly one entry. For example, updateSettingPush("k", 1) sends {"k":1}.
     */
    public Observable<JSONObject> updateSettingPush(String key, int on) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(key, on);
        return userService.sendSettingPush(jsonObject);
    }

    public Observable<SettingJson> fetchSettingPush() {
        // The body is sent as an empty object.
        JSONObject jsonObject = new JSONObject();
        return userService.getSettingPush(jsonObject);
    }

    public Observable<EmptyJson> blockUser(long blockId) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("block_id", blockId);
        return userService.blockSession(jsonObject);
    }

    public Observable<String> unblockUser(long blockId) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("block_id", blockId);
        return userService.unblockSession(jsonObject);
    }
}
