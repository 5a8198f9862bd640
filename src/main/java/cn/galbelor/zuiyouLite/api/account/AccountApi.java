/*
 * Turns account actions into requests: each method puts its arguments, under the keys its endpoint
 * reads, into a new fastjson object and returns the service's Observable, so the request is made
 * by whoever subscribes. parseRegionCode is static and sends nothing; it only reduces region text
 * to a digit string. The single service field is set once in the constructor and shared by every
 * request method.
 */
package cn.galbelor.zuiyouLite.api.account;

import android.text.TextUtils;

import cn.galbelor.zuiyouLite.account.MemberPoint;
import cn.galbelor.zuiyouLite.common.network.RetrofitClient;
import cn.galbelor.zuiyouLite.data.member.MemberInfoBean;
import cn.galbelor.zuiyouLite.json.account.AccountCheckJson;
import cn.galbelor.zuiyouLite.json.account.GuestRegisterJson;
import cn.galbelor.zuiyouLite.json.account.ModifyNicknameJson;
import cn.galbelor.zuiyouLite.json.account.UpdateJson;
import cn.galbelor.zuiyouLite.json.account.UserAccountBasicJson;
import cn.galbelor.zuiyouLite.json.account.VerifyJson;
import cn.galbelor.zuiyouLite.upload.FileRequestBody;

import com.alibaba.fastjson.JSONObject;

import java.io.File;

import okhttp3.MultipartBody;

import rx.Observable;

/**
 * Account requests; each builds the JSON body its endpoint reads. AccountManager keeps one of these
 * for the process, so the service is a proxy that follows the API setting when it changes.
 */
public class AccountApi {

    private AccountService accountService;

    public AccountApi() {
        accountService = RetrofitClient.createServiceProxy(AccountService.class);
    }

    /**
     * "中国 +86" / "+86" / "86" give "86"; no digits give "86".
     */
    public static String parseRegionCode(CharSequence region) {
        StringBuilder code = new StringBuilder();
        if (region != null) {
            String text = region.toString();
            // Scanning starts just after the last '+', or at index 0 when there is none, because
            // lastIndexOf then gives -1.
            int plus = text.lastIndexOf('+');
            for (int i = plus + 1; i < text.length(); i++) {
                char c = text.charAt(i);
                if (Character.isDigit(c)) {
                    code.append(c);
                } else if (code.length() > 0) {
                    // Non-digits before the first digit are skipped, and the first non-digit after
                    // it ends the code: "+1 (555)" gives "1", and "abc 12 34" (no '+') gives "12".
                    break;
                }
            }
        }
        // An empty result, from null, empty or digit-free text, falls back to "86".
        return code.length() == 0 ? "86" : code.toString();
    }

    public Observable<GuestRegisterJson> registerGuest(String did) {
        JSONObject paramsJson = new JSONObject();
        paramsJson.put("did", did);
        return accountService.registerGuest(paramsJson);
    }

    public Observable<UserAccountBasicJson> login(String name, String password, int loginType) {
        JSONObject paramsJson = new JSONObject();
        // The name argument goes out under the key "phone", next to the password and the login
        // type.
        paramsJson.put("phone", name);
        paramsJson.put("pw", password);
        paramsJson.put("login_type", loginType);
        return accountService.login(paramsJson);
    }

    public Observable<UserAccountBasicJson> loginByCode(String mobile, String vcode, int areaCode) {
        JSONObject paramsJson = new JSONObject();
        paramsJson.put("phone", mobile);
        paramsJson.put("code", vcode);
        // areaCode is sent as a number under "region_code", the same key getVerifyCode fills.
        paramsJson.put("region_code", areaCode);
        return accountService.loginByCode(paramsJson);
    }

    /**
     * type 1 QQ, 2 WeChat; openid and token as the platform gave them.
     */
    public Observable<UserAccountBasicJson> loginSocial(int type, String openid, String accessToken) {
        JSONObject paramsJson = new JSONObject();
        paramsJson.put("type", type);
        paramsJson.put("openid", openid);
        paramsJson.put("access_token", accessToken);
        return accountService.loginSocial(paramsJson);
    }

    public Observable<VerifyJson> getVerifyCode(String phone, String region, String type) {
        JSONObject paramsJson = new JSONObject();
        paramsJson.put("phone", phone);
        // A null or empty region falls back to 86; any other value must be decimal digits such as
        // "852". Otherwise Integer.parseInt throws NumberFormatException here, when the method is
        // called and before any Observable exists.
        paramsJson.put("region_code", TextUtils.isEmpty(region) ? 86 : Integer.parseInt(region));
        paramsJson.put("type", type);
        return accountService.getVerifyCode(paramsJson);
    }

    public Observable<JSONObject> fetchAccountInfo() {
        // There are no fields of its own to send, so the body is an empty JSON object.
        return accountService.fetchAccountInfo(new JSONObject());
    }

    public Observable<UpdateJson> updateProfile(int sex, String name, long date) {
        JSONObject paramsJson = new JSONObject();
        paramsJson.put("gender", sex);
        paramsJson.put("name", name);
        paramsJson.put("birth", date);
        // Both overloads post to the same update_profile endpoint. This one sends gender, name and
        // birth; the other sends gender, sign, birth and profession. The server sees only the keys
        // of the overload that was used.
        return accountService.updateProfile(paramsJson);
    }

    public Observable<UpdateJson> updateProfile(int gender, String sign, long birth, int profession) {
        JSONObject paramsJson = new JSONObject();
        paramsJson.put("gender", gender);
        paramsJson.put("sign", sign);
        paramsJson.put("birth", birth);
        paramsJson.put("profession", profession);
        return accountService.updateProfile(paramsJson);
    }

    public Observable<MemberInfoBean> uploadAvatar(File file) {
        // The file goes out as a multipart part named "file", with the file's own name as its
        // filename.
        MultipartBody.Part part = MultipartBody.Part.createFormData("file", file.getName(), new FileRequestBody(file, null));
        return accountService.uploadAvatar(part);
    }

    public Observable<ModifyNicknameJson> modifyNickname(String nickname) {
        JSONObject paramsJson = new JSONObject();
        paramsJson.put("name", nickname);
        return accountService.modifyNickname(paramsJson);
    }

    public Observable<AccountCheckJson> checkNicknameEditable() {
        return accountService.checkNicknameEditable(new JSONObject());
    }

    public Observable<MemberPoint> getMemberPoint(long mid) {
        JSONObject paramsJson = new JSONObject();
        paramsJson.put("mid", mid);
        return accountService.getMemberPoint(paramsJson);
    }
}
