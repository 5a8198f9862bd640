/*
 * Splash-ad settings that fastjson fills from the keys named in @JSONField. isAdvalid rejects the
 * settings when the code list or the interaction list is null or empty, when enableAdvert is not
 * 1, or when dur or timeout is not positive. After those checks it needs at least one non-null
 * AdCodeMap that reports itself valid. getAdCodeByIndex applies the same check before any lookup.
 */
package cn.galbelor.zuiyouLite.json;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;
import com.solvevio.advertisement.adbasic.bean.AdCodeMap;

import java.util.List;

@Keep
public class AdSplashInfo {

    // 头条广告
    public static final int AD_TYPE_TOUTIAO = 1;
    // 腾讯广告
    public static final int AD_TYPE_TENCET = 2;
    // inmobi 广告
    public static final int AD_TYPE_INMOBI = 3;

    // 开屏广告是否有效
    @JSONField(name = "enable_advert")
    public int enableAdvert;

    @JSONField(name = "dur")
    public int dur;

    @JSONField(name = "timeout")
    public int timeout;

    @JSONField(name = "display_timeout")
    public int displayTimeout;

    @JSONField(name = "background_timeout")
    public int backgroundTimeout;


    @JSONField(name ="extra")
    public String extra;

    //媒体 code 列表
    @JSONField(name = "list")
    public List<AdCodeMap> adCodeIdList;

    //广告label
    @JSONField(name = "label")
    public String label;

    @JSONField(name = "operator_splash_cnt")
    public int operatorSplashCnt;

    //type, 广告互动相关类型list
    @JSONField(name = "interaction_types")
    public List<Integer> interactionList;

    @JSONField(name = "banner")
    public String banner;

    public int getOperatorSplashCnt() {
        return operatorSplashCnt;
    }

    public boolean isAdvalid() {
        if (adCodeIdList == null
                || adCodeIdList.isEmpty()
                || enableAdvert != 1
                || interactionList == null
                || interactionList.isEmpty()
                || dur <= 0
                || timeout <= 0) {
            return false;
        }

        boolean adCodeAdvalid = false;
        for (AdCodeMap map : adCodeIdList) {
            if (map != null && map.isAdvalid()) {
                adCodeAdvalid = true;
                break;
            }
        }
        return adCodeAdvalid;
    }

    public AdCodeMap getAdCodeByIndex(int index) {
        // isAdvalid runs first, so adCodeIdList is known to be non-null before size() is called.
        // With three entries, index 2 returns the third entry and index 3 returns null. The entry
        // returned may itself be null or invalid, because only one valid entry is required.
        if (!isAdvalid() || index < 0 || index >= adCodeIdList.size()) {
            return null;
        }
        return adCodeIdList.get(index);
    }
}
