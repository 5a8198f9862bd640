/*
 * Gson target for the load response, whose list array becomes the InMobiAdInfo items that
 * SelfFeedAdRequest reads.
 */
package com.solvevio.advertisement.selfsupport;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

@Keep
public class InMobiAdInfoList implements Serializable {

    @SerializedName("list")
    public List<InMobiAdInfo> list;
}
