/*
 * Declares the account endpoints for Retrofit: each method is one POST whose path, body and
 * response type are fixed here, while AccountApi fills the bodies. Most take a fastjson JSONObject
 * as the whole body; uploadAvatar is the one multipart call and takes a prepared part. Paths begin
 * with "/", so Retrofit resolves them from the root of the base URL's host and drops any path the
 * base URL carries.
 */
package cn.galbelor.zuiyouLite.api.account;

import cn.galbelor.zuiyouLite.account.MemberPoint;
import cn.galbelor.zuiyouLite.data.member.MemberInfoBean;
import cn.galbelor.zuiyouLite.json.account.AccountCheckJson;
import cn.galbelor.zuiyouLite.json.account.GuestRegisterJson;
import cn.galbelor.zuiyouLite.json.account.ModifyNicknameJson;
import cn.galbelor.zuiyouLite.json.account.UpdateJson;
import cn.galbelor.zuiyouLite.json.account.UserAccountBasicJson;
import cn.galbelor.zuiyouLite.json.account.VerifyJson;

import com.alibaba.fastjson.JSONObject;

import okhttp3.MultipartBody;

import retrofit2.http.Body;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

import rx.Observable;

/**
 * Login, loginByCode and loginSocial share UserAccountBasicJson as their result, while
 * fetchAccountInfo, checkCode and submitCode return an untyped JSONObject that callers read by
 * key.
 */
public interface AccountService {
    //游客注册
    @POST("/account/register_guest")
    Observable<GuestRegisterJson> registerGuest(@Body JSONObject paramsJson);

    //密码登录
    @POST("/account/login")
    Observable<UserAccountBasicJson> login(@Body JSONObject paramsJson);

    //验证码登录
    @POST("/account/login_by_code")
    Observable<UserAccountBasicJson> loginByCode(@Body JSONObject paramsJson);

    //第三方账号登录
    @POST("/account/login_social")
    Observable<UserAccountBasicJson> loginSocial(@Body JSONObject paramsJson);

    //获取验证码
    @POST("/account/get_verify_code")
    Observable<VerifyJson> getVerifyCode(@Body JSONObject paramsJson);

    //账号信息
    @POST("/account/info")
    Observable<JSONObject> fetchAccountInfo(@Body JSONObject paramsJson);

    //修改资料
    @POST("/account/update_profile")
    Observable<UpdateJson> updateProfile(@Body JSONObject paramsJson);

    //上传头像
    @Multipart
    @POST("/account/upload_avatar")
    Observable<MemberInfoBean> uploadAvatar(@Part MultipartBody.Part file);

    //修改昵称
    @POST("/account/modify_nickname")
    Observable<ModifyNicknameJson> modifyNickname(@Body JSONObject paramsJson);

    //昵称是否可修改
    @POST("/account/check_nickname")
    Observable<AccountCheckJson> checkNicknameEditable(@Body JSONObject paramsJson);

    //积分
    @POST("/account/member_point")
    Observable<MemberPoint> getMemberPoint(@Body JSONObject paramsJson);

    //检测邀请码
    @POST("/account/check_code")
    Observable<JSONObject> checkCode(@Body JSONObject paramsJson);

    //提交邀请码
    @POST("/account/submit_code")
    Observable<JSONObject> submitCode(@Body JSONObject paramsJson);
}
