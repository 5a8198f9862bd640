package cn.galbelor.zuiyouLite.data.post;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One size of an image ("360", "540_webp", "origin" ...): the same h / w / urls shape as UrlStruct.
 */
public class ImageData extends UrlStruct {

    public ImageData() {
    }

    protected ImageData(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<ImageData> CREATOR = new Parcelable.Creator<ImageData>() {
        @Override
        public ImageData createFromParcel(Parcel source) {
            return new ImageData(source);
        }

        @Override
        public ImageData[] newArray(int size) {
            return new ImageData[size];
        }
    };
}
