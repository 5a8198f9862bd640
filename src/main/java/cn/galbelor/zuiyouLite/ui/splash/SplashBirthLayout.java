/*
 * Shows a greeting panel for the signed-in member: the layout is inflated in every constructor,
 * then filled with the member's nickname, avatar and today's date. With no member info the
 * inflated layout keeps its default contents.
 */
package cn.galbelor.zuiyouLite.ui.splash;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.common.cache.CacheConfig;
import cn.galbelor.zuiyouLite.data.member.MemberInfoBean;
import cn.galbelor.zuiyouLite.widget.image.WebImageView;
import cn.galbelor.zuiyouLite.widget.image.ImageRequestConfig;
import cn.galbelor.zuiyouLite.widget.image.ImageUrlBuilder;

import java.util.Calendar;

public class SplashBirthLayout extends LinearLayout {

    public SplashBirthLayout(Context context) {
        this(context, null);
    }

    public SplashBirthLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SplashBirthLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        showBirthInfo();
    }


    /**
     * Inflates into this layout first, so the views exist even when the early return below is
     * taken.
     */
    private void showBirthInfo() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_splash_birth, this);
        MemberInfoBean mine = CacheConfig.getAccountHelper().getMemberInfo();
        if (mine == null) {
            return;
        }

        TextView tv_name = (TextView) findViewById(R.id.splash_birth_name);
        tv_name.setText(mine.nickName);


        // The avatar request is built from the member id and avatarId and loaded into the
        // WebImageView.
        ImageRequestConfig requestConfig = ImageUrlBuilder.buildAvatar(mine.id, mine.avatarId);
        WebImageView wiv_mine = (WebImageView) findViewById(R.id.splash_birth_avatar);
        wiv_mine.setWebImage(requestConfig);

        Calendar calendar = Calendar.getInstance();
        // Builds the date as year.month.day without zero padding. Calendar months start at 0, so
        // index 2 becomes month 3.
        String dateText = String.valueOf(calendar.get(Calendar.YEAR)) +
                '.' +
                (calendar.get(Calendar.MONTH) + 1) +
                '.' +
                calendar.get(Calendar.DAY_OF_MONTH);

        TextView tv_birth = (TextView) findViewById(R.id.splash_birth_day);
        tv_birth.setText(dateText);
    }


}
