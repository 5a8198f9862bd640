/*
 * Carries a session and two extra values, which can be read from JSON by fastjson, sent through
 * Java serialization or passed as an Android Parcel. writeToParcel and the private Parcel
 * constructor must handle the fields in the same order: session, random, then fromNotify. CREATOR
 * is what Android uses to rebuild an instance from a Parcel.
 */
package cn.galbelor.zuiyouLite.json.notify;

import android.os.Parcel;
import android.os.Parcelable;

import cn.galbelor.zuiyouLite.push.data.XSession;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class NotifySessionJson implements Parcelable, Serializable {

    @JSONField(name = "session")
    public XSession session;

    @JSONField(name = "random")
    public int random;

    @JSONField(name = "from_notify")
    public boolean fromNotify;

    public NotifySessionJson() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.session, flags);
        dest.writeInt(this.random);
        // The boolean is written as the byte 1 or 0, and any nonzero byte reads back as true.
        dest.writeByte(this.fromNotify ? (byte) 1 : (byte) 0);
    }

    private NotifySessionJson(Parcel in) {
        this.session = in.readParcelable(XSession.class.getClassLoader());
        this.random = in.readInt();
        this.fromNotify = in.readByte() != 0;
    }

    public static final Parcelable.Creator<NotifySessionJson> CREATOR = new Parcelable.Creator<NotifySessionJson>() {
        @Override
        public NotifySessionJson createFromParcel(Parcel source) {
            return new NotifySessionJson(source);
        }

        @Override
        public NotifySessionJson[] newArray(int size) {
            return new NotifySessionJson[size];
        }
    };
}
