/*
 * Shows a list of members in a RecyclerView, each row with avatar, nickname and a gender icon.
 * Tapping a row opens that member's page, and tapping the row's inner click view passes the member
 * id to the OnItemRemoveListener. The host fills the list through setData and can then drop a row
 * with removeItem, whose return value is the number of rows left. Rows are kept in a LinkedList
 * owned by the adapter.
 */
package cn.galbelor.zuiyouLite.ui.user.block;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.data.member.MemberInfoBean;
import cn.galbelor.zuiyouLite.ui.user.member.MemberActivity;
import cn.galbelor.zuiyouLite.widget.image.ImageUrlBuilder;
import cn.galbelor.zuiyouLite.widget.image.WebImageView;

import java.util.LinkedList;
import java.util.List;

public class BlockUserAdapter extends RecyclerView.Adapter {

    private Activity activity;
    /**
     * Created empty in the constructor; since it is a LinkedList, each get(position) walks the
     * list from an end.
     */
    private List<MemberInfoBean> items;
    private OnItemRemoveListener removeListener;

    BlockUserAdapter(Activity activity) {
        this.activity = activity;
        items = new LinkedList<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new UserViewHolder(LayoutInflater.from(activity).inflate(R.layout.layout_block_user_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // The member is captured per bind, so the click opens the member shown in this row,
        // passing both the bean and its id.
        final MemberInfoBean member = items.get(position);
        ((UserViewHolder) holder).bind(member);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MemberActivity.launch(activity, member, member.id);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * A null or empty list returns before anything else, so even with refresh true the old rows
     * stay on screen. For example, refreshing to zero results keeps the previous page visible.
     * Otherwise refresh clears the old rows, then the new ones are appended.
     */
    void setData(List<MemberInfoBean> list, boolean refresh) {
        if (list == null || list.isEmpty()) {
            return;
        }

        if (items == null) {
            items = new LinkedList<>();
        }

        if (refresh) {
            items.clear();
        }

        items.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Removes only the first row whose id matches and animates that single position. It returns
     * the rows left: 0 if the list was already empty, and the unchanged size if no id matched.
     */
    int removeItem(long id) {
        if (items == null || items.isEmpty()) {
            return 0;
        }

        for (int idx = 0; idx < items.size(); ++idx) {
            if (items.get(idx).id == id) {
                items.remove(idx);
                notifyItemRemoved(idx);
                // Stopping here is needed because removal shifts later indexes down, so continuing
                // would skip the next row.
                break;
            }
        }

        return items.size();
    }

    void setOnItemRemoveListener(OnItemRemoveListener listener) {
        this.removeListener = listener;
    }

    private class UserViewHolder extends RecyclerView.ViewHolder {

        private WebImageView avatarView;
        private TextView nameView;
        private View clickView;

        UserViewHolder(View itemView) {
            super(itemView);

            avatarView = (WebImageView) itemView.findViewById(R.id.block_user_item_avatar);
            nameView = (TextView) itemView.findViewById(R.id.block_user_item_name);
            clickView = itemView.findViewById(R.id.block_user_item_click);
        }

        /**
         * Gender 1 gets the male icon, any other non-zero value the female icon, and 0 none.
         */
        void bind(final MemberInfoBean member) {
            avatarView.setWebImage(ImageUrlBuilder.buildAvatar(member.id, member.avatarId));
            nameView.setText(member.nickName);
            Drawable drawable = null;

            if (member.gender != 0) {
                drawable = activity.getResources().getDrawable(member.gender == 1 ? R.mipmap.icon_male : R.mipmap.icon_female);
            }

            if (drawable != null) {
                // setCompoundDrawables draws nothing without bounds, so the icon's own minimum
                // size is set first.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            }

            // Passing null when there is no icon clears an icon left in a recycled holder by an
            // earlier member.
            nameView.setCompoundDrawables(null, null, drawable, null);
            clickView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at click time, so one set after binding still receives
                    // the id.
                    if (removeListener != null) {
                        removeListener.onRemove(member.id);
                    }
                }
            });
        }
    }

    interface OnItemRemoveListener {
        void onRemove(long memberId);
    }
}
