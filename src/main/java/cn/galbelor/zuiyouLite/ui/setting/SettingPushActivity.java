package cn.galbelor.zuiyouLite.ui.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import cn.galbelor.base.util.ToastUtil;
import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.api.user.SettingJson;
import cn.galbelor.zuiyouLite.api.user.UserSettingApi;
import cn.galbelor.zuiyouLite.common.cache.CacheConfig;
import cn.galbelor.zuiyouLite.ui.base.BaseActivity;

import com.alibaba.fastjson.JSONObject;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Push settings: recommendations (good), comments (review) and chat messages (msg). Each switch
 * is sent to the server and kept in the same prefs the login screen fills.
 */
public class SettingPushActivity extends BaseActivity {

    private static final String[] KEYS = {"good", "review", "msg"};
    private static final String[] PREFS = {"key_recommend_notification", "key_comment_notification", "kChatMsgNotification"};
    private static final int[] IDS = {R.id.push_setting_good, R.id.push_setting_review, R.id.push_setting_msg};

    private UserSettingApi settingApi = new UserSettingApi();

    public static void start(Context context) {
        context.startActivity(new Intent(context, SettingPushActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_push);
        findViewById(R.id.push_setting_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        for (int i = 0; i < KEYS.length; i++) {
            final int index = i;
            findViewById(IDS[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggle(index);
                }
            });
        }
        showStates();
        settingApi.fetchSettingPush()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SettingJson>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(SettingJson entity) {
                        CacheConfig.getCommonPrefs().edit()
                                .putBoolean(PREFS[0], entity.good == 1)
                                .putBoolean(PREFS[1], entity.review == 1)
                                .putBoolean(PREFS[2], entity.msg == 1)
                                .apply();
                        showStates();
                    }
                });
    }

    private boolean isOn(int index) {
        return CacheConfig.getCommonPrefs().getBoolean(PREFS[index], true);
    }

    private void showStates() {
        for (int i = 0; i < IDS.length; i++) {
            ((ImageView) findViewById(IDS[i])).setSelected(isOn(i));
        }
    }

    private void toggle(final int index) {
        final boolean on = !isOn(index);
        settingApi.updateSettingPush(KEYS[index], on ? 1 : 0)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<JSONObject>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtil.show("设置失败");
                    }

                    @Override
                    public void onNext(JSONObject result) {
                        CacheConfig.getCommonPrefs().edit().putBoolean(PREFS[index], on).apply();
                        showStates();
                    }
                });
    }
}
