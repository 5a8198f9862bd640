/*
 * Draws one option row of a multi-option vote: a description, a percentage, a select icon, a
 * circle marker and a VoteViewCore fill bar. Colors and icon resources are chosen for day or night
 * once, at construction, so a theme change needs a new view. bindVote switches between a mode that
 * shows results (canVote true) and a mode that shows only the pick icon.
 */
package cn.galbelor.zuiyouLite.ui.postlist.weight;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import skin.core.ThemeManager;

import cn.galbelor.zuiyouLite.R;

public class PostVoteItem extends FrameLayout
{
    /**
     * The fill color for the user's own option. bindVote also uses it for any isSelf row,
     * including when percentages are hidden.
     */
    private int selfBgColor;
    private int itemBgColor;
    private int selfPercentColor, percentColor;
    private int hasSelectIcon, noSelectIcon, pickIcon;
    /**
     * The fill color for rows that are not the user's.
     */
    private int selectBgColor;

    private VoteViewCore voteCore;
    private View circleView;
    private ImageView selectIcon;
    private TextView descriptionText;
    private TextView percentText;

    public PostVoteItem(Context context)
    {
        this(context, null);
    }

    public PostVoteItem(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public PostVoteItem(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView()
    {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_post_vote_item, this);
        findViews();
        loadThemeResources();
    }

    private void findViews()
    {
        voteCore = (VoteViewCore) findViewById(R.id.vote_item_core);
        circleView = findViewById(R.id.vote_item_circle);
        selectIcon = (ImageView) findViewById(R.id.vote_item_select_icon);
        descriptionText = (TextView) findViewById(R.id.vote_item_description);
        percentText = (TextView) findViewById(R.id.vote_item_percent_text);
    }

    private void loadThemeResources()
    {
        selfBgColor = getResources().getColor(ThemeManager.getInstance().isNightMode() ? R.color.bg_vote_self_night : R.color.bg_vote_self);
        selectBgColor = getResources().getColor(ThemeManager.getInstance().isNightMode() ? R.color.bg_vote_select_night : R.color.bg_vote_select);
        itemBgColor = getResources().getColor(ThemeManager.getInstance().isNightMode() ? R.color.bg_vote_item_night : R.color.bg_vote_item);
        selfPercentColor = getResources().getColor(ThemeManager.getInstance().isNightMode() ? R.color.ct_vote_percent_self_night : R.color.ct_vote_percent_self);
        percentColor = getResources().getColor(ThemeManager.getInstance().isNightMode() ? R.color.ct_vote_percent_night : R.color.ct_vote_percent);
        hasSelectIcon = ThemeManager.getInstance().isNightMode() ? R.mipmap.icon_vote_has_select_night : R.mipmap.icon_vote_has_select;
        noSelectIcon = ThemeManager.getInstance().isNightMode() ? R.mipmap.icon_vote_no_select_night : R.mipmap.icon_vote_no_select;
        pickIcon = ThemeManager.getInstance().isNightMode() ? R.mipmap.icon_vote_select_night : R.mipmap.icon_vote_select;
    }

    /**
     * Example: canVote true, percent 0.456, isSelf true. The row shows "45%" in the self color,
     * shows the circle and the has-select icon, and fills to 0.456 with selfBgColor over
     * itemBgColor. With canVote false, the percentage and circle hide, the pick icon shows and the
     * fill is 0.
     */
    public void bindVote(boolean canVote, String description, float percent, boolean isSelf)
    {
        if (descriptionText != null) {
            descriptionText.setText(description);
        }

        if (percentText != null) {
            if (canVote) {
                // percent is a fraction, and (int) truncates: 0.999 shows "99%", not "100%".
                percentText.setText(String.format("%s%%", String.valueOf((int) (100 * percent))));
                percentText.setTextColor(isSelf ? selfPercentColor : percentColor);
                percentText.setVisibility(VISIBLE);
            } else {
                percentText.setVisibility(GONE);
            }
        }

        if (circleView != null) {
            circleView.setVisibility(canVote && isSelf ? VISIBLE : GONE);
        }

        if (selectIcon != null) {
            selectIcon.setImageResource(canVote ? (isSelf ? hasSelectIcon : noSelectIcon) : pickIcon);
        }

        if (voteCore != null) {
            // The fill is forced to 0 when percentages are hidden, so no result shows before
            // voting.
            float value = canVote ? percent : 0;
            voteCore.setProgress(value, isSelf ? selfBgColor : selectBgColor, itemBgColor);
        }
    }
}
