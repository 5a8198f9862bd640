/*
 * Renders the header shown to a logged-out user on the profile tab. A tap anywhere on it opens the
 * login screen. Which section of the layout is visible depends on a config flag read once at
 * construction.
 */
package cn.galbelor.zuiyouLite.ui.me;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.common.cache.ConfigManager;
import cn.galbelor.zuiyouLite.ui.login.ActivityLogin;

public class MyTabLoginHeader extends LinearLayout {

    public MyTabLoginHeader(Context context) {
        this(context, null);
    }

    public MyTabLoginHeader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyTabLoginHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_my_tab_login_header, this);
        // The listener sits on the whole header, so every child area without its own listener also
        // leads to login.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityLogin.start(getContext());
            }
        });
        // The flag is read only here, during construction, so a config change does not affect a
        // header that already exists. When the flag is true, the length section is hidden and the
        // other view keeps its visibility from the inflated layout.
        if (!ConfigManager.getInstance().shouldRemovePoint()) {
            findViewById(R.id.login_header_length_layout).setVisibility(VISIBLE);
            findViewById(R.id.login_header_get_dog).setVisibility(GONE);
        } else {
            findViewById(R.id.login_header_length_layout).setVisibility(GONE);
        }
    }
}
