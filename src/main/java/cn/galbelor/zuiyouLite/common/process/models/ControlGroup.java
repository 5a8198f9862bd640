/*
 * Parses one cgroup line into three fields and carries them across processes as a Parcelable.
 * writeToParcel and the Parcel constructor must keep the same field order (int, then two strings),
 * and CREATOR rebuilds instances through that constructor.
 */
package cn.galbelor.zuiyouLite.common.process.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One line of /proc/[pid]/cgroup: "id:subsystems:group".
 */
public class ControlGroup implements Parcelable {

    public final int id;
    public final String subsystems;
    public final String group;

    public ControlGroup(String line) throws NumberFormatException, IndexOutOfBoundsException {
        // The limit of 3 keeps any later colons inside group, so "4:cpu:/a:b" gives id 4,
        // subsystems "cpu" and group "/a:b". A line with fewer than two colons yields fewer than
        // three fields and throws IndexOutOfBoundsException. A non-numeric first field throws
        // NumberFormatException.
        String[] fields = line.split(":", 3);
        id = Integer.parseInt(fields[0]);
        subsystems = fields[1];
        group = fields[2];
    }

    protected ControlGroup(Parcel in) {
        id = in.readInt();
        subsystems = in.readString();
        group = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(subsystems);
        dest.writeString(group);
    }

    public static final Parcelable.Creator<ControlGroup> CREATOR = new Parcelable.Creator<ControlGroup>() {
        @Override
        public ControlGroup createFromParcel(Parcel source) {
            return new ControlGroup(source);
        }

        @Override
        public ControlGroup[] newArray(int size) {
            return new ControlGroup[size];
        }
    };
}
