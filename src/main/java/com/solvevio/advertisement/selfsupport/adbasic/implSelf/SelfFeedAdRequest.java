/*
 * Loads a batch of self-served feed ads: canLoad asks AdDispatcher for JSON, parses it into
 * InMobiAdInfoList and maps each item to an AdBasicInfo holding a SelfFeedAdWrap. Results arrive
 * later through the inherited onSuccess or onFailure, so a true return only means the request was
 * issued.
 */
package com.solvevio.advertisement.selfsupport.adbasic.implSelf;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.solvevio.advertisement.adbasic.bean.ADImage;
import com.solvevio.advertisement.adbasic.bean.AdBasicInfo;
import com.solvevio.advertisement.adbasic.core.AdConfig;
import com.solvevio.advertisement.adbasic.core.AdLoader;
import com.solvevio.advertisement.selfsupport.AdDispatcher;
import com.solvevio.advertisement.selfsupport.InMobiAdInfo;
import com.solvevio.advertisement.selfsupport.InMobiAdInfoList;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;

public class SelfFeedAdRequest extends AdLoader{

    @Override
    public boolean canLoad(String posId, int num) {
        // An empty posId or a count of zero or less is rejected before anything is dispatched.
        if (TextUtils.isEmpty(posId) || num <= 0) {
            return false;
        }
        AdDispatcher.load(AdConfig.getOaid(), posId, new AdDispatcher.LoadCallback(){
            @Override
            public void onError(int error, String msg) {
                // The error goes first to the event listener, tagged with the request id as text,
                // and then to onFailure.
                if (eventListener != null) {
                    eventListener.onEvent(posId, error, msg, "" + requestId);
                }
                onFailure(error, msg);
            }

            @Override
            public void onSuccess(String json) {
                InMobiAdInfoList infoList = new Gson().fromJson(json, InMobiAdInfoList.class);
                // A null or empty list fails with 90002; for example, a body of {"list":[]} takes
                // this branch.
                if (infoList == null || infoList.list == null || infoList.list.isEmpty()) {
                    onFailure(90002, "SDK 返回数据为空");
                } else {
                    List result = new LinkedList<>();
                    for (int j = 0; j < infoList.list.size(); j++) {
                        AdBasicInfo adBasicInfo = new AdBasicInfo();
                        InMobiAdInfo inMobiInfo = infoList.list.get(j);
                        // Random display values are filled in first, so each item's rating, label
                        // and play count are set even when the JSON omits them.
                        inMobiInfo.fakeInfomation();

                        adBasicInfo.setAId(inMobiInfo.id);
                        adBasicInfo.title = inMobiInfo.text;
                        if (inMobiInfo.member != null) {
                            adBasicInfo.icon = ADImage.from(inMobiInfo.member.avatar, 300, 300);
                            adBasicInfo.source = inMobiInfo.member.name;
                        }
                        adBasicInfo.adCore = new SelfFeedAdWrap(inMobiInfo);
                        adBasicInfo.create_time = System.currentTimeMillis();
                        result.add(adBasicInfo);
                    }

                    HashMap expireTimeMap = new HashMap<>();
                    JSONArray rawArray = new JSONArray();
                    // Qualified with the outer class because the callback's own onSuccess(String)
                    // would otherwise hide the three-argument method; the raw array and the expiry
                    // map are passed empty.
                    SelfFeedAdRequest.this.onSuccess(result, rawArray, expireTimeMap);
                }
            }
        });
        return true;
    }
}
