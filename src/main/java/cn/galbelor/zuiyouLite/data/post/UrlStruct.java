/*
 * Holds one image size, height and width, with its list of URLs, filled from JSON and passed
 * around as a Parcelable inside CoverUrlStruct.
 */
package cn.galbelor.zuiyouLite.data.post;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;

public class UrlStruct implements Parcelable, Serializable {

    public UrlStruct() {
    }

    @JSONField(name = "h")
    public int height;

    @JSONField(name = "w")
    public int width;

    @JSONField(name = "urls")
    public List<String> urlList;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written as height, width, then the list, which the Parcel constructor reads back in that
        // order; a null list round-trips as null through createStringArrayList.
        dest.writeInt(this.height);
        dest.writeInt(this.width);
        dest.writeStringList(this.urlList);
    }

    protected UrlStruct(Parcel in) {
        this.height = in.readInt();
        this.width = in.readInt();
        this.urlList = in.createStringArrayList();
    }

    public static final Parcelable.Creator<UrlStruct> CREATOR = new Parcelable.Creator<UrlStruct>() {
        @Override
        public UrlStruct createFromParcel(Parcel source) {
            return new UrlStruct(source);
        }

        @Override
        public UrlStruct[] newArray(int size) {
            return new UrlStruct[size];
        }
    };
}
