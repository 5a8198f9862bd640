/*
 * Empty-state panel with an image, a message, an optional login button and one of two extra
 * sub-views. The image is tinted while skin mode is on. The show methods only store the image and
 * message and switch the sub-view. Nothing appears until updateContent runs. It shows a fixed
 * no-network image and text when LocalDnsResolver reports no network, otherwise the stored pair,
 * and then makes the view visible.
 */
package cn.galbelor.zuiyouLite.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import skin.core.ThemeManager;
import skin.core.view.SkinAware;
import skin.base.res.core.SkinManager;

import cn.galbelor.base.dns.LocalDnsResolver;
import cn.galbelor.zuiyouLite.R;

public class CustomEmptyView extends RelativeLayout implements SkinAware {

    private ImageView imageView;
    private TextView infoText;
    private View matchFunView;
    private View halfFunView;
    private View loginButton;
    private View rootView;

    public CustomEmptyView(Context context) {
        super(context);
        initViews();
        // updateSkin must follow initViews because it dereferences imageView.
        updateSkin();
    }

    public CustomEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
        updateSkin();
    }

    public CustomEmptyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
        updateSkin();
    }

    @Override
    public void onSkinChanged() {
        updateSkin();
    }

    private void updateSkin() {
        if (ThemeManager.getInstance().isSkinModeEnabled()) {
            imageView.setColorFilter(SkinManager.getInstance().getColor(R.color.layer_cover_skin_model_empty));
        } else {
            imageView.clearColorFilter();
        }
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_custom_empty_view, this);
        imageView = findViewById(R.id.empty_view_image);
        infoText = findViewById(R.id.empty_view_info);
        matchFunView = findViewById(R.id.empty_view_match_fun);
        halfFunView = findViewById(R.id.empty_view_half_fun);
        loginButton = findViewById(R.id.empty_view_login);
        rootView = findViewById(R.id.empty_root_view);

        // These defaults give updateContent something to show before any show method is called.
        imageRes = R.mipmap.image_no_net;
        message = "网络错误，大哥别打我";
    }

    /**
     * Both sub-views are hidden first, so at most one shows: 0 shows halfFunView, 1 shows
     * matchFunView, and any other value shows neither.
     */
    public void setEmptyViewType(int type) {
        matchFunView.setVisibility(View.GONE);
        halfFunView.setVisibility(View.GONE);
        switch (type) {
            case 0:
                halfFunView.setVisibility(View.VISIBLE);
                break;
            case 1:
                matchFunView.setVisibility(View.VISIBLE);
                break;
        }
    }


    //--------------对外方法
    private int imageRes;
    private String message;

    public void showMessageWithBackground(String msg, int imageResId, int bkColor) {
        imageRes = imageResId;
        message = msg;
        // The background colour changes at once, but the image and text wait for updateContent.
        rootView.setBackgroundColor(bkColor);
        setEmptyViewType(1);
    }

    public void showMessage(String msg, int imageResId) {
        imageRes = imageResId;
        message = msg;
        setEmptyViewType(1);
    }

    public void showRepairing() {
        imageRes = R.mipmap.image_no_net;
        message = "正在抢修，大哥别打我";
        setEmptyViewType(1);
    }

    public void setEmptyBackColor(int bkColor) {
        // Unlike the other methods, this one checks rootView, so it does nothing when the inflated
        // layout lacks that id.
        if (rootView != null) {
            rootView.setBackgroundColor(bkColor);
        }
    }

    public void showLogin(boolean show, OnClickListener loginListen) {
        if (show) {
            loginButton.setVisibility(View.VISIBLE);
            // The listener is set only when showing; hiding leaves the last listener attached to
            // the hidden button.
            loginButton.setOnClickListener(loginListen);
        } else {
            loginButton.setVisibility(View.GONE);
        }
    }

    public void updateContent() {
        if (LocalDnsResolver.isNetworkAvailable(getContext())) {
            showMessageText();
        } else {
            showNoNet();
        }
        setVisibility(View.VISIBLE);
    }

    private void showNoNet() {
        imageView.setImageResource(R.mipmap.image_no_net);
        infoText.setText("网络错误，大哥别打我");
    }

    private void showMessageText() {
        imageView.setImageResource(imageRes);
        infoText.setText(message);
    }

    public void hide() {
        setVisibility(GONE);
    }
}
