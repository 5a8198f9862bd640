/*
 * Supplies member rows, plus an optional trailing footer, to the fans RecyclerView.
 * ActivityFansList passes pages in through updateMembers, which also records whether more pages
 * exist. That flag decides whether getItemCount and getItemViewType add the footer. Each member
 * row shows an avatar, a name, a gender icon and a follow button. Follow clicks go through
 * MemberActions and write the new status back into that row's MemberInfoBean. Follow changes made
 * elsewhere arrive over LiveEventBus, tied to the activity's lifecycle, and are applied to the
 * matching member.
 */
package cn.galbelor.zuiyouLite.ui.user.fans;

import android.arch.lifecycle.Observer;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.account.AccountManager;
import cn.galbelor.zuiyouLite.data.member.MemberInfoBean;
import cn.galbelor.zuiyouLite.event.PostStatusEvent;
import cn.galbelor.zuiyouLite.ui.postlist.holder.BottomHolder;
import cn.galbelor.zuiyouLite.ui.user.MemberActions;
import cn.galbelor.zuiyouLite.ui.user.member.MemberActivity;
import cn.galbelor.zuiyouLite.widget.AvatarView;
import cn.galbelor.zuiyouLite.widget.image.ImageUrlBuilder;

import java.util.LinkedList;
import java.util.List;

public class FansListAdapter extends RecyclerView.Adapter {
    private FragmentActivity activity;
    private List<MemberInfoBean> members;
    private boolean noMore;

    FansListAdapter(FragmentActivity activity) {
        this.activity = activity;
        observeFollowStatus();
        members = new LinkedList<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // 101 is the footer type returned by getItemViewType; every other type gets a member row.
        if (viewType == 101) {
            return new BottomHolder(LayoutInflater.from(activity)
                    .inflate(R.layout.layout_list_bottom_info, viewGroup, false));
        }

        return new FansViewHolder(LayoutInflater.from(activity)
                .inflate(R.layout.layout_fans_list_item, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (getItemViewType(position) == 101) {
            ((BottomHolder)viewHolder).reset();
            return;
        }

        // Listeners are replaced on every bind, so a recycled holder always acts on the member it
        // currently shows.
        final MemberInfoBean member = members.get(position);

        FansViewHolder holder = (FansViewHolder)viewHolder;
        holder.bind(member);

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MemberActivity.launch(activity, member, member.id);
            }
        });

        // This runs after bind, because bind can only hide the button, never show it again.
        // Setting visibility on every bind resets recycled holders. The button is hidden on the
        // signed-in user's own row and for any status outside 0 to 2.
        if (AccountManager.getInstance().getMid() == member.id || member.followStatus < 0 || member.followStatus > 2) {
            holder.followButton.setVisibility(View.GONE);
        } else {
            holder.followButton.setVisibility(View.VISIBLE);
        }

        holder.avatarView.setOnAvatarClickListener(new AvatarView.OnAvatarClickListener() {
            @Override
            public void onAvatarClick(Rect rect) {
                MemberActivity.launch(activity, member, member.id);
            }
        });

