/*
 * Serializable holder that places one InMobiAdInfo in an AdBasicInfo's adCore on the feed path.
 */
package com.solvevio.advertisement.selfsupport.adbasic.implSelf;

import com.solvevio.advertisement.selfsupport.InMobiAdInfo;

import java.io.Serializable;

public class SelfFeedAdWrap implements Serializable {

    public InMobiAdInfo inMobiAdInfo;

    public SelfFeedAdWrap(InMobiAdInfo inMobiAdInfo) {
        this.inMobiAdInfo = inMobiAdInfo;
    }
}
