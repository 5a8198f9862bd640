/*
 * Shows up to four vote rows inflated from a layout, fills them from a VoteInfoBean and passes
 * taps and long presses to a VoteItemListener. setVoteValue first runs calculatePercent, which
 * writes rounded shares back into the bean's items. It then hides every row, shows one row per
 * non-null item and stores that item's id at the same position in voteIds, where the click
 * handlers read it. Taps report only while a listener is set and the bean has no chosen voteItem.
 * Long presses reach the listener whether or not a vote was cast.
 */
package cn.galbelor.zuiyouLite.ui.postlist.weight;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.data.post.VoteInfoBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 投票View
 */

public class PostVoteView extends LinearLayout implements View.OnLongClickListener {

    /**
     * Rows and ids are matched by list position: row i shows voteItems.get(i) and reports
     * voteIds[i], so both arrays have four slots to match the four rows in the layout.
     */
    private PostVoteItem[] items;
    private String[] voteIds;
    private VoteItemListener listener;
    /**
     * Set again on each row bind from the bean's chosen voteItem; once true, taps on every row are
     * ignored.
     */
    private boolean voted;//投过票的标记

    public PostVoteView(Context context) {
        this(context, null);
    }

    public PostVoteView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PostVoteView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_vote_view, this);
        items = new PostVoteItem[4];
        voteIds = new String[4];
        items[0] = findViewById(R.id.vote_view_item_1);
        items[1] = findViewById(R.id.vote_view_item_2);
        items[2] = findViewById(R.id.vote_view_item_3);
        items[3] = findViewById(R.id.vote_view_item_4);
        // The four handlers differ only in the index they read; each checks the listener and the
        // voted flag when the tap happens, so a later setVoteValue or setItemClickListener takes
        // effect without rebinding.
        items[0].setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null && voteIds != null && !voted) {
                    listener.onVoteClick(voteIds[0]);
                }
            }
        });
        items[1].setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null && voteIds != null && !voted) {
                    listener.onVoteClick(voteIds[1]);
                }
            }
        });
        items[2].setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null && voteIds != null && !voted) {
                    listener.onVoteClick(voteIds[2]);
                }
            }
        });
        items[3].setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null && voteIds != null && !voted) {
                    listener.onVoteClick(voteIds[3]);
                }
            }
        });

        items[0].setOnLongClickListener(this);
        items[1].setOnLongClickListener(this);
        items[2].setOnLongClickListener(this);
        items[3].setOnLongClickListener(this);
    }

    @Override
    public boolean onLongClick(View v) {
        // Returning true consumes the long press only when someone receives it; with no listener
        // it is reported as unhandled.
        if (listener != null) {
            listener.onLongPress();
            return true;
        }
        return false;
    }

    public void setVoteValue(VoteInfoBean value) {
        // An absent or empty vote list hides the whole view, so a recycled view left over from an
        // earlier post shows nothing stale.
        if (value == null || value.voteItems == null || value.voteItems.isEmpty() ) {
            this.setVisibility(GONE);
            return;
        }
        if (items == null || items.length == 0) {
            this.setVisibility(GONE);
            return;
        }

        // Percentages must be written before the rows are bound, because bindVote reads
        // countPercent from each item.
        calculatePercent(value);
        this.setVisibility(VISIBLE);

        // Every row is hidden first so that a shorter list leaves no rows visible from an earlier
        // binding.
        for (PostVoteItem item : items) {
            item.setVisibility(GONE);
        }

        for (int i = 0; i < value.voteItems.size(); i++) {
            VoteInfoBean.VoteItem voteItem = value.voteItems.get(i);
            if (voteItem == null) {
                items[i].setVisibility(GONE);
                continue;
            }
            items[i].setVisibility(VISIBLE);
            // The bean's voteItem holds the id the user chose; it is the same for every row, so
            // each pass gives the same value.
            voted = value.voteItem != null;
            // The last argument marks the row whose id equals the chosen id; percentages are
            // forced to 0 when the total count is zero.
            items[i].bindVote(voted,
                    voteItem.voteName,
                    value.getAllItemCount() == 0 ? 0 : voteItem.countPercent,
                    voted && value.voteItem.equals(voteItem.voteId));
            voteIds[i] = voteItem.voteId;
        }
    }

    /**
     * 计算每个投票项的占比
     */
    private void calculatePercent(VoteInfoBean value) {
        // Shares are rounded to two decimals, and the last non-zero item takes whatever is left of
        // 1 so the shares add up to 1. Example with a total of 3 and counts 1, 1, 1: the first two
        // get 0.33 each and the last gets 1 - 0.66 = 0.34.
        if (value == null || value.voteItems == null || value.voteItems.isEmpty()) {
            return;
        }

        List<VoteInfoBean.VoteItem> shouldShowVoteItems = new ArrayList<>();

        for (VoteInfoBean.VoteItem voteItem : value.voteItems) {
            if (voteItem == null) continue;
            // Items with no votes, or every item when the total is zero, get a share of 0 and are
            // kept out of the list, so the remainder goes to the last item that has votes.
            if (value.getAllItemCount() == 0 || voteItem.voteCount == 0) {
                voteItem.countPercent = 0;
            } else {
                shouldShowVoteItems.add(voteItem);
            }
        }

        if (shouldShowVoteItems.isEmpty()) {
            return;
        }

        float countPercent = 0;

        for (int i = 0; i < shouldShowVoteItems.size(); i++) {
            VoteInfoBean.VoteItem item = shouldShowVoteItems.get(i);
            if (i == shouldShowVoteItems.size() - 1) {
                // The remainder is rounded again because subtracting floats can leave digits past
                // two decimals.
                item.countPercent = 1 - countPercent;
                item.countPercent = ((float) Math.round(item.countPercent * 100)) / 100;
                break;
            }

            item.countPercent = (value.getAllItemCount() == 0 ? 0 : (((float) (item.voteCount)) / value.getAllItemCount()));
            item.countPercent = ((float) Math.round(item.countPercent * 100)) / 100;
            countPercent += item.countPercent;
        }
    }

    /**
     * 点击监听
     */
    public interface VoteItemListener {
        void onVoteClick(String voteId);

        void onLongPress();
    }

    public void setItemClickListener(VoteItemListener listener) {
        this.listener = listener;
    }
}
