/*
 * Builds a share panel as its own view and displays it through a BottomDialog builder created
 * during construction. Two horizontal rows of OptionItemView are filled from ShareItem lists, and
 * each option carries its int type as a tag. A tap saves that type, starts the slide-out animation
 * whose end dismisses the dialog, and reports the type through a Handler 200 ms later. Tapping the
 * root view or cancel calls the hide listener first and then hides. An optional pair of share-mode
 * buttons swaps selection backgrounds and check icons and puts in a fixed heading. Otherwise the
 * title comes from cached config, with an extra line when no share is recorded after the start of
 * today.
 */
package cn.galbelor.zuiyouLite.widget.popup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.common.cache.CacheConfig;

import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

public class ShareSheet extends FrameLayout implements View.OnClickListener {

    private LinearLayout secondOptionLayout;
    private LinearLayout firstOptionLayout;
    private TextView sharePostView;
    private TextView shareImageView;
    private View shareImageLayout;
    private View rootView;
    private View cancelView;
    private View firstScrollView;
    private View dividerLine;
    private View optionLayout;

    private View titleLayout;
    private TextView titleMain;
    private TextView titleFun;

    private boolean forceTitle;
    private boolean initialized;

    private BottomDialog.BottomDialogBuilder shareBoard;

    private List<OptionItemView> firstOptions;
    private List<OptionItemView> secondOptions;

    private Animation hideOutAnimation;
    private Animation showInAnimation;
    private Animation showInFastAnimation;

    private Drawable selectedIcon;
    private Drawable normalIcon;
    private Drawable hasIcon;
    private Drawable noIcon;

    private HideListener hideListener;
    private ItemClickListener itemClickListener;
    private Handler handler;
    private int selectedType;

