package cn.galbelor.zuiyouLite.data;

import java.io.Serializable;

/**
 * A picked or recorded media file on the device, and what its upload gave back.
 * type: 1 video, 2 image, 3 audio.
 */
public class LocalMedia implements Serializable {

    public String path;
    public int type;
    public String mimeType;
    public int mediaID;
    public int width;
    public int height;
    public String thumbPath;
    public long duration;

    // filled by the upload
    public String uri;
    public long id;
    public String resId;
    public String resType;
    public String fmt;
    public String md5;
    public int rotate;
    public String videoThumbUrl;

    public LocalMedia() {
    }
}
