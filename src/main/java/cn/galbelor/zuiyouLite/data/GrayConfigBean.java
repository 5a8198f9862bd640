/*
 * Maps integer feature switches from a JSON config with fastjson, one int field per key.
 */
package cn.galbelor.zuiyouLite.data;

import com.alibaba.fastjson.annotation.JSONField;

public class GrayConfigBean {
    @JSONField(name = "ab_smz_heavy_enable")
    public int ab_smz_heavy_enable;
    @JSONField(name = "ab_smz_heavy_force")
    public int ab_smz_heavy_force;
    @JSONField(name = "remove_point")
    public int remove_point;
    @JSONField(name = "youth_dialog_dangerous_enable")
    public int youth_dialog_dangerous_enable;
    @JSONField(name = "verify_identification_enable")
    public int verify_identification_enable;
    /**
     * Some field names drop the suffix of their JSON key, as here with exo_enable6 and below with
     * the _v2 and 2 keys, so JSON must use the key given in the annotation.
     */
    @JSONField(name = "exo_enable6")
    public int exo_enable;
    @JSONField(name = "gamecenter_enable")
    public int gamecenter_enable;
    @JSONField(name = "p2p_video_sdk_android_enable_v2")
    public int p2p_video_sdk_android_enable;

    @JSONField(name = "market_phone_card_enable2")
    public int market_phone_card_enable;
    @JSONField(name = "publish_hint_enable")
    public int publish_hint_enable;
}
