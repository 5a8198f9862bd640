/*
 * Draws a list-cover badge inside its bounds, with the layout chosen by the mode passed at
 * construction. Modes 1 and 2 put a skin-tinted 26x17dp icon in the bottom-right corner. Mode 3
 * centres a play icon and, for positive values, adds a bottom cover strip with play and danmu
 * counts on the left and the duration on the right. Mode 4 centres a fixed 35dp play icon with an
 * optional duration at bottom right. The setters only store values, which the next draw reads, and
 * each draw reloads its resources.
 */
package cn.galbelor.zuiyouLite.ui.postlist.weight;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextPaint;

import skin.base.res.core.SkinManager;

import cn.galbelor.base.BaseApplication;
import cn.galbelor.base.util.DimenUtil;
import cn.galbelor.zuiyouLite.R;

public class BadgeDrawable extends Drawable {

    private static final int LARGE_SIZE = DimenUtil.dpToPx(32.0F);
    private static final int BADGE_ICON_SIZE = DimenUtil.dpToPx(18.0F);
    private static final int SMALL_INSET = DimenUtil.dpToPx(10.0F);
    private static final int TINY_INSET = DimenUtil.dpToPx(5.0F);

    private static final int SMALL_GAP = DimenUtil.dpToPx(7.0F);
    private static final int MEDIUM_GAP = DimenUtil.dpToPx(8.0F);

    /**
     * Selects the branch in draw: 1, 2, 3 or 4. Any other value makes draw paint nothing.
     */
    private int mode;
    //视频时长
    private long durationSeconds;
    //播放次数
    private int playCount;
    //弹幕数
    private int danmuCount;

    /**
     * Size of all count and duration text, converted from 12dp to pixels once when the class
     * loads.
     */
    private static final int TEXT_SIZE = DimenUtil.dpToPx(12.0F);

    public void setPlayCount(int playCount) {
        this.playCount = playCount;
    }

    public void setDanmuCount(int danmuCount) {
        this.danmuCount = danmuCount;
    }

    /**
     * Takes seconds: draw multiplies by 1000 before formatting. Zero or a negative value hides the
     * duration text.
     */
    public void setDuration(long durationSeconds) {
        this.durationSeconds = durationSeconds;
    }

    public BadgeDrawable(int mode) {
        this.mode = mode;
    }