    public ShareSheet(Context context) {
        super(context);
        // The order matters: bindViews must run before setupListeners, and setupListeners creates
        // shareBoard before initAnimations registers the end callback that dismisses it.
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_bottom_sheet_anim, this);
        bindViews();
        setupListeners();
        initAnimations();
    }

    private void bindViews() {
        secondOptionLayout = findViewById(R.id.second_option_layout);
        firstOptionLayout = findViewById(R.id.first_option_layout);
        optionLayout = findViewById(R.id.option_layout);
        firstScrollView = findViewById(R.id.second_option_scroll_view);
        dividerLine = findViewById(R.id.bottom_sheet_divide_line);
        rootView = findViewById(R.id.bottom_sheet_root_view);
        cancelView = findViewById(R.id.option_cancel);
        titleLayout = findViewById(R.id.bottom_sheet_title_layout);
        titleMain = findViewById(R.id.bottom_sheet_title_main);
        titleFun = findViewById(R.id.bottom_sheet_title_fun);

        // share image
        shareImageLayout = findViewById(R.id.bottom_sheet_share_image_layout);
        shareImageView = findViewById(R.id.bottom_sheet_share_image);
        sharePostView = findViewById(R.id.bottom_sheet_share_post);
    }

    @SuppressLint("HandlerLeak")
    private void setupListeners() {
        // Tapping the root area or the cancel button does the same thing: the hide listener is
        // called first, then the animated hide runs. Option taps go through onClick instead and do
        // not notify the hide listener.
        rootView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hideListener != null) {
                    hideListener.onHide();
                }
                hide();
            }
        });
        cancelView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hideListener != null) {
                    hideListener.onHide();
                }
                hide();
            }
        });

        shareBoard = new BottomDialog.BottomDialogBuilder(getContext());

        firstOptions = new LinkedList<>();
        secondOptions = new LinkedList<>();
        // The no-argument Handler uses the Looper of the thread that builds the sheet. It reads
        // selectedType when the message arrives, not when the message was sent.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(selectedType);
                }
            }
        };

        selectedIcon = skin.base.res.core.SkinManager.getInstance().getDrawable(R.drawable.bg_share_img_select);
        normalIcon = skin.base.res.core.SkinManager.getInstance().getDrawable(R.drawable.bg_share_img_normal);
        hasIcon = skin.base.res.core.SkinManager.getInstance().getDrawable(R.mipmap.icon_share_img_has);
        noIcon = skin.base.res.core.SkinManager.getInstance().getDrawable(R.mipmap.icon_share_img_no);

        // setCompoundDrawables draws a drawable only within its bounds, so the check icons get
        // bounds from their minimum size here. A null icon from SkinManager is skipped and later
        // draws nothing.
        if (hasIcon != null) {
            hasIcon.setBounds(0, 0, hasIcon.getMinimumWidth(), hasIcon.getMinimumHeight());
        }

        if (noIcon != null) {
            noIcon.setBounds(0, 0, noIcon.getMinimumWidth(), noIcon.getMinimumHeight());
        }

        initialized = false;
        forceTitle = false;
    }

    private void initAnimations() {
        hideOutAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.bottom_out);
        showInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.bottom_in);
        // The same resource is loaded twice so the two copies can carry different durations: 300
        // ms for the option area and 180 ms for the cancel button.
        showInFastAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.bottom_in);
        hideOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Dismissal waits for the slide-out to finish; hide only dismisses directly when
                // this animation is missing.
                shareBoard.dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        showInAnimation.setDuration(300);
        showInFastAnimation.setDuration(180);
    }

    /**
     * 添加下层图标
     *
     * @param data 数据源
     */
    public void addSecondOptions(List<ShareItem> data) {
        // Nothing is added unless addFirstOptions has already added at least one option, so the
        // first row must be filled before this one.
        if (data == null || data.isEmpty()) {
            return;
        }

        if (secondOptions == null || secondOptions.isEmpty()) {
            return;
        }

        if (firstScrollView == null
                || dividerLine == null
                || secondOptionLayout == null) {
            return;
        }

        firstScrollView.setVisibility(VISIBLE);
        dividerLine.setVisibility(VISIBLE);

        if (firstOptions == null) {
            firstOptions = new LinkedList<>();
        }

        for (ShareItem item : data) {
            final OptionItemView option = new OptionItemView(getContext());
            // The third argument is the item's position found by indexOf, so two equal items both
            // get the index of the first match.
            option.setOption(item.label, item.icon, data.indexOf(item));
            option.setTag(item.type);
            option.setOnClickListener(this);

            if (item.type == 4) {
                option.showSign();
            }

            secondOptionLayout.addView(option);
            // Views placed in the second row are tracked in firstOptions.
            firstOptions.add(option);
        }
    }

    /**
     * 添加上层图标
     *
     * @param data 数据源
     */
    public void addFirstOptions(List<ShareItem> data) {
        if (data == null || data.isEmpty() || firstOptionLayout == null) {
            return;
        }

        // Views placed in the first row are tracked in secondOptions. A non-empty secondOptions is
        // what addSecondOptions and show check before they touch the other row.
        if (secondOptions == null) {
            secondOptions = new LinkedList<>();
        }

        for (ShareItem item : data) {
            final OptionItemView option = new OptionItemView(getContext());
            option.setOption(item.label, item.icon, data.indexOf(item));
            option.setTag(item.type);
            option.setOnClickListener(this);

            if (item.type == 4) {
                option.showSign();
            }

            firstOptionLayout.addView(option);
            secondOptions.add(option);
        }
    }

    /**
     * 显示
     */
    public void show(boolean forceTitle) {
        if (shareBoard == null) {
            return;
        }
        this.forceTitle = forceTitle;

        // forceTitle is stored first because updateTitle reads it, and the title is settled before
        // the sheet is handed to the dialog.
        updateTitle();

        shareBoard.show(this);

        if (optionLayout != null && showInAnimation != null) {
            optionLayout.startAnimation(showInAnimation);
        }

        if (cancelView != null && showInFastAnimation != null) {
            cancelView.startAnimation(showInFastAnimation);
        }

        // Items in the first row animate whenever the row has any. Items in the second row animate
        // only when the first row also has items.
        if (secondOptions != null && !secondOptions.isEmpty()) {
            for (OptionItemView itemView : secondOptions) {
                itemView.startAnimation();
            }

            if (firstOptions != null && !firstOptions.isEmpty()) {
                for (OptionItemView itemView : firstOptions) {
                    itemView.startAnimation();
                }
            }
        }
    }

    /**
     * 隐藏
     */
    public void hide() {
        if (shareBoard == null) {
            return;
        }

        // Without a hide animation the dialog is dismissed at once. Otherwise the whole sheet
        // slides out and the animation's end dismisses it.
        if (hideOutAnimation == null) {
            shareBoard.dismiss();
        } else {
            startAnimation(hideOutAnimation);
        }
    }

    private void updateTitle() {
        // After showShareOptions has set its own heading, or when the caller did not ask for a
        // title, the title views are left as they are.
        if (initialized || !forceTitle) {
            return;
        }
        String title = CacheConfig.getConfigManager().getShareTitle();
        if (TextUtils.isEmpty(title)) {
            titleLayout.setVisibility(GONE);
            return;
        }

        titleLayout.setVisibility(VISIBLE);
        titleMain.setText(title);

        if (shouldShowFunTitle()) {
            titleFun.setVisibility(VISIBLE);
        }
    }

    private boolean shouldShowFunTitle() {
        // Start of today
        Calendar cal = Calendar.getInstance();
        // Hour, minute and second are zeroed on the current time, which gives today's midnight to
        // the second in the default time zone.
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        long todayBegin = cal.getTimeInMillis();

        // True if the last share was not later than the start of today
        SharedPreferences spf = CacheConfig.getCommonPrefs();
        // A missing key defaults to todayBegin itself, so with no recorded share the result is
        // true. A share recorded yesterday at 20:00 also gives true, and one at 09:00 today gives
        // false.
        long lastShowTime = spf.getLong("key_last_share_time", todayBegin);

        return lastShowTime <= todayBegin;
    }

    @Override
    public void onClick(View v) {
        // The cast needs the Integer tag that the add methods set. The type is kept in a field, so
        // two taps within the 200 ms delay both report the later type.
        this.selectedType = (int) v.getTag();
        hide();
        if (handler != null) {
            handler.sendEmptyMessageDelayed(0, 200);
        }
    }

    /**
     * 分享条目点击事件
     *
     * @param listener 事件监听
     */
    public void setOnItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * 取消分享面板事件
     *
     * @param listener 事件监听
     */
    public void setOnHideClickListener(HideListener listener) {
        this.hideListener = listener;
    }

    /**
     * The callback is used only from the two click handlers, so it must be non-null by the time
     * either mode button is tapped.
     */
    public void showShareOptions(final ShareCallback callback) {
        if (shareImageLayout != null) {
            shareImageLayout.setVisibility(VISIBLE);
        }

        if (shareImageView != null) {
            shareImageView.setVisibility(VISIBLE);
            shareImageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    updateIcons(1);
                    callback.onSelect(1);
                }
            });
        }

        if (sharePostView != null) {
            sharePostView.setVisibility(VISIBLE);
            sharePostView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    updateIcons(2);
                    callback.onSelect(2);
                }
            });
        }

        if (titleLayout != null) {
            titleLayout.setVisibility(VISIBLE);
        }

        if (titleMain != null) {
            titleMain.setVisibility(VISIBLE);
            titleMain.setText("选择分享方式");
        }

        // 默认选择条目
        updateIcons(1);
        // The default selection above swaps the icons without calling the callback. Setting
        // initialized here stops updateTitle from replacing the fixed heading with the cached
        // title on later shows.
        initialized = true;
    }

    @SuppressLint("SwitchIntDef")
    private void updateIcons(int index) {
        // Index 1 marks the image button as selected and 2 marks the post button: the selected one
        // gets selectedIcon and hasIcon, and the other gets normalIcon and noIcon. Any other index
        // changes nothing.
        switch (index) {
            case 1:
                shareImageView.setBackground(selectedIcon);
                sharePostView.setBackground(normalIcon);
                shareImageView.setCompoundDrawables(hasIcon, null, null, null);
                sharePostView.setCompoundDrawables(noIcon, null, null, null);
                break;
            case 2:
                shareImageView.setBackground(normalIcon);
                sharePostView.setBackground(selectedIcon);
                shareImageView.setCompoundDrawables(noIcon, null, null, null);
                sharePostView.setCompoundDrawables(hasIcon, null, null, null);
                break;
            default:
                break;
        }
    }

    // 条目点击事件
    public interface ItemClickListener {
        void onItemClick(int type);
    }

    // 取消事件
    public interface HideListener {
        void onHide();
    }

    // 分享方式选择事件
    public interface ShareCallback {
        void onSelect(int index);
    }
}
