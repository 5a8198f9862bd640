/*
 * Converts SDK image objects to ADImage, either one at a time or as a list kept in order.
 */
package com.solvevio.advertisement.toutiao;

import com.bytedance.sdk.openadsdk.TTImage;
import com.solvevio.advertisement.adbasic.bean.ADImage;

import java.util.ArrayList;
import java.util.List;

public class TtImageConverter {
    /**
     * A null input yields an ADImage with zero sizes and a null url, never null.
     */
    public static ADImage toAdImage(TTImage from) {
        ADImage to = new ADImage();

        if (from != null) {
            to.width = from.getWidth();
            to.height = from.getHeight();
            to.url = from.getImageUrl();
        }
        return to;
    }

    /**
     * Keeps order and size; a null list throws NullPointerException from the loop.
     */
    public static List<ADImage> toAdImages(List<TTImage> from) {
        List<ADImage> result = new ArrayList<>();
        for (TTImage image : from) {
            result.add(toAdImage(image));
        }
        return result;
    }
}
