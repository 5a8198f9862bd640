/*
 * Shows an achievement banner: a rounded, colored panel with a message and an optional left icon,
 * styled from XML attributes. The two-argument and three-argument constructors run init, which
 * reads the attributes first and then inflates the layout and applies them in initViews, so the
 * values must be stored before the views exist. The view starts fully transparent, so it stays
 * invisible until something raises its alpha.
 */
package cn.galbelor.zuiyouLite.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galbelor.zuiyouLite.R;

public class AchievementView extends RelativeLayout {

    private Context context;

    private LinearLayout contentLayout;
    private LinearLayout mainContentLayout;
    private TextView titleView;
    private ImageView leftIcon;

    private boolean flagOne = false;
    private boolean flagTwo = false;

    private String text = "";
    private int backgroundColor = 0xFF149EFF;
    private int textColor = 0xFFFFFFFF;
    /**
     * -1 means "no icon". initViews sets a drawable only when an attribute supplied a real
     * resource id.
     */
    private int iconResId = -1;

    public AchievementView(Context context) {
        super(context);
    }


    public AchievementView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context, attrs);
    }

    public AchievementView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        this.context = context;

        Resources.Theme theme = context.getTheme();
        TypedArray styledAttributes = theme.obtainStyledAttributes(attrs, R.styleable.archivimentview, 0, 0);

        try {
            // The indexes follow the order of the archivimentview styleable: 2 is the text, 0 the
            // background color, 3 the text color and 1 the icon. The fields' initial values are
            // the fallbacks when a color is absent.
            text = styledAttributes.getString(2);
            backgroundColor = styledAttributes.getInt(0, backgroundColor);
            textColor = styledAttributes.getInt(3, textColor);
            iconResId = styledAttributes.getResourceId(1, -1);

        } finally {
            // Recycling in finally returns the TypedArray even if a read throws.
            styledAttributes.recycle();
        }


        // Passing this as the root attaches the inflated children directly to this RelativeLayout,
        // which is why findViewById in initViews can find them.
        View.inflate(context, R.layout.archievement_content_ach, this);

        initViews();


    }

    private void initViews() {
        leftIcon = (ImageView) findViewById(R.id.img_left);
        titleView = (TextView) findViewById(R.id.tv_msg);

        // Alpha 0 hides the whole banner while keeping it laid out, so it can be faded in later
        // without a relayout.
        ViewCompat.setAlpha(this, 0);

        mainContentLayout = (LinearLayout) findViewById(R.id.ll_content_main);
        contentLayout = (LinearLayout) findViewById(R.id.ll_content);

        titleView.setText(text);

        ((GradientDrawable) mainContentLayout.getBackground()).setColor(backgroundColor);

        titleView.setTextColor(textColor);

        // Skipping -1 keeps whatever image the inflated layout already gives the icon view.
        if (iconResId != -1) {
            leftIcon.setImageDrawable(context.getResources().getDrawable(iconResId));
        }

    }


}