    @Override
    public void draw(Canvas canvas) {

        // Bounds edges are read once, and every position below is an absolute canvas coordinate
        // offset from them.
        int l = getBounds().left;
        int r = getBounds().right;
        int t = getBounds().top;
        int b = getBounds().bottom;

        if (mode == 1) {

            Drawable drawable = loadDrawable(R.mipmap.icon_image_piiic);

            int wPx = DimenUtil.dpToPx(26f);
            int hPx = DimenUtil.dpToPx(17f);

            if (drawable != null) {
                drawable.setColorFilter(SkinManager.getInstance().getColor(R.color.layer_cover_skin_model_icon), PorterDuff.Mode.SRC_ATOP);
            }
            drawable.setBounds(r - wPx, b - hPx, r, b);
            drawable.draw(canvas);

        } else if (mode == 2) {

            Drawable drawable = loadDrawable(R.mipmap.icon_image_gif);

            if (drawable != null) {
                drawable.setColorFilter(SkinManager.getInstance().getColor(R.color.layer_cover_skin_model_icon), PorterDuff.Mode.SRC_ATOP);
            }

            int wPx = DimenUtil.dpToPx(26f);
            int hPx = DimenUtil.dpToPx(17f);
            drawable.setBounds(r - wPx, b - hPx, r, b);
            drawable.draw(canvas);


        } else if (mode == 3) {
            //视频
            Drawable playDrawable = loadDrawable(R.drawable.icon_comment_play);
            // Mode 3 sizes the play icon by its intrinsic size, unlike the fixed 35dp in mode 4.
            int width = playDrawable.getIntrinsicWidth();
            int height = playDrawable.getIntrinsicHeight();

            int playWidth = width;
            // Centres the icon in the bounds; for example, l=0, r=300 and width 60 give
            // left=(300-60)/2=120 and right=(300+60)/2=180.
            int left = (r - l - playWidth) / 2 + l;
            int top = (b - t - height) / 2 + t;
            int right = (r - l + playWidth) / 2 + l;
            int bottom = (b - t + height) / 2 + t;
            playDrawable.setBounds(left, top, right, bottom);
            playDrawable.draw(canvas);

            TextPaint p = new TextPaint(Paint.ANTI_ALIAS_FLAG);

            //设置文字颜色
            p.setColor(0xFFFFFFFF);
            //文字字号
            p.setTextSize(TEXT_SIZE);
            //设置文本位置在中间
            int centerY = (int) ((p.descent() + p.ascent()) / 2);

            if (playCount > 0){

                //绘制底层
                playDrawable = loadDrawable(R.drawable.recommend_video_cover);
                // Strip is 50dp tall across the full width and is drawn before the count icons and
                // text so they sit on top of it.
                playDrawable.setBounds(new Rect(l, b - DimenUtil.dpToPx(50.0F), r, b));
                playDrawable.draw(canvas);

                //绘制播放次数
                int startTop = b - DimenUtil.dpToPx(25.0F);
                int startLeft = l + DimenUtil.dpToPx(17.0F);
                int startImageWidth = DimenUtil.dpToPx(12.0F);

                int playCountLeftMargin = DimenUtil.dpToPx(7.0F);

                //播放icon
                playDrawable = loadDrawable(R.mipmap.ic_play_count_flag);
                playDrawable.setBounds(startLeft, startTop, startLeft + startImageWidth, startTop + startImageWidth);
                playDrawable.draw(canvas);

                String playCountStr = DimenUtil.formatCount((long) playCount);

                Rect playCountRect = new Rect();
                // The measured ink width of the play count decides where the danmu block starts.
                p.getTextBounds(playCountStr, 0, playCountStr.length(), playCountRect);

                // Example: 12dp = 36px and centerY = -4 give a baseline of startTop + 18 + 4 =
                // startTop + 22, centred on the icon.
                int textY = (startImageWidth / 2 - centerY) + startTop;
                canvas.drawText(playCountStr, startLeft + (startImageWidth + playCountLeftMargin), textY, p);

                if (danmuCount > 0){

                    // Danmu left = startLeft + icon + 7dp gap + play text width + 21dp; at density
                    // 1 with 20px of text that is l+17+12+7+20+21 = l+77.
                    int danmuPaddingLeft = startLeft + (startImageWidth + playCountLeftMargin) + playCountRect.width() + DimenUtil.dpToPx(21.0F);
                    Drawable danmuDrawable = loadDrawable(R.mipmap.ic_danmu_count_flag);
                    danmuDrawable.setBounds(danmuPaddingLeft, startTop, danmuPaddingLeft + startImageWidth, startTop + startImageWidth);
                    danmuDrawable.draw(canvas);

                    String danmuStr = DimenUtil.formatCount((long) danmuCount);
                    // The danmu text reuses the 7dp gap and the play count's baseline, so both
                    // counts share one row.
                    canvas.drawText(danmuStr, danmuPaddingLeft + (startImageWidth + playCountLeftMargin), textY, p);
                }
            }

            if (durationSeconds > 0) {

                //画时长的数字
                String text = DimenUtil.formatDuration(durationSeconds * 1000);
                // measureText (advance width) right-aligns the duration 15dp from the right edge.
                // The y expression b - +dp(25) is b minus 25dp, centred in a 12dp box so it shares
                // the count row's baseline.
                int textWidth = (int) p.measureText(text);
                //绘制右侧时长文字
                canvas.drawText(text, r - DimenUtil.dpToPx(15.0F) - textWidth, b -
                        + DimenUtil.dpToPx(25.0F) + (DimenUtil.dpToPx(12.0F)/2 - centerY), p);
            }

        } else if (mode == 4) {
            //视频
            Drawable playDrawable = loadDrawable(R.drawable.icon_comment_play);
            // Same centring formula as mode 3, but with a fixed 35dp square in place of the
            // intrinsic size.
            int size = DimenUtil.dpToPx(35.0F);
            int left = (r - l - size) / 2 + l;
            int top = (b - t - size) / 2 + t;
            int right = (r - l + size) / 2 + l;
            int bottom = (b - t + size) / 2 + t;
            playDrawable.setBounds(left, top, right, bottom);
            playDrawable.draw(canvas);

            if (durationSeconds > 0) {

                TextPaint p = new TextPaint(Paint.ANTI_ALIAS_FLAG);

                //设置文字颜色
                p.setColor(0xFFFFFFFF);
                //文字字号
                p.setTextSize(TEXT_SIZE);
                //设置文本位置在中间
                int centerY = (int) ((p.descent() + p.ascent()) / 2);
                //画时长的数字
                String text = DimenUtil.formatDuration(durationSeconds * 1000);
                // Here the width comes from the tight glyph bounds rather than measureText, so the
                // 10dp right margin is measured to the ink. The baseline is b - 20dp + 6dp and
                // does not use centerY.
                Rect boundsRect = new Rect();
                p.getTextBounds(text, 0, text.length(), boundsRect);
                int textWidth = boundsRect.width();
                //绘制右侧时长文字
                canvas.drawText(text, r - DimenUtil.dpToPx(10.0F) - textWidth, b -
                        +DimenUtil.dpToPx(20.0F) + DimenUtil.dpToPx(12.0F) / 2, p);
            }
        }
    }

    /**
     * Loads by resource id through the application context. It runs on every draw, so nothing is
     * cached between frames.
     */
    private Drawable loadDrawable(int resId){
        return ContextCompat.getDrawable(BaseApplication.getAppContext(),resId);
    }

    @Override
    public void setAlpha(int i) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        // Reported as translucent because the badge covers only parts of its bounds.
        return PixelFormat.TRANSLUCENT;
    }

}
