/*
 * Holds one JSON object of name, type and click URL, bound by fastjson, and carries it between
 * Android components either as a Parcel or through Java serialization.
 */
package cn.galbelor.zuiyouLite.data.member;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class Epaulet implements Parcelable, Serializable {
    @com.alibaba.fastjson.annotation.JSONField(name = "name")
    public String name;
    @com.alibaba.fastjson.annotation.JSONField(name = "type")
    public int original;
    @com.alibaba.fastjson.annotation.JSONField(name = "click_url")
    public String click_url;

    public Epaulet() {
    }

    /**
     * Reads the fields in the same order that writeToParcel writes them: string, int, string.
     * Changing one order without the other puts values into the wrong fields.
     */
    protected Epaulet(Parcel in) {
        this.name = in.readString();
        this.original = in.readInt();
        this.click_url = in.readString();
    }

    public static final Creator<Epaulet> CREATOR = new Parcelable.Creator<Epaulet>() {
        @Override
        public Epaulet createFromParcel(Parcel source) {
            return new Epaulet(source);
        }

        @Override
        public Epaulet[] newArray(int size) {
            return new Epaulet[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero means the parcelled content holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeInt(this.original);
        dest.writeString(this.click_url);
    }
}
