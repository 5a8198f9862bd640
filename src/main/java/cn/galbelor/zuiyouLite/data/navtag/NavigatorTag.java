/*
 * Holds three strings for a tab and implements Parcelable so tabs can travel in Bundles or
 * Intents. writeToParcel writes ename, name and type in that order, and the Parcel constructor
 * that CREATOR calls must read them back in the same order.
 */
package cn.galbelor.zuiyouLite.data.navtag;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A home tab: ename is the filter sent to the server, name the title shown, type the kind of page
 * ("recommend", "follow", "partition").
 */
public class NavigatorTag implements Parcelable {

    public String ename;
    public String name;
    public String type;

    public NavigatorTag(String ename, String name, String type) {
        this.ename = ename;
        this.name = name;
        this.type = type;
    }

    /**
     * Each read must match the order used in writeToParcel; swapping two reads would silently swap
     * the fields.
     */
    protected NavigatorTag(Parcel in) {
        this.ename = in.readString();
        this.name = in.readString();
        this.type = in.readString();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.ename);
        dest.writeString(this.name);
        dest.writeString(this.type);
    }

    public static final Parcelable.Creator<NavigatorTag> CREATOR = new Parcelable.Creator<NavigatorTag>() {
        @Override
        public NavigatorTag createFromParcel(Parcel source) {
            return new NavigatorTag(source);
        }

        @Override
        public NavigatorTag[] newArray(int size) {
            return new NavigatorTag[size];
        }
    };
}