        holder.followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selected means bind saw status 1 or 2, an existing follow, so a click asks to
                // confirm unfollowing; otherwise the click follows. Either result is written into
                // the bean and the whole list is redrawn.
                if (v.isSelected()) {
                    MemberActions.confirmUnfollow(activity, "follow_list", member.id, new MemberActions.StatusCallback() {
                        @Override
                        public void onResult(int newStatus) {
                            member.followStatus = newStatus;
                            notifyDataSetChanged();
                        }
                    });
                } else {
                    MemberActions.follow(activity, "follow_list", member.id, null, new MemberActions.StatusCallback() {
                        @Override
                        public void onResult(int newStatus) {
                            member.followStatus = newStatus;
                            notifyDataSetChanged();
                        }
                    });
                }
            }
        });
    }

    @Override
    public int getItemViewType(int position) {

        if (noMore) {
            return 0;
        }

        // 101 marks the trailing list-bottom info item
        return position == members.size() ? 101 : 0;
    }

    @Override
    public int getItemCount() {
        // An empty list shows nothing, not even the footer. With 20 members and noMore false there
        // are 21 items and position 20 is the footer; with noMore true there are 20.
        if (members == null || members.isEmpty()) {
            return 0;
        }

        return noMore ? members.size() : members.size() + 1;
    }

    void updateMembers(List<MemberInfoBean> list, boolean refresh, boolean noMore) {
        // A null or empty page returns before noMore is stored, so the rows and the footer flag
        // stay as they were.
        if (list == null || list.isEmpty()) {
            return;
        }

        if (members == null) {
            members = new LinkedList<>();
        }

        // refresh clears the current rows so a first page replaces them; otherwise the page is
        // appended.
        if (refresh) {
            members.clear();
        }

        int from = members.size();
        members.addAll(list);

        this.noMore = noMore;

        notifyDataSetChanged();
    }

    private void observeFollowStatus() {
        com.solvevio.liveeventbus.LiveEventBus.get().with("member_follow_status_change",
                PostStatusEvent.class).observe(activity, new Observer<PostStatusEvent>() {
            @Override
            public void onChanged(PostStatusEvent postStatusEvent) {

                // members is null until the constructor line after observeFollowStatus runs, which
                // this check covers. The event's postId is compared with member ids and its type
                // becomes the new follow status. Only the first match is updated.
                if (postStatusEvent == null || members == null) {
                    return;
                }

                for (MemberInfoBean bean : members) {
                    if (postStatusEvent.postId == bean.id) {
                        bean.followStatus = postStatusEvent.type;
                        notifyDataSetChanged();
                        break;
                    }
                }
            }
        });
    }

    private class FansViewHolder extends RecyclerView.ViewHolder {

        private AvatarView avatarView;
        private TextView nameView;
        private TextView followButton;

        FansViewHolder(View itemView) {
            super(itemView);

            avatarView = itemView.findViewById(R.id.fans_item_avatar);
            nameView = itemView.findViewById(R.id.fans_item_name);
            followButton = itemView.findViewById(R.id.fans_follow_btn);
        }

        void bind(MemberInfoBean member) {
            avatarView.bindKolInfo(ImageUrlBuilder.buildAvatar(member, false), member.kolInfo, member.official == 1);
            nameView.setText(member.nickName);

            Drawable drawable = null;
            // Gender 1 picks the male icon, any other non-zero value picks the female icon, and 0
            // shows no icon.
            if (member.gender != 0) {
                drawable = activity.getResources().getDrawable(member.gender == 1 ?
                        R.mipmap.icon_male : R.mipmap.icon_female);
            }
            if (null != drawable) {
                // setCompoundDrawables draws using the drawable's own bounds, so they are set to
                // its minimum size first. The tint comes from the current skin colour.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                drawable.setColorFilter(skin.base.res.core.SkinManager.getInstance().getColor(R.color.layer_cover_skin_model_icon), PorterDuff.Mode.SRC_ATOP);
            }
            nameView.setCompoundDrawables(null, null, drawable, null);

            // Status 0 leaves the button unselected. Statuses 1 and 2 select it, each with its own
            // text. The click handler reads this selected state to choose between unfollow and
            // follow.
            switch (member.followStatus) {
                case 0:
                    followButton.setSelected(false);
                    followButton.setText(activity.getResources().getText(R.string.pay_attention));
                    break;
                case 2:
                    followButton.setSelected(true);
                    followButton.setText(activity.getResources().getText(R.string.follow_each_other));
                    break;
                case 1:
                    followButton.setSelected(true);
                    followButton.setText(activity.getResources().getText(R.string.has_followed));
                    break;
                default:
                    followButton.setVisibility(View.GONE);
            }
        }
    }
}
