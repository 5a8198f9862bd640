/*
 * Wraps an ad as a post-list item so it can sit in a feed among posts. The post type, 20 to 23,
 * says which ad kind the item holds. The typed getters return the stored AdBasicInfo only when
 * both that type and the class of its adCore agree, and getAdBasicInfo tries them in turn before
 * falling back to the raw info. The placeholder JSON keeps the slot's source data, and the filled
 * flag records that an ad has been put into it.
 */
package cn.galbelor.zuiyouLite.ad.newTTAd;

import cn.galbelor.zuiyouLite.ad.AdLoader;
import cn.galbelor.zuiyouLite.data.post.PostDataBean;

import com.alibaba.fastjson.JSONObject;
import com.baidu.mobad.feeds.NativeResponse;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.solvevio.advertisement.adbasic.bean.AdBasicInfo;
import com.solvevio.advertisement.toutiao.feed.loader.TtFeedAdHolder;
import com.solvevio.advertisement.gdt.feed.implGDT.GDTNativeAdWrap;
import com.solvevio.advertisement.selfsupport.adbasic.implSelf.SelfFeedAdWrap;

import java.io.Serializable;

public class AdVisitableInfo extends PostDataBean implements Serializable {
    private AdBasicInfo adBasicInfo = null;
    /**
     * Stays -1 until setType is called; localPostType passes on only 20 to 23 and turns any other
     * value into -1.
     */
    private int mPostType = -1;
    private JSONObject mAdJsonObj = null;
    public int likeStatus;
    /**
     * Set by setFilled and never cleared within this class.
     */
    private boolean mbFilled = false;


    /**
     * Builds a placeholder item of type 20 whose info is filled from the JSON by
     * AdLoader.fillAdFromJson, and keeps that JSON for later use.
     */
    public static AdVisitableInfo generateEmptyAdVisitableInfo(JSONObject adJsonObj, String fuAdSlotId) {
        AdVisitableInfo adVisitable = new AdVisitableInfo();
        adVisitable.setType(20);
        adVisitable.setPlaceHolderJsonObj(adJsonObj);

        AdBasicInfo basicInfo = new AdBasicInfo<>();
        AdLoader.fillAdFromJson(adJsonObj, basicInfo);
        adVisitable.setAdBasicInfo(basicInfo);

        return adVisitable;
    }

    @Override
    public int localPostType() {
        if (mPostType == 20 || mPostType == 21 || mPostType == 22 || mPostType == 23)
            return mPostType;
        return -1;
    }

    @Override
    public long getId() {
        // The ad id serves as the post id, so an item without info has id 0.
        if (null != adBasicInfo)
            return adBasicInfo.getAId();
        return 0;
    }

    public void setType(int type) {
        mPostType = type;
    }

    public void setAdBasicInfo(AdBasicInfo info) {
        adBasicInfo = info;
    }

    public AdBasicInfo getAdBasicInfo() {
        // Each typed getter matches only its own post type, so at most one returns non-null. If
        // none does, for example type 21 whose GDT wrapper is no longer valid, the raw adBasicInfo
        // is returned anyway.
        AdBasicInfo retInfo = getTTAdWrap();

        if (null == retInfo)
            retInfo = getGDTAdWrap();

        if (null == retInfo)
            retInfo = getTTAdWrap();

        if (null == retInfo)
            retInfo = getSelfAdWrap();

        if (null == retInfo)
            retInfo = getBaiduAdWrap();

        return null != retInfo ? retInfo : adBasicInfo;
    }

    public AdBasicInfo<TTFeedAd> getTTAdWrap() {
        if (localPostType() == 20) {
            if (null != adBasicInfo && null != adBasicInfo.adCore) {
                if (adBasicInfo.adCore instanceof TtFeedAdHolder)
                    return adBasicInfo;
            }
        }
        return null;
    }

    public AdBasicInfo<GDTNativeAdWrap> getGDTAdWrap() {
        if (localPostType() == 21) {
            if (null != adBasicInfo && null != adBasicInfo.adCore) {
                // The GDT wrapper must also report itself valid, otherwise this getter returns
                // null even though the type matches.
                if (adBasicInfo.adCore instanceof GDTNativeAdWrap &&
                        ((GDTNativeAdWrap) adBasicInfo.adCore).isValid()) {
                    return adBasicInfo;
                }
            }
        }
        return null;
    }

    public AdBasicInfo<SelfFeedAdWrap> getSelfAdWrap() {
        if (localPostType() == 22) {
            if (null != adBasicInfo && null != adBasicInfo.adCore) {
                if (adBasicInfo.adCore instanceof SelfFeedAdWrap)
                    return adBasicInfo;
            }
        }
        return null;
    }

    public AdBasicInfo<NativeResponse> getBaiduAdWrap() {
        if (localPostType() == 23) {
            if (null != adBasicInfo && null != adBasicInfo.adCore) {
                if (adBasicInfo.adCore instanceof NativeResponse)
                    return adBasicInfo;
            }
        }
        return null;
    }

    public void setFilled() {
        mbFilled = true;
    }

    public boolean isFilled() {
        return mbFilled;
    }

    /**
     * Lets the slot's original ad JSON stay available after the item is built.
     */
    public void setPlaceHolderJsonObj(JSONObject adJsonObject) {
        mAdJsonObj = adJsonObject;
    }

    public JSONObject getPlaceHolderJsonObj() {
        return mAdJsonObj;
    }
}
