/*
 * Adapts a loaded AdView to the display layer's AdData: the constructor fills the inherited
 * basicInfo and rawArray fields, and bindView hands rendering to the AdView held in basicInfo.
 */
package com.solvevio.advertisement.selfsupport.adapter;

import android.view.ViewGroup;
import android.widget.TextView;

import com.solvevio.advertisement.adbasic.bean.AdBasicInfo;
import com.solvevio.advertisement.display.AdData;
import com.solvevio.advertisement.selfsupport.AdView;

import org.json.JSONArray;

public class SelfAdInfoWrapper extends AdData {

    public SelfAdInfoWrapper(AdBasicInfo<AdView> adCore, JSONArray jo) {
        basicInfo = adCore;
        rawArray = jo;
    }

    public AdView getAdCore() {
        AdBasicInfo info = getBasicInfo();
        return info != null ? (AdView) info.adCore : null;
    }

    @Override
    public void bindView(ViewGroup container, TextView skipTV) {
        // Rendering is skipped when there is no container or no AdView, but the skip label is
        // still set.
        if (container != null && getAdCore() != null) {
            getAdCore().render(container, skipTV);
        }
        if (skipTV != null) {
            skipTV.setText("跳过");
        }
    }
}
