/*
 * Serializable image record of a URL and its pixel width and height, with Gson names matching the
 * JSON keys; from fills all three fields in one call.
 */
package com.solvevio.advertisement.adbasic.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ADImage implements Serializable {
    @SerializedName("width")
    public int width;
    @SerializedName("height")
    public int height;
    @SerializedName("url")
    public String url;

    public static ADImage from(String url, int width, int height) {
        ADImage image = new ADImage();
        image.width = width;
        image.height = height;
        image.url = url;

        return image;
    }
}
