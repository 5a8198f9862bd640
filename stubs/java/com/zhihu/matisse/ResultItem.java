// Stand-in for the Matisse picker library (com.zhihu.matisse.ResultItem, a field of this project's fork): one picked
// medium as the callers read it.
package com.zhihu.matisse;

import android.os.Parcel;
import android.os.Parcelable;

import com.zhihu.matisse.internal.entity.Item;

public class ResultItem implements Parcelable {

    public long id;
    public String mimeType;
    public String path;
    public String thumbnailPath;
    public int width;
    public int height;
    public long size;
    public long duration;

    public ResultItem() {
    }

    public ResultItem(Item item) {
        this.id = item.id;
        this.mimeType = item.mimeType;
        this.path = item.path;
        this.width = item.width;
        this.height = item.height;
        this.size = item.size;
        this.duration = item.duration;
    }

    protected ResultItem(Parcel in) {
        id = in.readLong();
        mimeType = in.readString();
        path = in.readString();
        thumbnailPath = in.readString();
        width = in.readInt();
        height = in.readInt();
        size = in.readLong();
        duration = in.readLong();
    }

    public boolean isVideo() {
        return mimeType != null && mimeType.startsWith("video");
    }

    public boolean isImage() {
        return mimeType != null && mimeType.startsWith("image");
    }

    public boolean isGif() {
        return MimeType.GIF.mMimeTypeName.equals(mimeType);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(mimeType);
        dest.writeString(path);
        dest.writeString(thumbnailPath);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeLong(size);
        dest.writeLong(duration);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ResultItem> CREATOR = new Creator<ResultItem>() {
        @Override
        public ResultItem createFromParcel(Parcel in) {
            return new ResultItem(in);
        }

        @Override
        public ResultItem[] newArray(int size) {
            return new ResultItem[size];
        }
    };
}
