/*
 * Verifies a phone number by SMS code and then, depending on the "VerifyCodeType" extra, binds the
 * phone ("bind", the default) or sets a password ("setpwd"). onCreate reads the extras, fills the
 * fields and wires the buttons. requestCode asks the server for a code and keeps the returned
 * hash. submit checks the entered code against that hash before any request, then posts phone,
 * code and region. It may also post an encoded password, stores any returned member info and
 * finishes with RESULT_OK. The region picker's result replaces the region text, which region()
 * parses again on each use.
 */
package cn.galbelor.zuiyouLite.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.galbelor.base.util.StringHashUtils;
import cn.galbelor.base.util.ToastUtil;
import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.api.account.AccountApi;
import cn.galbelor.zuiyouLite.common.cache.CacheConfig;
import cn.galbelor.zuiyouLite.common.network.RetrofitClient;
import cn.galbelor.zuiyouLite.data.member.MemberInfoBean;
import cn.galbelor.zuiyouLite.json.account.VerifyJson;
import cn.galbelor.zuiyouLite.ui.base.BaseActivity;

import com.alibaba.fastjson.JSONObject;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Verifies a phone number with an SMS code, then binds it to the account ("bind", "rebind") or
 * sets the account's password ("setpwd"). Extras: VerifyCodeType, kPhone, kPass_w, kRegionCode.
 */
public class InputPhoneNumberActivity extends BaseActivity {

    /**
     * Request code for ActivitySelectRegion. It is matched in onActivityResult.
     */
    private static final int REQ_REGION = 0x65;

    private String type;
    /**
     * Set only by a successful code request. submit relies on it being filled first.
     */
    private String verifyHash;
    private TextView regionView;
    private EditText phoneEdit;
    private EditText codeEdit;
    private EditText passwordEdit;

    public static void start(Activity activity, int requestCode, String type) {
        Intent intent = new Intent(activity, InputPhoneNumberActivity.class);
        intent.putExtra("VerifyCodeType", type);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_phone);
        Intent intent = getIntent();
        // A missing or empty type falls back to "bind", so only an explicit "setpwd" shows the
        // password field.
        type = TextUtils.isEmpty(intent.getStringExtra("VerifyCodeType")) ? "bind" : intent.getStringExtra("VerifyCodeType");
        regionView = findViewById(R.id.input_phone_region);
        phoneEdit = findViewById(R.id.input_phone_number);
        codeEdit = findViewById(R.id.input_phone_code);
        passwordEdit = findViewById(R.id.input_phone_password);
        String region = intent.getStringExtra("kRegionCode");
        // The region is shown with a leading "+". Without the extra it shows "+86".
        regionView.setText("+" + (TextUtils.isEmpty(region) ? "86" : region));
        if (!TextUtils.isEmpty(intent.getStringExtra("kPhone"))) {
            phoneEdit.setText(intent.getStringExtra("kPhone"));
        }
        if (!TextUtils.isEmpty(intent.getStringExtra("kPass_w"))) {
            passwordEdit.setText(intent.getStringExtra("kPass_w"));
        }
        // The password field and the title both depend on this one check.
        boolean setPassword = "setpwd".equals(type);
        passwordEdit.setVisibility(setPassword ? View.VISIBLE : View.GONE);
        ((TextView) findViewById(R.id.input_phone_title)).setText(setPassword ? "设置密码" : "绑定手机号");
        findViewById(R.id.input_phone_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        regionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivitySelectRegion.start(InputPhoneNumberActivity.this, REQ_REGION);
            }
        });
        findViewById(R.id.input_phone_get_code).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestCode();
            }
        });
        findViewById(R.id.input_phone_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    /**
     * Reads the region back from the displayed text on every call, so whatever onActivityResult
     * wrote there is what gets validated and sent.
     */
    private String region() {
        return AccountApi.parseRegionCode(regionView.getText());
    }

    private void requestCode() {
        String phone = phoneEdit.getText().toString().trim();
        // The phone is validated against the current region before any network call, and a bad
        // format only shows a toast.
        if (!StringHashUtils.isValidPhone(region(), phone)) {
            ToastUtil.show("手机号码格式错误");
            return;
        }
        new AccountApi().getVerifyCode(phone, region(), type)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<VerifyJson>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtil.show(e.getMessage());
                    }

                    @Override
                    public void onNext(VerifyJson json) {
                        // Keeps the server's hash so submit can check the code locally. A second
                        // request replaces the earlier hash.
                        verifyHash = json.hash_code;
                        ToastUtil.show("验证码已发送");
                    }
                });
    }

    private void submit() {
        String phone = phoneEdit.getText().toString().trim();
        String code = codeEdit.getText().toString().trim();
        // The code is checked locally against the stored hash, so a wrong code never reaches the
        // server.
        if (!CacheConfig.getAccountHelper().checkVerifyCode(verifyHash, phone, code)) {
            ToastUtil.show("验证码错误");
            return;
        }
        JSONObject param = new JSONObject();
        param.put("phone", phone);
        param.put("code", code);
        param.put("region_code", region());
        PhoneService service = RetrofitClient.getInstance().create(PhoneService.class);
        rx.Observable<JSONObject> request;
        if ("setpwd".equals(type)) {
            // Unlike the phone and the code, the password is not trimmed, so spaces count toward
            // its validity.
            String password = passwordEdit.getText().toString();
            if (!StringHashUtils.isValidPassword(password)) {
                ToastUtil.show("密码格式错误");
                return;
            }
            // Only the encoded form is put in the request.
            param.put("pw", StringHashUtils.encodePassword(password));
            request = service.setPassword(param);
        } else {
            request = service.bindPhone(param);
        }
        request.observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<JSONObject>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                ToastUtil.show(e.getMessage());
            }

            @Override
            public void onNext(JSONObject result) {
                // The account is updated only when the reply carries member_info. The update sets
                // it, persists it, then notifies listeners, so anything reacting to the change
                // finds it already saved.
                if (result != null && result.getJSONObject("member_info") != null) {
                    CacheConfig.getAccountHelper().setMemberInfo(result.getObject("member_info", MemberInfoBean.class));
                    CacheConfig.getAccountHelper().save();
                    CacheConfig.getAccountHelper().notifyAccountChanged();
                }
                ToastUtil.show("setpwd".equals(type) ? "密码设置成功" : "绑定成功");
                // Callers that started this with startActivityForResult see RESULT_OK only after
                // the server accepted the request.
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The region is replaced only on a confirmed, non-empty result. It is written trimmed and
        // exactly as returned.
        if (requestCode == REQ_REGION && resultCode == RESULT_OK && data != null) {
            String region = data.getStringExtra("kRegionCode");
            if (!TextUtils.isEmpty(region)) {
                regionView.setText(region.trim());
            }
        }
    }
}
