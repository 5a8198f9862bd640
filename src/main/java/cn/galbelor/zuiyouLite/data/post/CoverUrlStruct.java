/*
 * Pairs two image URL sets, a low-aspect cover and the origin, filled from JSON and passed between
 * Android components as a Parcelable whose constructor reads the nested UrlStruct values back in
 * write order.
 */
package cn.galbelor.zuiyouLite.data.post;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class CoverUrlStruct implements Parcelable, Serializable {
    public CoverUrlStruct() {
    }

    @JSONField(name = "aspect_low")
    public UrlStruct aspectLow;

    @JSONField(name = "origin")
    public UrlStruct origin;


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads aspectLow first and origin second, so these writes must
        // keep this order; a null field is written as null and comes back as null.
        dest.writeParcelable(this.aspectLow, flags);
        dest.writeParcelable(this.origin, flags);
    }

    protected CoverUrlStruct(Parcel in) {
        this.aspectLow = in.readParcelable(UrlStruct.class.getClassLoader());
        this.origin = in.readParcelable(UrlStruct.class.getClassLoader());
    }

    public static final Parcelable.Creator<CoverUrlStruct> CREATOR = new Parcelable.Creator<CoverUrlStruct>() {
        @Override
        public CoverUrlStruct createFromParcel(Parcel source) {
            return new CoverUrlStruct(source);
        }

        @Override
        public CoverUrlStruct[] newArray(int size) {
            return new CoverUrlStruct[size];
        }
    };
}
