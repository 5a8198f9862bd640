/*
 * Holds an image URL and a click URL read from the JSON keys url_img and url_click, and passes
 * them through a Parcel or Java serialization.
 */
package cn.galbelor.zuiyouLite.data.member;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class EpauletPP implements Parcelable, Serializable {
    @com.alibaba.fastjson.annotation.JSONField(name = "url_img")
    public String imgUrl;
    @com.alibaba.fastjson.annotation.JSONField(name = "url_click")
    public String clickUrl;

    public EpauletPP() {
    }

    /**
     * Must read imgUrl and then clickUrl, matching writeToParcel, because a Parcel stores values
     * by position and not by name.
     */
    protected EpauletPP(Parcel in) {
        this.imgUrl = in.readString();
        this.clickUrl = in.readString();
    }

    /**
     * Lets Android rebuild single instances and typed arrays when unparcelling.
     */
    public static final Creator<EpauletPP> CREATOR = new Parcelable.Creator<EpauletPP>() {
        @Override
        public EpauletPP createFromParcel(Parcel source) {
            return new EpauletPP(source);
        }

        @Override
        public EpauletPP[] newArray(int size) {
            return new EpauletPP[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.imgUrl);
        dest.writeString(this.clickUrl);
    }
}
