/*
 * Inflates an empty-state layout whose image is tinted from the skin and whose message ends in a
 * tappable link that opens the blocked-topics list. All setup happens once in the constructor
 * chain. The link color therefore follows the night-mode flag read at that moment, not later theme
 * switches.
 */
package cn.galbelor.zuiyouLite.ui.recommend.partition;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import skin.core.ThemeManager;
import skin.base.res.core.SkinManager;

import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.ui.user.block.ActivityBlockTopicList;

import com.solvevio.components.log.Logger;

public class EmptyRecommendView extends LinearLayout {

    public EmptyRecommendView(Context context) {
        this(context, null);
    }

    public EmptyRecommendView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EmptyRecommendView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_empty_recommend_view, this);
        ImageView emptyImg = findViewById(R.id.empty_recommend_img);
        TextView emptyInfo = (TextView) findViewById(R.id.empty_recommend_info);

        // The link color depends on ThemeManager.getInstance().isNightMode().
        final int textColor = ThemeManager.getInstance().isNightMode() ? 0xFF853145 : 0xFFFE698D;
        emptyImg.setColorFilter(SkinManager.getInstance().getColor(R.color.layer_cover_skin_model));
        try {
            SpannableString ss = new SpannableString("额哦～皮皮想要推荐的内容被你屏蔽了哦，去 解除话题屏蔽");
            // Offsets 21 to 27 cover the last six characters, after the space, of the 27-character
            // message. Editing the text without updating them can make setSpan throw; the catch
            // below only logs that, and the message is then left unset.
            ss.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    ActivityBlockTopicList.start(getContext());
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // Calling super first keeps the default link styling. The lines after it
                    // replace the color, drop the underline and clear any shadow.
                    super.updateDrawState(ds);
                    ds.setColor(textColor);
                    ds.setUnderlineText(false);
                    ds.clearShadowLayer();
                }
            }, 21, 27, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Without LinkMovementMethod the TextView does not route taps to the ClickableSpan.
            emptyInfo.setMovementMethod(LinkMovementMethod.getInstance());
            emptyInfo.setText(ss);
        } catch (Exception e) {
            Logger.e(e.getMessage());
        }
    }
}
