/*
 * Simpler vote control built on layout_ad_up_down_o. It looks up two icon views, two labels and
 * two click areas, and stores a listener of AdPostUpDownView's type. Only inflation, view lookup
 * and storing the listener happen in this class.
 */
package cn.galbelor.zuiyouLite.ui.postlist.weight;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galbelor.zuiyouLite.R;

import com.airbnb.lottie.LottieAnimationView;

public class AdPostUpDownViewO extends LinearLayout {

    /**
     * Package-private, so code in the same package can read it directly.
     */
    AdPostUpDownView.OnStateChangeListener listener;
    private LottieAnimationView downAnim;
    private LottieAnimationView upAnim;

    private View downClickView;
    private View upClickView;
    private TextView downText;
    private TextView upText;

    public AdPostUpDownViewO(Context context) {
        // Both shorter constructors chain here, so initView runs once per instance, with null
        // attrs and style 0 by default.
        this(context, null);
    }

    public AdPostUpDownViewO(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdPostUpDownViewO(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_ad_up_down_o, this);
        bindViews();
    }

    private void bindViews() {
        downAnim = findViewById(R.id.up_down_icon_down);
        upAnim = findViewById(R.id.up_down_icon_up);

        downText = findViewById(R.id.up_down_text_down);
        upText = findViewById(R.id.up_down_text_up);

        downClickView = findViewById(R.id.down_click_view);
        upClickView = findViewById(R.id.up_click_view);
    }

    /**
     * Replaces any earlier listener.
     */
    public void setOnAdPostUpDownView(AdPostUpDownView.OnStateChangeListener listener) {
        this.listener = listener;
    }
}
