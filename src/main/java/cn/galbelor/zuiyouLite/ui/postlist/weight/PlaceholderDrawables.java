/*
 * Builds a placeholder ColorDrawable with a color picked at random from three day colors, or three
 * darker night colors when the theme is in night mode.
 */
package cn.galbelor.zuiyouLite.ui.postlist.weight;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import skin.core.ThemeManager;

import java.util.Random;

public class PlaceholderDrawables {

    public final static int[] NIGHT_COLORS = {0xff504343,0xff4B4E55,0xff4D443E};
    public final static int[] DAY_COLORS = {0xffFBEBEB,0xffEAEFFB,0xffFFF0E6};


    /**
     * 随机彩色占位
     * */
    public static Drawable randomColorDrawable(){

        int color;
        if (ThemeManager.getInstance().isNightMode()){
            color = NIGHT_COLORS[new Random().nextInt(NIGHT_COLORS.length)];
        }else {
            color = DAY_COLORS[new Random().nextInt(DAY_COLORS.length)];
        }
        return new ColorDrawable(color);
    }

}
