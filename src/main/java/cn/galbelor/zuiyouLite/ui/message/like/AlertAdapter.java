/*
 * Shows alert rows plus, while more pages may come, one footer row after them. setData replaces
 * the rows and appendData adds new ones, skipping any whose id is already listed. Both then drop
 * unsupported types before notifying the view, and both set hasNoMore, which decides whether the
 * footer exists. updateFollowStatus edits matching rows in place and refreshes only those
 * positions.
 */
package cn.galbelor.zuiyouLite.ui.message.like;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.data.AlertDataBean;
import cn.galbelor.zuiyouLite.ui.message.holder.AlertViewHolder;
import cn.galbelor.zuiyouLite.ui.postlist.holder.BottomHolder;

import java.util.LinkedList;
import java.util.List;

public class AlertAdapter extends RecyclerView.Adapter {

    private List<AlertDataBean> alerts = new LinkedList<>();

    /**
     * While false and at least one alert is held, the adapter reports one extra footer row at the
     * end.
     */
    private boolean hasNoMore;

    private Activity activity;

    AlertAdapter(Activity activity) {
        this.activity = activity;
        this.hasNoMore = false;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 0 is the footer; every other position is an alert row.
        if (viewType == 0) {
            View view = LayoutInflater.from(activity).inflate(R.layout.layout_list_bottom_info, parent, false);
            return new BottomHolder(view);
        }
        return new AlertViewHolder(LayoutInflater.from(activity).inflate(R.layout.layout_alert_view_holder, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == 0) {
            ((BottomHolder) holder).reset();
            return;
        }
        AlertDataBean alertDataBean = alerts.get(position);
        ((AlertViewHolder) holder).bind(alertDataBean);
    }

    @Override
    public int getItemViewType(int position) {
        // Only position alerts.size() is the footer, and only while more may come. With 5 alerts
        // and hasNoMore false, positions 0 to 4 give 1 and position 5 gives 0.
        return (hasNoMore || position != alerts.size()) ? 1 : 0;
    }

    @Override
    public int getItemCount() {
        // An empty list shows no footer at all, even when more data may come.
        if (null == alerts || alerts.isEmpty()) return 0;
        return hasNoMore ? alerts.size() : (alerts.size() + 1);
    }

    void setData(List<AlertDataBean> alertDataBeanList, boolean noMore) {
        // Null or empty input leaves the current rows and hasNoMore untouched.
        if (alertDataBeanList == null || alertDataBeanList.isEmpty()) return;

        if (alerts == null) alerts = new LinkedList<>();

        alerts.clear();
        alerts.addAll(alertDataBeanList);
        hasNoMore = noMore;

        // Filtering runs before the notify, so the view only ever counts supported rows.
        filterSupportedTypes();
        notifyDataSetChanged();
    }

    void appendData(List<AlertDataBean> alertDataBeanList, boolean noMore) {
        if (alertDataBeanList == null || alertDataBeanList.isEmpty()) {
            // 如果没有更多数据，直接更新bottomHolder，不做其他更新
            int oldCount = getItemCount();
            hasNoMore = noMore;
            // Only the footer changes here. With 10 alerts and hasNoMore false, oldCount is 11;
            // with noMore true this removes range (10, 1) and inserts range (10, 0).
            notifyItemRangeRemoved(alerts.size(), oldCount - alerts.size());
            notifyItemRangeInserted(alerts.size(), getItemCount() - alerts.size());
            return;
        }

        if (alerts == null) alerts = new LinkedList<>();

        List<AlertDataBean> removedRepeatData = new LinkedList<>();
        for (AlertDataBean newAlert : alertDataBeanList) {
            // New items with an empty id are never treated as repeats, so they are always
            // appended.
            if (TextUtils.isEmpty(newAlert.id)) continue;
            for (AlertDataBean oldAlert : alerts) {
                if (newAlert.id.equals(oldAlert.id)) {
                    removedRepeatData.add(newAlert);
                    break;
                }
            }
        }

        // This removes the repeats from the caller's own list.
        alertDataBeanList.removeAll(removedRepeatData);

        // Taken before adding so the insert starts at the first appended row.
        int oldLen = alerts.size();
        int oldCount = getItemCount();
        alerts.addAll(alertDataBeanList);
        hasNoMore = noMore;

        // Older rows already passed this filter when they were added, so only appended rows can
        // drop out, and oldLen still marks where the new rows start.
        filterSupportedTypes();

        // The old footer (if any) goes, and the rows kept after filtering plus the new footer (if
        // any) come in after the older rows.
        notifyItemRangeRemoved(oldLen, oldCount - oldLen);
        // With 10 old rows and a footer, oldCount is 11. If 4 arrive, 1 is a repeat and 1 is
        // unsupported, 12 alerts remain with noMore false, so the count is 13: remove (10, 1),
        // then insert (10, 3).
        notifyItemRangeInserted(oldLen, getItemCount() - oldLen);
    }

    /**
     * 筛选为客户端支持的消息类型。
     * 支持的有"attention","post","rev"。
     */
    private void filterSupportedTypes() {
        // Removed rows are gathered first and taken out after the loop, so the list is never
        // changed while it is being iterated.
        if (null == alerts || alerts.isEmpty()) return;

        List<AlertDataBean> removed = new LinkedList<>();
        for (AlertDataBean alertDataBean : alerts) {
            if (TextUtils.equals(alertDataBean.type, "attention")
                    || TextUtils.equals(alertDataBean.type, "post")
                    || TextUtils.equals(alertDataBean.type, "rev")) {
                continue;
            }

            removed.add(alertDataBean);
        }

        if (removed.isEmpty()) return;

        alerts.removeAll(removed);
    }

    /**
     * Only "attention" rows for this member change. Index i is also the adapter position, because
     * the footer can only come last.
     */
    void updateFollowStatus(long memberId, int followStatus) {
        if (null == alerts || alerts.isEmpty()) return;
        for (int i = 0; i < alerts.size(); i++) {
            AlertDataBean alertDataBean = alerts.get(i);
            if (null == alertDataBean.member) continue;
            if (alertDataBean.member.id != memberId) continue;
            if (!TextUtils.equals(alertDataBean.type, "attention")) continue;

            alertDataBean.member.followStatus = followStatus;
            notifyItemChanged(i);
        }
    }
}
