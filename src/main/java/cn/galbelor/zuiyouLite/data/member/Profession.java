/*
 * Holds a description string and an integer type from the JSON keys desc and type, and moves them
 * through a Parcel or Java serialization.
 */
package cn.galbelor.zuiyouLite.data.member;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class Profession implements Parcelable, Serializable {
    @JSONField(name = "desc")
    public String desc;

    @JSONField(name = "type")
    public int type;

    public Profession() {
    }

    /**
     * The field order here, string then int, must stay matched with writeToParcel.
     */
    protected Profession(Parcel in) {
        this.desc = in.readString();
        this.type = in.readInt();
    }

    public static final Creator<Profession> CREATOR = new Parcelable.Creator<Profession>() {
        @Override
        public Profession createFromParcel(Parcel source) {
            return new Profession(source);
        }

        @Override
        public Profession[] newArray(int size) {
            return new Profession[size];
        }
    };

    /**
     * Returns zero because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes desc before type, the order the Parcel constructor reads them back.
        dest.writeString(this.desc);
        dest.writeInt(this.type);
    }
}
