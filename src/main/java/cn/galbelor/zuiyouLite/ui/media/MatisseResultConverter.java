/*
 * Turns the items in a Matisse picker result Intent into the app's LocalMedia list. Each item's
 * id, path, MIME type and size are copied over, and each item is tagged as video or image.
 */
package cn.galbelor.zuiyouLite.ui.media;

import android.content.Intent;

import cn.galbelor.zuiyouLite.data.LocalMedia;

import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.ResultItem;

import java.util.ArrayList;
import java.util.List;

public class MatisseResultConverter {

    public static List<LocalMedia> toLocalMedia(Intent data){
        List<ResultItem> resultItems = Matisse.obtainResult(data);

        List<LocalMedia> localMediaList = new ArrayList<>();

        for(ResultItem resultItem: resultItems){
            LocalMedia localMedia = new LocalMedia();
            localMedia.mediaID = (int)resultItem.id;
            localMedia.path = resultItem.path;
            localMedia.mimeType = resultItem.mimeType;
            localMedia.width = resultItem.width;
            localMedia.height = resultItem.height;
            // 2: image, 1: video
            localMedia.type = 2;

            // Any MIME type containing "video", such as "video/mp4", sets 1; a null type or one
            // like "image/jpeg" keeps 2.
            if(resultItem.mimeType!=null){
                if(resultItem.mimeType.contains("video")){
                    localMedia.type = 1;
                }
            }

            localMediaList.add(localMedia);
        }

        return localMediaList;
    }

}
