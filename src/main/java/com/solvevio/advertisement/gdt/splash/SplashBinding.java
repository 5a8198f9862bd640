/*
 * Wraps a splash record and its JSON array as AdData for the presenter; binding only sets the
 * delivery tag's text and leaves the container untouched.
 */
package com.solvevio.advertisement.gdt.splash;

import android.view.ViewGroup;
import android.widget.TextView;

import com.solvevio.advertisement.display.AdData;
import com.solvevio.advertisement.adbasic.bean.AdBasicInfo;
import com.qq.e.ads.splash.SplashAD;

import org.json.JSONArray;

public class SplashBinding extends AdData {

    public SplashBinding(AdBasicInfo<SplashAD> info, JSONArray rawArray) {
        this.basicInfo = info;
        this.rawArray = rawArray;
    }

    @Override
    public void bindView(ViewGroup adContainer, TextView deliveryTag) {
        if (deliveryTag != null) {
            deliveryTag.setText("");
        }
    }
}
