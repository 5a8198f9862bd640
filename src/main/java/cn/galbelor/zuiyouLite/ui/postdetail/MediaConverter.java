/*
 * Converts picker results and a recorded audio bean into lists of LocalMedia. An absent input
 * gives null rather than an empty list.
 */
package cn.galbelor.zuiyouLite.ui.postdetail;

import cn.galbelor.zuiyouLite.data.LocalMedia;
import cn.galbelor.zuiyouLite.data.post.AudioBean;

import com.zhihu.matisse.ResultItem;

import java.util.ArrayList;
import java.util.List;

public class MediaConverter {

    public static List<LocalMedia> toLocalMediaList(List<ResultItem> result) {

        if (result == null || result.isEmpty()) {
            return null;
        }

        List<LocalMedia> list = new ArrayList<>(result.size());
        for (ResultItem item : result) {

            LocalMedia media = new LocalMedia();
            // Only a mimeType containing "video" gives type 1; a null mimeType or any other, e.g.
            // "image/jpeg", gives 2.
            media.type = item.mimeType != null && item.mimeType.contains("video") ? 1 : 2;
            media.mimeType = item.mimeType;
            media.path = item.path;
            // The long id is narrowed to int to fit mediaID.
            media.mediaID = (int)item.id;
            media.width = item.width;
            media.height = item.height;
            media.thumbPath = item.thumbnailPath;
            list.add(media);
        }
        return list;

    }


    /**
     * Wraps one audio bean as a single-element list with type 3 and a fixed WAV mime type; null
     * input gives null.
     */
    public static List<LocalMedia> toLocalMedia(AudioBean audioBean) {

        if (audioBean == null) {
            return null;
        }

        List<LocalMedia> list = new ArrayList<>();
        LocalMedia media = new LocalMedia();
        media.type = 3;
        media.mimeType = "audio/wav";
        media.path = audioBean.path;
        media.duration = audioBean.dur;
        media.mediaID = (int)audioBean.id;

        list.add(media);
        return list;

    }

}
