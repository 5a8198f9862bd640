/*
 * Feeds a RecyclerView with user search results, plus at most one extra row after them. That row
 * is a clear row when showClearItem is set; otherwise it is a bottom footer, shown only once
 * hasMore is false. getItemCount and getItemViewType must agree on this layout: every position
 * below memberList.size() is a user row, and the position equal to it is the extra row. setMembers
 * replaces the list and sets both flags, while appendMembers adds a page and updates hasMore; both
 * rebind everything with notifyDataSetChanged. Row taps go to an optional UserActionListener.
 */
package cn.galbelor.zuiyouLite.ui.follow.search.user;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import skin.base.res.core.SkinManager;
import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.data.member.MemberInfoBean;
import cn.galbelor.zuiyouLite.ui.postlist.holder.BottomHolder;
import cn.galbelor.zuiyouLite.widget.AvatarView;
import cn.galbelor.zuiyouLite.widget.image.ImageUrlBuilder;

import java.util.LinkedList;
import java.util.List;

public class SearchUserAdapter extends RecyclerView.Adapter{

    /**
     * Row tap callbacks. The adapter checks for null before each call, so with no listener set,
     * taps are simply ignored.
     */
    interface UserActionListener {

        void onUserClick(MemberInfoBean member);

        void onClearClick();
    }

    private Activity activity;
    private List<MemberInfoBean> memberList;
    private UserActionListener listener;

    /**
     * When set, this takes priority over hasMore in choosing the extra row, so no footer is shown
     * while the clear row is enabled.
     */
    private boolean showClearItem;
    private boolean hasMore;

    SearchUserAdapter(Activity activity) {
        this.activity = activity;
        this.memberList = new LinkedList<>();
        // Starts true, so a new empty adapter reports zero rows and shows no footer until a page
        // reports that nothing more can be loaded.
        hasMore = true;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // These view type numbers must match getItemViewType: 1 is the clear row, 2 is the bottom
        // footer, and anything else becomes a user row.
        switch (viewType) {
            case 1:
                return new ClearViewHolder(LayoutInflater.from(activity).inflate(R.layout.layout_search_clear_item, parent, false));
            case 2:
                return new BottomHolder(LayoutInflater.from(activity).inflate(R.layout.layout_list_bottom_info, parent, false));
            default:
                return new UserViewHolder(LayoutInflater.from(activity).inflate(R.layout.layout_search_user_item, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case 1:
                // The listener field is read at tap time, so a listener set after binding still
                // receives the click.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onClearClick();
                        }
                    }
                });
                break;
            case 2:
                ((BottomHolder) holder).setRootColor(SkinManager.getInstance().getColor(R.color.CB));
                break;
            case 0:
                final MemberInfoBean member = memberList.get(position);
                // Only the final user row hides its divider. With 3 members, position 2 is last
                // even when a clear or footer row follows it.
                boolean last = position == memberList.size() - 1;
                ((UserViewHolder) holder).bind(member, last);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onUserClick(member);
                        }
                    }
                });
                break;
            default:
                break;
        }
    }

    @Override
    public int getItemCount() {
        if (memberList == null) {
            return 0;
        }

        // With 5 members: 6 rows with the clear row, 5 rows while more pages can load, and 6 rows
        // once the footer is shown.
        if (showClearItem) {
            return memberList.size() + 1;
        } else {
            return hasMore ? memberList.size() : memberList.size() + 1;
        }
    }

    // 0: user row, 1: clear row after the users, 2: footer once nothing more can be loaded
    @Override
    public int getItemViewType(int position) {
        if (showClearItem) {
            return position == memberList.size() ? 1 : 0;
        } else {
            if (hasMore) {
                return 0;
            } else {
                return position == memberList.size() ? 2 : 0;
            }
        }
    }

    /**
     * A null or empty page still stores hasMore and refreshes the list. This is how the footer
     * appears when the final request returns nothing. showClearItem is left unchanged.
     */
    void appendMembers(List<MemberInfoBean> members, boolean hasMore) {
        if (members == null || members.isEmpty()) {
            this.hasMore = hasMore;
            notifyDataSetChanged();
            return;
        }

        if (memberList == null) {
            memberList = new LinkedList<>();
        }

        memberList.addAll(members);
        this.hasMore = hasMore;
        notifyDataSetChanged();
    }

    /**
     * Null or empty input returns before any state changes, so the old list, both flags and the
     * display stay as they were. Use clearMembers to empty the list.
     */
    void setMembers(List<MemberInfoBean> members, boolean showClearItem, boolean hasMore) {
        if (members == null || members.isEmpty()) {
            return;
        }

        if (memberList == null) {
            memberList = new LinkedList<>();
        }

        this.showClearItem = showClearItem;
        this.hasMore = hasMore;
        memberList.clear();
        memberList.addAll(members);
        notifyDataSetChanged();
    }

    /**
     * Leaves showClearItem and hasMore unchanged. With the clear row enabled, the count drops to 1
     * and only that row remains.
     */
    void clearMembers() {
        if (memberList == null || memberList.isEmpty()) {
            return;
        }

        memberList.clear();
        notifyDataSetChanged();
    }

    void setUserActionListener(UserActionListener listener) {
        this.listener = listener;
    }

    private class UserViewHolder extends RecyclerView.ViewHolder {

        private AvatarView avatarView;
        private TextView nameView;
        private TextView idView;
        private View divider;

        UserViewHolder(View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.search_user_avatar_view);
            nameView = itemView.findViewById(R.id.search_user_name);
            idView = itemView.findViewById(R.id.search_user_id);
            divider = itemView.findViewById(R.id.search_user_line);
        }

        void bind(MemberInfoBean member, boolean isLast) {



            // The avatar URL is built from the member, and official == 1 is passed as the avatar's
            // official flag alongside kolInfo.
            avatarView.bindKolInfo(ImageUrlBuilder.buildAvatar(member, false),member.kolInfo, member.official == 1);
            nameView.setText(member.nickName);

            Drawable genderIcon = null;
            // Gender 0 gets no icon, 1 the male icon, and any other nonzero value the female icon.
            if (member.gender != 0) {
                            genderIcon = activity.getResources().getDrawable(member.gender == 1 ?
                            R.mipmap.icon_male : R.mipmap.icon_female);
            }

            if(genderIcon!=null) {
                // The icon is tinted with the current skin colour. Bounds must be set because
                // setCompoundDrawables, unlike its WithIntrinsicBounds variant, uses the
                // drawable's own bounds.
                genderIcon.setColorFilter(SkinManager.getInstance().getColor(R.color.layer_cover_skin_model_icon), PorterDuff.Mode.SRC_ATOP);
                genderIcon.setBounds(0, 0, genderIcon.getMinimumWidth(), genderIcon.getMinimumHeight());
            }
            // Passing null here removes the icon a recycled holder kept from an earlier member.
            nameView.setCompoundDrawables(null, null, genderIcon, null);
            // A pyID of 0 hides the id line. Setting the visibility in both branches keeps
            // recycled holders correct.
            if (member.pyID != 0) {
                String pyIDStr = "皮友号：" + String.valueOf(member.pyID);
                idView.setVisibility(View.VISIBLE);
                idView.setText(pyIDStr);
            } else {
                idView.setVisibility(View.GONE);
            }

            divider.setVisibility(isLast ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Has no views of its own to bind; its click handler is attached in onBindViewHolder.
     */
    private class ClearViewHolder extends RecyclerView.ViewHolder {
        ClearViewHolder(View itemView) {
            super(itemView);
        }
    }
}
