/*
 * Feed display flags; AdConfigManager treats only 1 as on, so the default 0 or any other value
 * means off.
 */
package cn.galbelor.zuiyouLite.ad.adconfig;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class AdFeedHard {

    @JSONField(name = "auto_voice")
    public int autoVoice = 0;

    @JSONField(name = "button_style")
    public int buttonStyle = 0; //按钮样式 0 旧版 1 新版
}
