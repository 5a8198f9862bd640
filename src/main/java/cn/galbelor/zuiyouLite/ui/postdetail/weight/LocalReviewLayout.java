/*
 * Renders a preview under a comment: one sub-comment line taken from localReview, and a
 * total-count line taken from the size of reviewIdList. setSubReview decides visibility, then
 * builds the text in steps. buildContentSpan joins nickname, separator, media tag and content.
 * setNicknameLink makes the nickname open the member page, and setRoleIcon puts a role badge over
 * the space after the nickname. The whole layout is hidden when there is neither an id list nor a
 * local review.
 */
package cn.galbelor.zuiyouLite.ui.postdetail.weight;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import skin.base.res.core.SkinManager;

import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.data.CommentBean;
import cn.galbelor.zuiyouLite.ui.user.member.MemberActivity;

public class LocalReviewLayout extends LinearLayout {

    private TextView contentView, infoView;

    public LocalReviewLayout(Context context) {
        this(context, null);
    }

    public LocalReviewLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LocalReviewLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_local_review_layout, this);
        contentView = findViewById(R.id.local_review_content);
        infoView = findViewById(R.id.local_review_info);
    }

    public void setSubReview(CommentBean comment) {
        // A null contentView or a null comment hides the whole layout.
        if (contentView == null || comment == null) {
            setVisibility(GONE);
            return;
        }
        if ((comment.reviewIdList == null || comment.reviewIdList.isEmpty())
                && comment.localReview == null) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);

        // 设置底部评论总数
        int subCount = comment.reviewIdList == null ? 0 : comment.reviewIdList.size();
        // The count line depends only on reviewIdList; with ids but no localReview, the count is
        // shown and the content line is hidden. Example: three ids put 3 into the count text.
        if (subCount <= 0) {
            infoView.setVisibility(GONE);
        } else {
            infoView.setVisibility(VISIBLE);
            infoView.setText(String.format("查看全部%s条评论 >", String.valueOf(subCount)));
        }
        // 设置评论区内容
        CommentBean sub = comment.localReview;
        if (sub == null) {
            contentView.setVisibility(GONE);
            return;
        }
        contentView.setVisibility(VISIBLE);
        // The span offsets assume the text built here starts with the nickname followed by a
        // space.
        SpannableString s = buildContentSpan(sub);
        setNicknameLink(s, comment.localReview.nickName, comment.localReview.mid);
        // Example: nickName "Amy" gives the text "Amy ：…"; the link covers 0–3 and the badge
        // covers the space at 3–4. With an empty nickname nickLen is 0, so the badge covers the
        // single-space placeholder and no link is set.
        int nickLen = TextUtils.isEmpty(sub.nickName) ? 0 : sub.nickName.length();
        setRoleIcon(s, sub.reviewerType, nickLen, nickLen + 1);
        contentView.setText(s);
    }

    private SpannableString buildContentSpan(CommentBean sub) {
        // 构造内容
        if (sub == null) return null;
        // An empty nickname becomes one space, so the text still holds a character for the role
        // badge.
        String nick = (TextUtils.isEmpty(sub.nickName) ? " " : sub.nickName) + " ：";
        String prefix = "";
        // At most one media tag is added, checked in this order: videos, images, audio.
        if (sub.commentVideos != null && !sub.commentVideos.isEmpty()) {
            prefix = "[视频]";
        } else if (sub.serverImages != null && !sub.serverImages.isEmpty()) {
            prefix = "[图片]";
        } else if (sub.audio != null) {
            prefix = "[语音]";
        }

        return new SpannableString(nick + prefix + sub.reviewContent);
    }

    private void setNicknameLink(SpannableString s, String nickName, long memberId) {
        if (TextUtils.isEmpty(nickName)) return;
        // 设置昵称点击
        ClickableSpan span = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // memberId is captured per span, so the nickname opens that reviewer's member
                // page.
                MemberActivity.launch(getContext(), null, memberId);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Draws the nickname in a fixed color resource with no underline or shadow,
                // replacing the default link style.
                ds.setColor(getContext().getResources().getColor(R.color.color_427eb3));
                ds.setUnderlineText(false);
                ds.clearShadowLayer();
            }
        };
        s.setSpan(span, 0, nickName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    // type：1 楼主，2 官方
    private void setRoleIcon(SpannableString s, int type, int start, int end) {
        Drawable drawable;
        // Types other than 1 and 2 return without a badge; the bounds set below give the ImageSpan
        // the drawable's minimum size to measure and draw.
        switch (type) {
            case 1:
                drawable = getContext().getResources().getDrawable(R.drawable.icon_role_louzhu);
                if (drawable != null) {
                    // SRC_ATOP tints the badge with the skin's icon color.
                    drawable.setColorFilter(SkinManager.getInstance().getColor(R.color.layer_cover_skin_model_icon), PorterDuff.Mode.SRC_ATOP);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                }
                break;
            case 2:
                drawable = getContext().getResources().getDrawable(R.drawable.icon_role_guanfang);
                if (drawable != null) {
                    drawable.setColorFilter(SkinManager.getInstance().getColor(R.color.layer_cover_skin_model_icon), PorterDuff.Mode.SRC_ATOP);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                }
                break;
            default:
                return;
        }
        s.setSpan(new ImageSpan(drawable, DynamicDrawableSpan.ALIGN_BASELINE), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
