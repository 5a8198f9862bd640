/*
 * Backs the follower RecyclerView: one row per member, plus a bottom info row after the last
 * member in some states. updateMembers fills or extends the list. Follow-button clicks change a
 * member's followStatus through MemberActions, and a LiveEventBus subscription applies follow
 * changes broadcast from elsewhere; each of these paths ends in notifyDataSetChanged. The ready
 * flag links a follow change made in this list to the next updateMembers call, which is then
 * skipped once.
 */
package cn.galbelor.zuiyouLite.ui.user.follower;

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

import skin.base.res.core.SkinManager;

import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.account.AccountManager;
import cn.galbelor.zuiyouLite.data.member.MemberInfoBean;
import cn.galbelor.zuiyouLite.event.PostStatusEvent;
import cn.galbelor.zuiyouLite.ui.postlist.holder.BottomHolder;
import cn.galbelor.zuiyouLite.ui.user.MemberActions;
import cn.galbelor.zuiyouLite.ui.user.member.MemberActivity;
import cn.galbelor.zuiyouLite.widget.AvatarView;
import cn.galbelor.zuiyouLite.widget.image.ImageUrlBuilder;

import com.solvevio.liveeventbus.LiveEventBus;

import java.util.LinkedList;
import java.util.List;

public class FollowerListAdapter extends RecyclerView.Adapter{
    private FragmentActivity activity;
    private List<MemberInfoBean> members;
    /**
     * ended decides whether the bottom row is left out; ready is false between a follow-button
     * result and the next updateMembers call.
     */
    private boolean ended, ready;

    FollowerListAdapter(FragmentActivity activity){
        this.activity = activity;
        // The subscription uses the activity as its lifecycle owner, so it ends together with the
        // activity.
        observeFollowStatus();
        members = new LinkedList<>();
        ended = false;
        ready = true;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 101 marks the bottom info row after the last member
        if (viewType == 101) {
            return new BottomHolder(LayoutInflater.from(activity).inflate(R.layout.layout_list_bottom_info, parent, false));
        }
        return new FollowerViewHolder(LayoutInflater.from(activity).inflate(R.layout.layout_fans_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The bottom row only resets its holder. Every other position indexes members directly,
        // which relies on getItemViewType returning 101 only for the one position just past the
        // list.
        if (getItemViewType(position) == 101) {
            BottomHolder bottomHolder = (BottomHolder) holder;
            bottomHolder.reset();
        } else {
            MemberInfoBean member = members.get(position);
            FollowerViewHolder viewHolder = (FollowerViewHolder) holder;
            viewHolder.bind(member);

            // The current account's own row never shows a follow button. Other rows are made
            // visible here only for statuses 0 to 2, while bind hides the button for any other
            // status.
            if (AccountManager.getInstance().getMid() == member.id) {
                ((FollowerViewHolder) holder).followButton.setVisibility(View.GONE);
            } else if (member.followStatus >= 0 && member.followStatus <= 2) {
                ((FollowerViewHolder) holder).followButton.setVisibility(View.VISIBLE);
            }

            viewHolder.avatarView.setOnAvatarClickListener(new AvatarView.OnAvatarClickListener() {
                @Override
                public void onAvatarClick(Rect rect) {
                    MemberActivity.launch(activity, member, member.id);
                }
            });

            viewHolder.followButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // bind selects the button for statuses 1 and 2, so a selected button means the
                    // member is already followed and a click asks to unfollow; otherwise the click
                    // follows.
                    if (view.isSelected()) {
                        MemberActions.confirmUnfollow(activity, "follow_list", member.id, new MemberActions.StatusCallback() {
                            @Override
                            public void onResult(int status) {
                                // ready is cleared so the next updateMembers call returns without
                                // touching the list; the new status is stored on the shared bean
                                // before the redraw.
                                ready = false;
                                member.followStatus = status;
                                notifyDataSetChanged();
                            }
                        });
                    } else {
                        MemberActions.follow(activity, "follow_list", member.id, null, new MemberActions.StatusCallback() {
                            @Override
                            public void onResult(int status) {
                                ready = false;
                                member.followStatus = status;
                                notifyDataSetChanged();
                            }
                        });
                    }
                }
            });

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MemberActivity.launch(activity, member, member.id);
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Example: with 20 members and ended false, positions 0 to 19 are member rows and position
        // 20 is the bottom row; with ended true, every position is a member row.
        if(ended){
            return 0;
        }
        return position == members.size() ? 101 : 0;
    }

