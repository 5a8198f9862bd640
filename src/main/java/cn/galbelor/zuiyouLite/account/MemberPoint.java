/*
 * Holds a member's points record, which fastjson fills from the JSON keys named in the annotations
 * and which can travel between Android components as a Parcelable or through Java serialization.
 * The Parcel constructor and writeToParcel handle the same nine fields in the same order, so the
 * two must always be changed together.
 */
package cn.galbelor.zuiyouLite.account;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class MemberPoint implements Parcelable, Serializable {

    @JSONField(name = "point")
    public int point;
    @JSONField(name = "mid")
    public long memberId;
    @JSONField(name = "incURL")
    public String incUrl;
    @JSONField(name = "incPoint")
    public int incPoint;
    @JSONField(name = "logoUrl")
    public String logoUrl;
    @JSONField(name = "level")
    public int level;
    @JSONField(name = "h5_url")
    public String hUrl;
    @JSONField(name = "histroyURL")
    public String clickUrl;
    @JSONField(name = "logindays")
    public int loginDays;

    /**
     * fastjson creates instances through this no-argument constructor and then sets the annotated
     * fields.
     */
    public MemberPoint() {

    }

    /**
     * Reads fields strictly in the order writeToParcel writes them; a mismatch shifts later values
     * into the wrong fields.
     */
    protected MemberPoint(Parcel in) {
        point = in.readInt();
        memberId = in.readLong();
        incUrl = in.readString();
        incPoint = in.readInt();
        logoUrl = in.readString();
        level = in.readInt();
        hUrl = in.readString();
        clickUrl = in.readString();
        loginDays = in.readInt();
    }

    public static final Creator<MemberPoint> CREATOR = new Creator<MemberPoint>() {
        @Override
        public MemberPoint createFromParcel(Parcel in) {
            return new MemberPoint(in);
        }

        @Override
        public MemberPoint[] newArray(int size) {
            return new MemberPoint[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(point);
        dest.writeLong(memberId);
        dest.writeString(incUrl);
        dest.writeInt(incPoint);
        dest.writeString(logoUrl);
        dest.writeInt(level);
        dest.writeString(hUrl);
        dest.writeString(clickUrl);
        dest.writeInt(loginDays);
    }
}
