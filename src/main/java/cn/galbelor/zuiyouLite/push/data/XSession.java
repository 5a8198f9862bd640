package cn.galbelor.zuiyouLite.push.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * A chat session: its type (1 = one-to-one), the own profile (x_mask), the other member
 * (x_other, x_sid), the room, the unread count, its sort weight and its last time in seconds.
 */
public class XSession implements Parcelable, Serializable {
    public int session_type;
    public ChatUser x_mask;
    public ChatRoom x_room;
    public ChatUser x_other;
    public long x_sid;
    public int unread;
    public int weight;
    public long time;
    /** The text of the last message, shown in the session list. */
    public String last_msg;

    public XSession() {
    }

    /**
     * Sessions of type 2 are anonymous: the own avatar is not shown.
     */
    public boolean isAnonymous() {
        return session_type == 2;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(session_type);
        dest.writeSerializable(x_mask);
        dest.writeSerializable(x_room);
        dest.writeSerializable(x_other);
        dest.writeLong(x_sid);
        dest.writeInt(unread);
        dest.writeInt(weight);
        dest.writeLong(time);
        dest.writeString(last_msg);
    }

    private XSession(Parcel in) {
        session_type = in.readInt();
        x_mask = (ChatUser) in.readSerializable();
        x_room = (ChatRoom) in.readSerializable();
        x_other = (ChatUser) in.readSerializable();
        x_sid = in.readLong();
        unread = in.readInt();
        weight = in.readInt();
        time = in.readLong();
        last_msg = in.readString();
    }

    public static final Parcelable.Creator<XSession> CREATOR = new Parcelable.Creator<XSession>() {
        @Override
        public XSession createFromParcel(Parcel source) {
            return new XSession(source);
        }

        @Override
        public XSession[] newArray(int size) {
            return new XSession[size];
        }
    };
}