    @Override
    public int getItemCount() {
        // An empty list shows no rows at all, not even the bottom row. Otherwise the count is
        // members.size(), plus one for the bottom row unless ended is true.
        if(members == null || members.isEmpty()){
            return 0;
        }

        if (ended){
            return members.size();
        }
        return members.size() + 1;
    }

    boolean isReady(){
        return ready;
    }

    void updateMembers(List<MemberInfoBean> newMembers, boolean refresh, boolean end){
        // After a follow change made in this list, the next update is skipped once
        if (!ready){
            ready = true;
            return;
        }

        // A null or empty page changes nothing, not even ended, so an empty load-more result
        // leaves the bottom row as it was.
        if (newMembers == null || newMembers.isEmpty()){
            return;
        }

        if(members == null){
            members = new LinkedList<>();
        }

        // A refresh replaces the list; otherwise the new members are appended after the existing
        // ones.
        if (refresh){
            members.clear();
        }

        int start = members.size();
        members.addAll(newMembers);
        // ended takes the caller's third argument as is; the activity passes the server's more
        // flag on the first page, and more-and-non-empty on later pages.
        ended = end;

        notifyDataSetChanged();
    }

    private void observeFollowStatus(){
        LiveEventBus.get().with("member_follow_status_change", PostStatusEvent.class).observe(activity, new Observer<PostStatusEvent>() {
            @Override
            public void onChanged(PostStatusEvent event) {
                // Only the first member whose id equals the event's postId takes the event's type
                // as its new followStatus, and the list is redrawn only when such a match is
                // found.
                if (event == null || members == null){
                    return;
                }

                for (MemberInfoBean member : members){
                    if (event.postId == member.id){
                        member.followStatus = event.type;
                        notifyDataSetChanged();
                        break;
                    }
                }
            }
        });
    }

    private class FollowerViewHolder extends RecyclerView.ViewHolder{
        private AvatarView avatarView;
        private TextView nameView, followButton;

        FollowerViewHolder(View itemView) {
            super(itemView);
            avatarView = (AvatarView) itemView.findViewById(R.id.fans_item_avatar);
            nameView = (TextView) itemView.findViewById(R.id.fans_item_name);
            followButton = (TextView) itemView.findViewById(R.id.fans_follow_btn);
        }

        void bind(MemberInfoBean member){
            // The official flag is passed as true only when official equals 1.
            avatarView.bindKolInfo(ImageUrlBuilder.buildAvatar(member, false), member.kolInfo, member.official == 1);
            nameView.setText(member.nickName);

            Drawable genderDrawable = null;
            // Gender 0 gets no icon, 1 gets the male icon, and any other value gets the female
            // icon.
            if (member.gender == 0) {
                genderDrawable = null;
            } else {
                genderDrawable = activity.getResources().getDrawable(member.gender == 1 ? R.mipmap.icon_male : R.mipmap.icon_female);
            }

            if (genderDrawable != null) {
                // setCompoundDrawables draws nothing without bounds, so the bounds are set to the
                // drawable's minimum size; the tint comes from the current skin colour.
                genderDrawable.setBounds(0, 0, genderDrawable.getMinimumWidth(), genderDrawable.getMinimumHeight());
                genderDrawable.setColorFilter(SkinManager.getInstance().getColor(R.color.layer_cover_skin_model_icon),
                        PorterDuff.Mode.SRC_ATOP);
            }
            // Passing null clears an icon left by an earlier member when the holder is reused.
            nameView.setCompoundDrawables(null, null, genderDrawable, null);

            // Status 0 shows the follow text unselected; 1 and 2 show the followed and mutual
            // texts selected; any other value hides the button.
            switch (member.followStatus){
                case 0:
                    followButton.setSelected(false);
                    followButton.setText(activity.getResources().getText(R.string.pay_attention));
                    break;
                case 1:
                    followButton.setSelected(true);
                    followButton.setText(activity.getResources().getText(R.string.has_followed));
                    break;
                case 2:
                    followButton.setSelected(true);
                    followButton.setText(activity.getResources().getText(R.string.follow_each_other));
                    break;
                default:
                    followButton.setVisibility(View.GONE);
                    break;
            }
        }
    }
}
