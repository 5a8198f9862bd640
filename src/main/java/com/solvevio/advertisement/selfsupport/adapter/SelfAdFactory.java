/*
 * Presenter whose createRenderer builds a new SelfAdAdapter for the stored placement id on each
 * call; the base constructor receives two nulls.
 */
package com.solvevio.advertisement.selfsupport.adapter;

import com.solvevio.advertisement.display.AdPresenter;
import com.solvevio.advertisement.display.AdViewBinder;

public class SelfAdFactory extends AdPresenter {

    protected String placementId;
    public SelfAdFactory(String placementId) {
        super(null, null);
        this.placementId = placementId;
    }

    @Override
    protected AdViewBinder createRenderer() {
        return new SelfAdAdapter(placementId);
    }

}
