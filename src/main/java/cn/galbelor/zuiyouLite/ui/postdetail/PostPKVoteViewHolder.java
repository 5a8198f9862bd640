/*
 * Binds a two-sided PK vote view in a list row and runs a vote through a phone-bind check, an
 * optional one-time confirmation dialog and an optimistic local update. castVote raises the chosen
 * side's count, records the voter and redraws before the request returns. A confirmed success
 * adopts the server's vote info, broadcasts it on the event bus and saves the post to history,
 * while a failure rolls the local changes back. The view's selected state serves as the lock that
 * stops a second vote while one is pending.
 */
package cn.galbelor.zuiyouLite.ui.postdetail;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.common.cache.CacheConfig;
import cn.galbelor.zuiyouLite.data.post.PostDataBean;
import cn.galbelor.zuiyouLite.data.post.VoteInfoBean;
import cn.galbelor.zuiyouLite.database.PostHistory;
import cn.galbelor.zuiyouLite.event.VoteInfoUpdateEvent;
import cn.galbelor.zuiyouLite.ui.auth.CertifyChecker;
import cn.galbelor.zuiyouLite.ui.postlist.holder.HolderCreator;
import cn.galbelor.zuiyouLite.ui.postlist.holder.PostOperator;
import cn.galbelor.zuiyouLite.ui.postlist.weight.PostPkVoteView;
import cn.galbelor.zuiyouLite.widget.popup.ConfirmDialog;

import com.solvevio.liveeventbus.LiveEventBus;

public class PostPKVoteViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.pk_vote_view)
    PostPkVoteView pkVoteView;

    @BindView(R.id.iv_vote_red_add_one)
    View ivRedAddOne;

    /**
     * Binding in the constructor sets both fields before bindPkVote runs.
     */
    public PostPKVoteViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    /**
     * Draws the stored vote info, then installs a listener that lets a vote through only when the
     * phone-bind check passes. The listener is replaced on each bind, so it refers to this row's
     * current post.
     */
    public void bindPkVote(final PostDataBean postData, final HolderCreator.PostFromType fromType) {

        final VoteInfoBean voteInfo = postData.voteInfo;
        pkVoteView.bindVote(voteInfo, false);

        pkVoteView.setOnPkVoteClickListener(new PostPkVoteView.OnVoteClickListener() {
            @Override
            public void onVote(String voteId) {

                // The row's context is cast to FragmentActivity, so the holder needs an activity
                // context.
                if (CertifyChecker.checkPhoneBind((FragmentActivity) itemView.getContext(), HolderCreator.getFromTabName(fromType), 5)) {
                    showVoteHint(voteId, voteInfo, postData, fromType);
                }
            }
        });

    }

    /**
     * The dialog appears while the key_post_pk_vote_hint preference is true, which is its default.
     * Either button turns it off so later votes go straight to castVote, but only the confirm
     * button casts this vote.
     */
    private void showVoteHint(final String voteId, final VoteInfoBean voteInfo, final PostDataBean postData, final HolderCreator.PostFromType fromType) {

        if (CacheConfig.getCommonPrefs().getBoolean("key_post_pk_vote_hint", true)) {

            new ConfirmDialog.ConfirmDialogBuilder(itemView.getContext())
                    .setMessage("投了可不能反悔哦！要坚定自己的立场")
                    .setCancelButton("再想想", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            CacheConfig.getCommonPrefs().edit().putBoolean("key_post_pk_vote_hint", false).apply();
                        }
                    })
                    .setConfirmButton("就选它", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            CacheConfig.getCommonPrefs().edit().putBoolean("key_post_pk_vote_hint", false).apply();
                            castVote(voteId, voteInfo, postData, fromType);
                        }
                    })
                    .show();

        } else {
            castVote(voteId, voteInfo, postData, fromType);
        }
    }


    /**
     * Returns at once while a vote is pending, using the view's selected state as the lock.
     */
    private void castVote(final String voteId, final VoteInfoBean voteInfo, final PostDataBean postData, final HolderCreator.PostFromType fromType) {
        if (pkVoteView.isSelected()) {
            return;
        }
        pkVoteView.setSelected(true);
        // Kept so that onVoteFailed can restore the earlier choice.
        final String previousVoteItem = voteInfo != null ? voteInfo.voteItem : null;

        // Update the counts locally before the request returns
        if (voteInfo != null && voteInfo.voteItems != null && !voteInfo.voteItems.isEmpty()) {
            voteInfo.voteItem = voteId;
            // voted_mids gives the total when present, so the voter joins it too
            if (voteInfo.mIdList != null) {
                voteInfo.mIdList.add(CacheConfig.getAccountHelper().getUserId());
            }

            // Only the first two items are compared; a voteId matching neither changes no count,
            // though voteItem and the voter list are still updated. E.g. items [a:10, b:7] with
            // voteId b become [a:10, b:8].
            if (TextUtils.equals(voteId, voteInfo.voteItems.get(0).voteId)) {
                voteInfo.voteItems.get(0).voteCount++;
            } else if (voteInfo.voteItems.size() > 1 && TextUtils.equals(voteId, voteInfo.voteItems.get(1).voteId)) {
                voteInfo.voteItems.get(1).voteCount++;
            }

            pkVoteView.bindVote(voteInfo, true);
        }

        PostOperator.getInstance().votePost(postData.postId, postData.voteInfo.id, voteId, fromType.fromValue, itemView.getContext(), new PostOperator.VoteCallback() {
            @Override
            public void onVoteSuccess(VoteInfoBean voteInfoBean) {

                // The server's vote info replaces the local one only when it names the same item.
                // An empty or different voteItem leaves the optimistic counts and the selected
                // lock as they are.
                if (voteInfoBean != null && !TextUtils.isEmpty(voteInfoBean.voteItem)) {
                    if (TextUtils.equals(voteInfoBean.voteItem, voteId)) {
                        pkVoteView.setSelected(false);
                        postData.voteInfo = voteInfoBean;
                        // Broadcasts the post id and the new vote info on event_post_pk_vote, then
                        // saves the updated post to history asynchronously.
                        LiveEventBus.get().with("event_post_pk_vote").post(new VoteInfoUpdateEvent(postData.postId, voteInfoBean));
                        PostHistory.asyncSavePost(postData);
                    }
                }
            }

            @Override
            public void onVoteFailed() {
                // The local count, voter and voteItem are restored, then the lock is released.
                if (voteInfo != null && voteInfo.voteItems != null && !voteInfo.voteItems.isEmpty()) {
                    voteInfo.voteItem = previousVoteItem;
                    if (voteInfo.mIdList != null && !voteInfo.mIdList.isEmpty()) {
                        // Removes the last entry, which is the user id that castVote appended.
                        voteInfo.mIdList.remove(voteInfo.mIdList.size() - 1);
                    }
                    // Uses the same matching rule as the increment, so the same count drops back,
                    // e.g. b:8 returns to 7.
                    if (TextUtils.equals(voteId, voteInfo.voteItems.get(0).voteId)) {
                        voteInfo.voteItems.get(0).voteCount--;
                    } else if (voteInfo.voteItems.size() > 1 && TextUtils.equals(voteId, voteInfo.voteItems.get(1).voteId)) {
                        voteInfo.voteItems.get(1).voteCount--;
                    }
                    pkVoteView.bindVote(voteInfo, false);
                }
                pkVoteView.setSelected(false);
            }
        });

    }


}
